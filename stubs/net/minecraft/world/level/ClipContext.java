// Stand-in for Minecraft's ClipContext: the segment and shape/fluid rules of a block ray cast.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public CollisionContext collisionContext() { return collisionContext; }

    /** Which block shape stops the ray; the stand-in's blocks have one shape, so all behave alike. */
    public enum Block { COLLIDER }

    /** Whether fluids stop the ray; the stand-in world has none. */
    public enum Fluid { NONE }
}
