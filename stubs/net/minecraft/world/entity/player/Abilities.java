// Stand-in for Minecraft's Abilities: the creative-mode flag the mod checks.
package net.minecraft.world.entity.player;

public class Abilities {
    /** True in creative mode: items are not used up. */
    public boolean instabuild;
}
