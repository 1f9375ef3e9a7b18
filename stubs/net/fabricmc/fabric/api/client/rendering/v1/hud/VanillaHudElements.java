// Stand-in for Fabric API's VanillaHudElements: ids of vanilla HUD layers (only the one the mod anchors to).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    private VanillaHudElements() {}

    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
}
