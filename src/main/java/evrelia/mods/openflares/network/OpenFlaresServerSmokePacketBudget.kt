/*
 * Caps smoke packets per server tick with a counter that only resetTick clears, so it must be
 * reset each tick.
 */
package evrelia.mods.openflares.network

import evrelia.mods.openflares.config.OpenFlaresConfig

object OpenFlaresServerSmokePacketBudget {

    private var sentThisTick = 0

    fun resetTick() {
        sentThisTick = 0
    }

    fun hasCapacity(): Boolean = sentThisTick < packetLimit()

    fun tryAcquire(): Boolean {
        if (!hasCapacity()) return false
        sentThisTick++
        return true
    }

    /**
     * The limit is read from config on every call; a negative limit becomes 0, which refuses every
     * packet.
     */
    private fun packetLimit(): Int = OpenFlaresConfig.values().flares.maxSmokePacketsPerServerTick.coerceAtLeast(0)
}
