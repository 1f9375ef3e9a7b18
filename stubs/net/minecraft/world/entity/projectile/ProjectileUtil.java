// Stand-in for Minecraft's ProjectileUtil: nearest entity whose box the segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // Boxes are used as they are, not grown by the entity's pick radius as Minecraft's
            // ProjectileUtil does before clipping.
            AABB bounds = entity.getBoundingBox();
            if (bounds.contains(from)) {
                best = 0.0;
                result = new EntityHitResult(entity, from);
                continue;
            }
            Optional<Vec3> hit = bounds.clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                result = new EntityHitResult(entity, hit.get());
            }
        }
        return result;
    }
}
