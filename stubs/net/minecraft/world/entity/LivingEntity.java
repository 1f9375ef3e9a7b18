// Stand-in for Minecraft's LivingEntity: an entity with health that drops when hurt.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = getMaxHealth();

    public LivingEntity(Level level, String name, UUID uuid, float width, float height) {
        super(level, name, uuid, width, height);
    }

    public float getMaxHealth() { return 20.0f; }
    public float getHealth() { return health; }

    @Override public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0f) return false;
        health = Math.max(0.0f, health - amount);
        return true;
    }

    @Override public boolean isAlive() { return super.isAlive() && health > 0.0f; }
    @Override public boolean isPickable() { return !isRemoved(); }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** The arm swing is an animation, which this host does not rebuild. */
    public void swing(InteractionHand hand) {}
}
