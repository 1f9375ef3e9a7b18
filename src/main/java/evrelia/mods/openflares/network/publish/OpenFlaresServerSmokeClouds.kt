/*
 * Tracks smoke clouds on the server and keeps each player's client in step with whether that
 * player should see each cloud. spawn records a cloud, trims the oldest past a cap and syncs it at
 * once; handleServerTick drops clouds that have expired or whose dimension is no longer loaded,
 * and re-syncs the rest at most once per game tick. Spawn and cull packets both draw on the shared
 * smoke packet budget. A player joins or leaves a cloud's visible set only when the matching
 * packet was actually sent, so a refused send is tried again on a later sync.
 */
package evrelia.mods.openflares.network.publish

import java.util.UUID

import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level

import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.OpenFlaresServerSmokePacketBudget
import evrelia.mods.openflares.network.payload.CullFlareSmokeCloudsPayload
import evrelia.mods.openflares.network.payload.SpawnFlareSmokeCloudPayload
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresFarSmokeVisibility
import evrelia.mods.openflares.network.transport.OpenFlaresServerTransport

object OpenFlaresServerSmokeClouds {
    /**
     * Upper bound on tracked clouds; once it is passed, the oldest clouds are evicted and culled
     * for their viewers.
     */
    private const val MAX_TRACKED_SERVER_SMOKE_CLOUDS = 8192

    /**
     * Insertion order plus ever-increasing ids means the first key is always the oldest cloud,
     * which pruning relies on.
     */
    private val activeClouds = linkedMapOf<Long, ActiveSmokeCloud>()
    /**
     * Restarts at zero only through clearRuntimeState, so ids stay unique while the runtime state
     * lives.
     */
    private var nextCloudId: Long = 0L

    fun spawn(
        level: ServerLevel,
        x: Double,
        y: Double,
        z: Double,
        color: FlareColor,
        size: Double,
        decayTicks: Int,
    ) {
        // A non-positive lifetime leaves nothing tracked and sends nothing.
        if (decayTicks <= 0) {
            return
        }
        val sanitizedDecayTicks = decayTicks.coerceAtLeast(1)
        // Example: created at game time 1000 with 200 decay ticks, the cloud expires at 1200.
        // lastEvaluatedGameTime starts at the creation time, so the tick handler skips re-syncing
        // it within the same game tick.
        val createdAtGameTime = level.gameTime
        val cloud = ActiveSmokeCloud(
            id = nextCloudId++,
            dimension = level.dimension(),
            x = x,
            y = y,
            z = z,
            color = color,
            size = size,
            createdAtGameTime = createdAtGameTime,
            decayTicks = sanitizedDecayTicks,
            expiresAtGameTime = createdAtGameTime + sanitizedDecayTicks,
            lastEvaluatedGameTime = createdAtGameTime,
        )
        activeClouds[cloud.id] = cloud
        // Pruning runs before the new cloud is synced, and the new cloud is the newest entry, so
        // it is evicted last.
        pruneOldestIfNeeded(level.server)
        syncCloudVisibility(level, cloud)
    }

    fun handleServerTick(server: MinecraftServer) {
        val iterator = activeClouds.values.iterator()
        while (iterator.hasNext()) {
            val cloud = iterator.next()
            val level = server.getLevel(cloud.dimension)
            // A cloud whose dimension can't be resolved, or whose remaining ticks reach zero (game
            // time 1200 in the example above), is removed through the iterator, not the map, so
            // iteration stays valid.
            if (level == null || cloud.remainingDecayTicks(level) <= 0) {
                iterator.remove()
                continue
            }
            // This guards against evaluating the same cloud twice when the game time hasn't
            // advanced.
            if (cloud.lastEvaluatedGameTime != level.gameTime) {
                cloud.lastEvaluatedGameTime = level.gameTime
                syncCloudVisibility(level, cloud)
            }
        }
    }

    fun clearRuntimeState() {
        activeClouds.clear()
        nextCloudId = 0L
    }

    /**
     * Only trims the ids in each cloud's visible set; no packets are sent.
     */
    fun retainPlayers(activePlayerIds: Set<UUID>) {
        activeClouds.values.forEach { cloud ->
            cloud.visiblePlayerIds.retainAll(activePlayerIds)
        }
    }

    private fun syncCloudVisibility(level: ServerLevel, cloud: ActiveSmokeCloud) {
        // Collects every player the audience reports for this position, so the loop below can tell
        // who has dropped out.
        val recipients = linkedSetOf<UUID>()
        OpenFlaresFlareSmokeAudience.forEachRecipient(
            level,
            cloud.x,
            cloud.y,
            cloud.z,
        ) { player ->
            recipients += player.uuid
            // The result is ignored here; a refused spawn leaves the player out of the visible
            // set, so the next sync tries again.
            syncCloudVisibilityForPlayer(level, cloud, player)
        }
        // Players that still have the cloud but are no longer recipients get it culled;
        // entries stay tracked while the cull could not be sent.
        val visibleIterator = cloud.visiblePlayerIds.iterator()
        while (visibleIterator.hasNext()) {
            val playerId = visibleIterator.next()
            if (playerId !in recipients) {
                // A player who is no longer online is dropped from the set without any packet.
                val player = level.server.playerList.getPlayer(playerId)
                if (player != null && !sendCull(player, cloud)) {
                    continue
                }
                visibleIterator.remove()
            }
        }
    }

    /**
     * Returns true when no change was needed or the needed packet went out, and false when the
     * budget refused it.
     */
    private fun syncCloudVisibilityForPlayer(level: ServerLevel, cloud: ActiveSmokeCloud, player: ServerPlayer): Boolean {
        val playerHasCloud = player.uuid in cloud.visiblePlayerIds
        val playerShouldSeeCloud = OpenFlaresFarSmokeVisibility.shouldSendSmoke(
            level = level,
            player = player,
            x = cloud.x,
            y = cloud.y,
            z = cloud.z,
            size = cloud.size,
        )

        return when {
            playerShouldSeeCloud && !playerHasCloud -> {
                if (sendSpawn(level, player, cloud)) {
                    cloud.visiblePlayerIds += player.uuid
                    true
                } else {
                    false
                }
            }
            !playerShouldSeeCloud && playerHasCloud -> {
                if (sendCull(player, cloud)) {
                    cloud.visiblePlayerIds -= player.uuid
                    true
                } else {
                    false
                }
            }
            else -> true
        }
    }

    private fun sendSpawn(level: ServerLevel, player: ServerPlayer, cloud: ActiveSmokeCloud): Boolean {
        // Both checks must pass before a packet is sent; only tryAcquire takes budget.
        if (!OpenFlaresServerSmokePacketBudget.hasCapacity()) {
            return false
        }
        if (!OpenFlaresServerSmokePacketBudget.tryAcquire()) {
            return false
        }
        OpenFlaresServerTransport.sendToPlayer(
            player,
            SpawnFlareSmokeCloudPayload(
                cloudId = cloud.id,
                createdAtGameTime = cloud.createdAtGameTime,
                x = cloud.x,
                y = cloud.y,
                z = cloud.z,
                color = cloud.color,
                size = cloud.size,
                decayTicks = cloud.decayTicks,
            ),
        )
        return true
    }

    private fun sendCull(player: ServerPlayer, cloud: ActiveSmokeCloud): Boolean {
        if (!OpenFlaresServerSmokePacketBudget.hasCapacity()) {
            return false
        }
        if (!OpenFlaresServerSmokePacketBudget.tryAcquire()) {
            return false
        }
        OpenFlaresServerTransport.sendToPlayer(
            player,
            CullFlareSmokeCloudsPayload(cloudId = cloud.id),
        )
        return true
    }

    private fun pruneOldestIfNeeded(server: MinecraftServer) {
        while (activeClouds.size > MAX_TRACKED_SERVER_SMOKE_CLOUDS) {
            // firstOrNull gives the oldest cloud because of the map's insertion order.
            val oldestId = activeClouds.keys.firstOrNull() ?: break
            val oldest = activeClouds.remove(oldestId) ?: continue
            cullVisiblePlayers(server, oldest)
        }
    }

    /**
     * Culls are sent where the budget allows, but the set is cleared regardless, since the cloud
     * is no longer tracked.
     */
    private fun cullVisiblePlayers(server: MinecraftServer, cloud: ActiveSmokeCloud) {
        cloud.visiblePlayerIds.forEach { playerId ->
            val player = server.playerList.getPlayer(playerId) ?: return@forEach
            sendCull(player, cloud)
        }
        cloud.visiblePlayerIds.clear()
    }

    private data class ActiveSmokeCloud(
        val id: Long,
        val dimension: ResourceKey<Level>,
        val x: Double,
        val y: Double,
        val z: Double,
        val color: FlareColor,
        val size: Double,
        val createdAtGameTime: Long,
        val decayTicks: Int,
        val expiresAtGameTime: Long,
        var lastEvaluatedGameTime: Long,
        val visiblePlayerIds: MutableSet<UUID> = linkedSetOf(),
    ) {
        /**
         * Clamps to the Int range, so an expired cloud yields 0 and never a negative count; for
         * example, expiry 1200 at game time 1250 gives 0.
         */
        fun remainingDecayTicks(level: ServerLevel): Int {
            return (expiresAtGameTime - level.gameTime)
                .coerceIn(0L, Int.MAX_VALUE.toLong())
                .toInt()
        }
    }
}
