/*
 * Builds the points that rays aim at: the smoke centre, then fixed offsets scaled by half the
 * smoke size.
 */
package evrelia.mods.openflares.network.publish.visibility

import net.minecraft.world.phys.Vec3

internal object OpenFlaresSmokeLineOfSightTargets {
    private val unitOffsets = listOf(
        // Smoke center first, then fixed offsets around it.
        Vec3(0.0, 0.0, 0.0),
        Vec3(0.0, 0.6, 0.0),
        Vec3(0.0, -0.38, 0.0),
        Vec3(0.55, 0.0, 0.0),
        Vec3(-0.55, 0.0, 0.0),
        Vec3(0.0, 0.0, 0.55),
        Vec3(0.0, 0.0, -0.55),
        Vec3(0.38, 0.28, 0.38),
        Vec3(-0.38, 0.28, -0.38),
    )

    fun sample(x: Double, y: Double, z: Double, size: Double, count: Int): List<Vec3> {
        // Size 4 gives radius 2, and size 0.2 is raised to 0.25 so tiny smoke still spreads its
        // points.
        val radius = (size * 0.5).coerceAtLeast(0.25)
        val center = Vec3(x, y, z)
        // Count is clamped to 1..9, so a zero count still yields the centre and larger counts stop
        // at nine.
        return unitOffsets.take(count.coerceIn(1, unitOffsets.size)).map { offset ->
            center.add(offset.scale(radius))
        }
    }
}
