/*
 * Keeps each player's last reported smoke and vanilla render distances in chunks, keyed by UUID.
 * Entries stay until retainPlayers drops IDs outside the active set.
 */
package evrelia.mods.openflares.network

import java.util.UUID

import net.minecraft.server.level.ServerPlayer

object OpenFlaresClientFlareSettings {

    private data class Settings(
        val smokeRenderDistanceChunks: Int,
        val vanillaRenderDistanceChunks: Int,
    )

    private val settingsByPlayer = mutableMapOf<UUID, Settings>()

    fun update(player: ServerPlayer, smokeRenderDistanceChunks: Int, vanillaRenderDistanceChunks: Int) {
        /**
         * Replaces any earlier entry for the player; negative distances are stored as 0.
         */
        settingsByPlayer[player.uuid] = Settings(
            smokeRenderDistanceChunks = smokeRenderDistanceChunks.coerceAtLeast(0),
            vanillaRenderDistanceChunks = vanillaRenderDistanceChunks.coerceAtLeast(0),
        )
    }

    /**
     * Returns null when no settings have been recorded for this player.
     */
    fun smokeRenderDistanceChunks(player: ServerPlayer): Int? = settingsByPlayer[player.uuid]?.smokeRenderDistanceChunks

    fun vanillaRenderDistanceChunks(player: ServerPlayer): Int? = settingsByPlayer[player.uuid]?.vanillaRenderDistanceChunks

    fun retainPlayers(activePlayerIds: Set<UUID>) {
        settingsByPlayer.keys.retainAll(activePlayerIds)
    }
}
