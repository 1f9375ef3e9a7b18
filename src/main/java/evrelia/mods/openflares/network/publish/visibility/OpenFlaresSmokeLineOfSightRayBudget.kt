/*
 * Limits smoke line-of-sight ray casts per server tick. The counter only returns to zero through
 * resetTick, which must run every tick, and a negative configured limit denies every cast.
 */
package evrelia.mods.openflares.network.publish.visibility

import evrelia.mods.openflares.config.OpenFlaresConfig

internal object OpenFlaresSmokeLineOfSightRayBudget {
    private var castsThisTick = 0

    fun resetTick() {
        castsThisTick = 0
    }

    fun tryAcquire(): Boolean {
        val limit = OpenFlaresConfig.values().flares.maxSmokeLineOfSightRayCastsPerServerTick.coerceAtLeast(0)
        if (castsThisTick >= limit) {
            return false
        }
        castsThisTick++
        return true
    }
}
