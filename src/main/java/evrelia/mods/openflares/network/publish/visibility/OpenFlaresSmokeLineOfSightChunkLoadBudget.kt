/*
 * Limits how many chunk loads line-of-sight tracing may force per server tick. The counter only
 * returns to zero through resetTick, which must run every tick, and a negative configured limit
 * denies every load.
 */
package evrelia.mods.openflares.network.publish.visibility

import evrelia.mods.openflares.config.OpenFlaresConfig

internal object OpenFlaresSmokeLineOfSightChunkLoadBudget {
    private var loadsThisTick = 0

    fun resetTick() {
        loadsThisTick = 0
    }

    fun tryAcquire(): Boolean {
        val limit = OpenFlaresConfig.values().flares.maxSmokeLineOfSightChunkLoadsPerServerTick.coerceAtLeast(0)
        if (loadsThisTick >= limit) {
            return false
        }
        loadsThisTick++
        return true
    }
}
