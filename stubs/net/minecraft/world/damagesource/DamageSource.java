// Stand-in for Minecraft's DamageSource: the kind of damage and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public Entity getEntity() { return attacker; }

    @Override public String toString() { return attacker == null ? type : type + " by " + attacker.getName().getString(); }
}
