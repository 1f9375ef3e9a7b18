/*
 * Picks how many rays each smoke check casts, dropping to the configured minimum while the
 * server's average tick time is high.
 */
package evrelia.mods.openflares.network.publish.visibility

import net.minecraft.server.MinecraftServer
import evrelia.mods.openflares.config.OpenFlaresConfig

internal object OpenFlaresSmokeLineOfSightDetail {
    private const val NANOS_PER_MILLISECOND = 1_000_000.0

    private var adaptiveFallbackActive = false

    fun rayCount(server: MinecraftServer): Int {
        val smoke = OpenFlaresConfig.values().flares
        if (!smoke.smokeFarLineOfSightAdaptiveEnabled) {
            adaptiveFallbackActive = false
            return smoke.smokeFarLineOfSightTargetRays
        }

        val averageTickMillis = server.averageTickTimeNanos / NANOS_PER_MILLISECOND
        // The two thresholds give hysteresis: fallback starts at or above the degrade time and
        // ends only once the average reaches the recover time or below. With degrade 45 and
        // recover 40, a 42 ms average keeps whichever mode is current.
        adaptiveFallbackActive = if (adaptiveFallbackActive) {
            averageTickMillis > smoke.smokeFarLineOfSightAdaptiveRecoverTickMillis
        } else {
            averageTickMillis >= smoke.smokeFarLineOfSightAdaptiveDegradeTickMillis
        }

        return if (adaptiveFallbackActive) {
            smoke.smokeFarLineOfSightMinimumRays
        } else {
            smoke.smokeFarLineOfSightTargetRays
        }
    }
}
