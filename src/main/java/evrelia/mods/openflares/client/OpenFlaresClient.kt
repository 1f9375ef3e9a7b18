/*
 * Runs the mod's client work at the end of every client tick. It first sends the smoke and vanilla
 * render distances to the server when the connection or either value has changed, then hands the
 * tick to the flare gun and flare smoke client handlers, in that order. The three cached fields
 * hold what was last sent and are cleared whenever there is no connection. `init` must be called
 * for any of this to run.
 */
package evrelia.mods.openflares.client

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.client.Minecraft
import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunClient
import evrelia.mods.openflares.client.flare.smoke.OpenFlaresFlareSmokeClient
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.network.OpenFlaresNetworking

object OpenFlaresClient {
    /**
     * Compared by identity, so a fresh connection object triggers a resend even when both
     * distances are unchanged.
     */
    private var lastSettingsConnection: Any? = null
    private var lastSyncedSmokeRenderDistanceChunks: Int? = null
    private var lastSyncedVanillaRenderDistanceChunks: Int? = null
    private var initialized = false

    private fun handleClientTick(minecraft: Minecraft) {
        syncClientFlareSettingsIfNeeded(minecraft)
        OpenFlaresFlareGunClient.handleClientTick(minecraft)
        OpenFlaresFlareSmokeClient.handleClientTick(minecraft)
    }

    private fun syncClientFlareSettingsIfNeeded(minecraft: Minecraft) {
        // Clearing the cache while disconnected makes the first tick after joining a world always
        // send settings.
        val connection = minecraft.connection ?: run {
            lastSettingsConnection = null
            lastSyncedSmokeRenderDistanceChunks = null
            lastSyncedVanillaRenderDistanceChunks = null
            return
        }

        val smokeRenderDistanceChunks = configuredSmokeRenderDistanceChunks(minecraft)
        val vanillaRenderDistanceChunks = minecraft.options.effectiveRenderDistance.coerceAtLeast(0)
        // Example: same connection, smoke 16 and vanilla 12 as last time means nothing is sent;
        // lowering vanilla to 10 sends both values again.
        if (
            lastSettingsConnection === connection &&
            lastSyncedSmokeRenderDistanceChunks == smokeRenderDistanceChunks &&
            lastSyncedVanillaRenderDistanceChunks == vanillaRenderDistanceChunks
        ) {
            return
        }

        OpenFlaresNetworking.syncClientFlareSettings(
            smokeRenderDistanceChunks = smokeRenderDistanceChunks,
            vanillaRenderDistanceChunks = vanillaRenderDistanceChunks
        )
        // The cache is updated only after the send call, so the next tick compares against what
        // was actually sent.
        lastSettingsConnection = connection
        lastSyncedSmokeRenderDistanceChunks = smokeRenderDistanceChunks
        lastSyncedVanillaRenderDistanceChunks = vanillaRenderDistanceChunks
    }

    private fun configuredSmokeRenderDistanceChunks(minecraft: Minecraft): Int {
        val flares = OpenFlaresClientConfig.values().flares
        // With far smoke disabled, the smoke distance simply mirrors the vanilla render distance;
        // either value is clamped so negatives become 0.
        return if (flares.farSmokeRenderMode == OpenFlaresClientConfig.FarSmokeRenderMode.DISABLED) {
            minecraft.options.effectiveRenderDistance.coerceAtLeast(0)
        } else {
            flares.farSmokeRenderDistanceChunks.coerceAtLeast(0)
        }
    }

    fun init() {
        // Guards against registering the tick listener twice, which would run every handler twice
        // per tick.
        if (initialized) return

        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { minecraft ->
            handleClientTick(minecraft)
        })

        initialized = true
    }
}
