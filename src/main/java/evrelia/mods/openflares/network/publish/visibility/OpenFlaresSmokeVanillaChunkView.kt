/*
 * Measures smoke positions against the chunk radius the player sees, taken as the smaller of the
 * server view distance and the client's reported render distance. The server distance stands in
 * when the client reports none. contains tests the square of chunks around the player's chunk. The
 * bypass test compares horizontal distance against that radius in blocks, less a margin before the
 * horizon.
 */
package evrelia.mods.openflares.network.publish.visibility

import net.minecraft.server.level.ServerPlayer
import evrelia.mods.openflares.network.OpenFlaresClientFlareSettings

internal object OpenFlaresSmokeVanillaChunkView {
    fun contains(player: ServerPlayer, x: Double, z: Double): Boolean {
        val playerChunk = player.chunkPosition()
        val smokeChunkX = blockToChunkCoordinate(x)
        val smokeChunkZ = blockToChunkCoordinate(z)
        val visibleChunkRadius = visibleChunkRadius(player)

        return kotlin.math.abs(smokeChunkX - playerChunk.x()) <= visibleChunkRadius &&
            kotlin.math.abs(smokeChunkZ - playerChunk.z()) <= visibleChunkRadius
    }

    fun isSafelyInsideLineOfSightBypass(player: ServerPlayer, x: Double, z: Double, preHorizonBlocks: Double): Boolean =
        horizontalDistanceBlocks(player, x, z) <= lineOfSightBypassDistanceBlocks(player, preHorizonBlocks)

    private fun lineOfSightBypassDistanceBlocks(player: ServerPlayer, preHorizonBlocks: Double): Double {
        val visibleDistanceBlocks = visibleChunkRadius(player) * 16.0
        // A radius of 8 chunks gives 128 blocks, and a 32-block margin leaves 96; a margin larger
        // than the range gives 0, so only smoke directly overhead bypasses.
        return (visibleDistanceBlocks - preHorizonBlocks.coerceAtLeast(0.0)).coerceAtLeast(0.0)
    }

    private fun horizontalDistanceBlocks(player: ServerPlayer, x: Double, z: Double): Double {
        val dx = kotlin.math.abs(x - player.x)
        val dz = kotlin.math.abs(z - player.z)
        // The larger axis distance makes the bypass area a square, matching the square chunk area.
        return kotlin.math.max(dx, dz)
    }

    private fun visibleChunkRadius(player: ServerPlayer): Int {
        // Without a server the radius falls to 0.
        val serverViewDistance = player.level().server?.playerList?.viewDistance?.coerceAtLeast(0) ?: 0
        val clientViewDistance = OpenFlaresClientFlareSettings.vanillaRenderDistanceChunks(player) ?: serverViewDistance
        return kotlin.math.min(serverViewDistance, clientViewDistance.coerceAtLeast(0))
    }

    /**
     * Floors before shifting so negative coordinates land in the right chunk, e.g. -0.5 gives
     * block -1, chunk -1.
     */
    private fun blockToChunkCoordinate(coordinate: Double): Int = kotlin.math.floor(coordinate).toInt() shr 4
}
