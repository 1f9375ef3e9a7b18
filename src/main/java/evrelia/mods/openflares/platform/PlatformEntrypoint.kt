/*
 * Registers the mod's common content and server hooks on Fabric: items, sounds, tabs, networking
 * and commands, then lifecycle, join and tick callbacks. Runtime state held in singleton objects
 * is cleared when a server starts and when it stops, and config is re-read on start. Each joining
 * player is sent the server config. Each tick resets per-tick budgets, advances smoke clouds and
 * flare guns, then hands the set of online players to the per-player stores.
 */
package evrelia.mods.openflares.platform

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.server.level.ServerPlayer

import evrelia.mods.openflares.OpenFlares
import evrelia.mods.openflares.OpenFlaresCommands
import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.OpenFlaresPlayerOverlayMessages
import evrelia.mods.openflares.OpenFlaresSounds
import evrelia.mods.openflares.OpenFlaresTabs
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.flare.OpenFlaresFlareGun
import evrelia.mods.openflares.network.OpenFlaresClientFlareSettings
import evrelia.mods.openflares.network.OpenFlaresNetworking
import evrelia.mods.openflares.network.OpenFlaresServerRequestThrottles
import evrelia.mods.openflares.network.OpenFlaresServerSmokePacketBudget
import evrelia.mods.openflares.network.publish.OpenFlaresServerSmokeClouds
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresSmokeLineOfSightChunkLoadBudget
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresSmokeLineOfSightRayBudget

class PlatformEntrypoint : ModInitializer {
    override fun onInitialize() {
        OpenFlaresConfig.init()
        OpenFlaresItems.init()
        OpenFlaresSounds.init()
        OpenFlaresTabs.init()
        OpenFlaresNetworking.init()
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            OpenFlaresCommands.register(dispatcher)
        }
        // Kotlin objects outlive a single server in the same process, so their runtime state is
        // reset here and again on stopping, around each server run.
        ServerLifecycleEvents.SERVER_STARTING.register {
            OpenFlaresFlareGun.resetRuntimeState()
            OpenFlaresServerSmokeClouds.clearRuntimeState()
            OpenFlaresConfig.reloadForServerStart()
        }
        ServerLifecycleEvents.SERVER_STOPPING.register {
            OpenFlaresFlareGun.resetRuntimeState()
            OpenFlaresServerSmokeClouds.clearRuntimeState()
        }
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            OpenFlaresNetworking.syncServerConfig(handler.player)
        }
        // Budgets are reset at the top of the callback, before the smoke and flare handlers run in
        // the same tick.
        ServerTickEvents.END_SERVER_TICK.register { server ->
            OpenFlaresServerSmokePacketBudget.resetTick()
            OpenFlaresSmokeLineOfSightRayBudget.resetTick()
            OpenFlaresSmokeLineOfSightChunkLoadBudget.resetTick()
            OpenFlaresServerSmokeClouds.handleServerTick(server)
            OpenFlaresFlareGun.handleServerTick(server)
            // A single ordered, duplicate-free snapshot of connected player UUIDs is built once
            // per tick and shared by all four retainPlayers calls.
            val activePlayerIds = server.playerList.players.mapTo(linkedSetOf(), ServerPlayer::getUUID)
            OpenFlaresPlayerOverlayMessages.retainPlayers(activePlayerIds)
            OpenFlaresClientFlareSettings.retainPlayers(activePlayerIds)
            OpenFlaresServerRequestThrottles.retainPlayers(activePlayerIds)
            OpenFlaresServerSmokeClouds.retainPlayers(activePlayerIds)
        }
        OpenFlares.init()
    }
}
