/*
 * Chooses which players in a level receive a flare smoke event at a point, calling the callback
 * for each player within that player's range. A player's range is the server smoke limit in
 * chunks, or, when client preference filtering is on, the player's reported chunk distance clamped
 * to that limit.
 */
package evrelia.mods.openflares.network.publish

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.network.OpenFlaresClientFlareSettings

object OpenFlaresFlareSmokeAudience {

    fun forEachRecipient(
        level: ServerLevel,
        x: Double,
        y: Double,
        z: Double,
        block: (ServerPlayer) -> Boolean,
    ) {
        val config = OpenFlaresConfig.values().flares
        // The server limit is at least 1, so a zero or negative config value still allows one
        // chunk.
        val serverMaximumChunks = config.smokeMaxRenderDistanceChunks.coerceAtLeast(1)
        for (player in level.players()) {
            val maxDistanceChunks = if (config.smokeNetworkClientPreferenceFilteringEnabled) {
                // A player with no reported setting gets the server limit; a reported 0 stays 0,
                // and that player is skipped below.
                OpenFlaresClientFlareSettings.smokeRenderDistanceChunks(player)
                    ?.coerceIn(0, serverMaximumChunks)
                    ?: serverMaximumChunks
            } else {
                serverMaximumChunks
            }
            if (maxDistanceChunks <= 0) continue
            // For example, 4 chunks gives 64 blocks, so the squared limit is 4096.
            val maxDistanceBlocks = maxDistanceChunks * 16.0
            val maxDistanceSquared = maxDistanceBlocks * maxDistanceBlocks
            // The callback returning false stops the iteration over further recipients.
            if (player.distanceToSqr(x, y, z) <= maxDistanceSquared && !block(player)) return
        }
    }
}
