/*
 * Decides whether smoke at a point should be sent to a player by casting rays from the player's
 * eye to points sampled on the smoke and requiring a strict majority of them to be clear. Smoke is
 * sent without tracing when culling is off or the smoke lies inside the bypass distance. It is
 * also sent as soon as the per-tick ray budget runs out or any ray comes back UNKNOWN, so a failed
 * check shows the smoke rather than hiding it.
 */
package evrelia.mods.openflares.network.publish.visibility

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.config.OpenFlaresConfig

internal object OpenFlaresFarSmokeVisibility {
    fun shouldSendSmoke(level: ServerLevel, player: ServerPlayer, x: Double, y: Double, z: Double, size: Double): Boolean {
        val smoke = OpenFlaresConfig.values().flares
        if (!smoke.smokeFarLineOfSightCullingEnabled) {
            return true
        }
        if (OpenFlaresSmokeVanillaChunkView.isSafelyInsideLineOfSightBypass(player, x, z, smoke.smokeFarLineOfSightPreHorizonBlocks)) {
            return true
        }

        val rayCount = OpenFlaresSmokeLineOfSightDetail.rayCount(level.server)
        val loadMissing = smoke.smokeFarLineOfSightLoadMissingChunks
        val origin = player.eyePosition
        val targets = OpenFlaresSmokeLineOfSightTargets.sample(x, y, z, size, rayCount)
        // Strict majority of the sampled targets, e.g. 9 targets need 5 clear and 1 target needs
        // 1.
        val majority = (targets.size / 2) + 1
        var clearCount = 0

        var remaining = targets.size
        for ((index, target) in targets.withIndex()) {
            if (!OpenFlaresSmokeLineOfSightRayBudget.tryAcquire()) {
                return true
            }
            remaining--
            when (OpenFlaresSmokeOpaqueBlockRaycaster.trace(level, origin, target, loadMissing)) {
                OpenFlaresSmokeRaycastResult.BLOCKED -> {
                    // Target 0 is the smoke centre, so a blocked centre hides the smoke at once.
                    if (index == 0) {
                        return false
                    }
                    // Stop once even all remaining rays clearing could not reach the majority,
                    // e.g. 9 targets with 1 clear after 5 casts: 1+4 < 5.
                    if (clearCount + remaining < majority) {
                        return false
                    }
                }
                OpenFlaresSmokeRaycastResult.CLEAR -> {
                    clearCount++
                    if (clearCount >= majority) {
                        return true
                    }
                }
                OpenFlaresSmokeRaycastResult.UNKNOWN -> return true
            }
        }

        return clearCount >= majority
    }
}
