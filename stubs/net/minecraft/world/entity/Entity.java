// Stand-in for Minecraft's Entity: position, rotation, bounding box, id and the level it lives in.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private Level level;
    private final String name;
    private final UUID uuid;
    private final float width;
    private final float height;
    private final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean removed;
    public int tickCount;

    public Entity(Level level, String name, UUID uuid, float width, float height) {
        this.level = level;
        this.name = name;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public RandomSource getRandom() { return random; }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos((int) Math.floor(getX()) >> 4, (int) Math.floor(getZ()) >> 4); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = Math.max(-90.0f, Math.min(90.0f, pitch)); }

    public float getEyeHeight() { return height * 0.85f; }
    public Vec3 getEyePosition() { return position.add(0.0, getEyeHeight(), 0.0); }

    /** Unit look vector from pitch (xRot) and yaw (yRot), as Minecraft computes it. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current pitch and yaw are used directly, whereas
        // Minecraft's Entity.getViewVector blends the previous and current rotation by
        // partialTick.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB getBoundingBox() {
        return new AABB(getX() - width / 2, getY(), getZ() - width / 2, getX() + width / 2, getY() + height, getZ() + width / 2);
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    /** Riding is not modelled: no entity has a vehicle. */
    public Entity getVehicle() { return null; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public DamageSources damageSources() { return level.damageSources(); }

    public boolean hurt(DamageSource source, float amount) { return false; }
}
