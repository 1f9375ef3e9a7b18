/*
 * Rate-limits client requests per player and per request kind. For each pair it remembers the
 * player tick count before which a repeat is refused. accept both checks and records the window;
 * retainPlayers prunes players no longer active.
 */
package evrelia.mods.openflares.network

import java.util.UUID

import net.minecraft.server.level.ServerPlayer

object OpenFlaresServerRequestThrottles {

    enum class RequestKind(val cooldownTicks: Int) {
        SELECT_FLARE_CARTRIDGE(2),
        RELOAD_FLARE_GUN(2),
        CHANGE_FLARE_GUN_RELOAD_PREFERENCE(2),
        FIRE_FLARE_GUN(4),
        UNLOAD_FLARE_GUN(2),
        CLIENT_FLARE_SETTINGS(20),
    }

    private val nextAllowedTickByPlayerId = mutableMapOf<UUID, MutableMap<RequestKind, Int>>()

    fun accept(player: ServerPlayer, requestKind: RequestKind): Boolean {
        // A non-positive cooldown accepts at once and records nothing.
        val cooldownTicks = requestKind.cooldownTicks.coerceAtLeast(0)
        if (cooldownTicks <= 0) {
            return true
        }

        val nextAllowedTickByKind = nextAllowedTickByPlayerId.getOrPut(player.uuid) { mutableMapOf() }
        val currentTick = player.tickCount
        // A missing entry becomes Int.MIN_VALUE, which fails the first check below, so a first
        // request always passes.
        val nextAllowedTick = nextAllowedTickByKind[requestKind] ?: Int.MIN_VALUE
        // A window further ahead than one cooldown was set by an earlier player object (the tick
        // count restarts at respawn), so it no longer applies.
        if (currentTick < nextAllowedTick && nextAllowedTick - currentTick <= cooldownTicks) {
            return false
        }

        // For example, FIRE_FLARE_GUN at tick 100 stores 104. A retry at 102 is refused, and one
        // at 104 passes.
        nextAllowedTickByKind[requestKind] = currentTick + cooldownTicks
        return true
    }

    fun retainPlayers(activePlayerIds: Set<UUID>) {
        nextAllowedTickByPlayerId.keys.retainAll(activePlayerIds)
    }
}
