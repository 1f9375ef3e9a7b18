/*
 * Connects each payload spec in OpenFlaresPayloadCatalog to NeoForge's payload registrar under one
 * network version: six flow from client to server and five from server to client. register has to
 * be called with the RegisterPayloadHandlersEvent. It obtains a PayloadRegistrar and hands over
 * each spec's type and stream codec together with a private bridge function. When a payload
 * arrives, its bridge defers the work through the context's enqueueWork and then forwards to
 * OpenFlaresServerPayloadHandlers or OpenFlaresClientPayloadHandlers. Server bridges also resolve
 * the sending ServerPlayer and pass it first, while client bridges pass only the payload.
 */
package evrelia.mods.openflares.network.registrar

import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.handling.IPayloadContext
import net.neoforged.neoforge.network.registration.PayloadRegistrar
import evrelia.mods.openflares.network.OpenFlaresNetworkInfo
import evrelia.mods.openflares.network.catalog.OpenFlaresPayloadCatalog
import evrelia.mods.openflares.network.catalog.OpenFlaresPayloadSpec
import evrelia.mods.openflares.network.handler.OpenFlaresClientPayloadHandlers
import evrelia.mods.openflares.network.handler.OpenFlaresServerPayloadHandlers
import evrelia.mods.openflares.network.payload.ChangeFlareGunReloadPreferencePayload
import evrelia.mods.openflares.network.payload.ClientFlareSettingsPayload
import evrelia.mods.openflares.network.payload.CullFlareSmokeCloudsPayload
import evrelia.mods.openflares.network.payload.FireFlareGunPayload
import evrelia.mods.openflares.network.payload.ObservedFlareReloadPayload
import evrelia.mods.openflares.network.payload.OpenFlareCartridgeSelectionPayload
import evrelia.mods.openflares.network.payload.ReloadFlareGunPayload
import evrelia.mods.openflares.network.payload.SelectFlareCartridgePayload
import evrelia.mods.openflares.network.payload.ServerFlareConfigPayload
import evrelia.mods.openflares.network.payload.SpawnFlareSmokeCloudPayload
import evrelia.mods.openflares.network.payload.UnloadFlareGunPayload

/**
 * Registers OpenFlares' NeoForge payload channels and thin main-thread bridges into handlers.
 */
object OpenFlaresNeoForgePayloadRegistrar {
    fun register(event: RegisterPayloadHandlersEvent) {
        // Every channel below is registered under OpenFlaresNetworkInfo.VERSION, which is the
        // version NeoForge compares between the two sides for these payloads.
        val registrar = event.registrar(OpenFlaresNetworkInfo.VERSION)

        // Client -> server payloads (player actions).
        registrar.registerPlayToServer(OpenFlaresPayloadCatalog.SELECT_FLARE_CARTRIDGE, ::handleSelectFlareCartridgePayload)
        registrar.registerPlayToServer(OpenFlaresPayloadCatalog.RELOAD_FLARE_GUN, ::handleReloadFlareGunPayload)
        registrar.registerPlayToServer(OpenFlaresPayloadCatalog.CHANGE_FLARE_GUN_RELOAD_PREFERENCE, ::handleChangeFlareGunReloadPreferencePayload)
        registrar.registerPlayToServer(OpenFlaresPayloadCatalog.FIRE_FLARE_GUN, ::handleFireFlareGunPayload)
        registrar.registerPlayToServer(OpenFlaresPayloadCatalog.UNLOAD_FLARE_GUN, ::handleUnloadFlareGunPayload)
        registrar.registerPlayToServer(OpenFlaresPayloadCatalog.CLIENT_FLARE_SETTINGS, ::handleClientFlareSettingsPayload)

        // Server -> client payloads (world state and UI opens).
        registrar.registerPlayToClient(OpenFlaresPayloadCatalog.OPEN_FLARE_CARTRIDGE_SELECTION, ::handleOpenFlareCartridgeSelectionPayload)
        registrar.registerPlayToClient(OpenFlaresPayloadCatalog.SERVER_FLARE_CONFIG, ::handleServerFlareConfigPayload)
        registrar.registerPlayToClient(OpenFlaresPayloadCatalog.OBSERVED_FLARE_RELOAD, ::handleObservedFlareReloadPayload)
        registrar.registerPlayToClient(OpenFlaresPayloadCatalog.SPAWN_FLARE_SMOKE_CLOUD, ::handleSpawnFlareSmokeCloudPayload)
        registrar.registerPlayToClient(OpenFlaresPayloadCatalog.CULL_FLARE_SMOKE_CLOUDS, ::handleCullFlareSmokeCloudsPayload)
    }

    /**
     * Queues block with enqueueWork, which runs it on the main thread, and calls it with the
     * sender as receiver. If the context's player is not a ServerPlayer, the block is skipped
     * silently and nothing is reported to the sender.
     */
    private fun IPayloadContext.enqueueServerPlayer(block: ServerPlayer.() -> Unit) {
        enqueueWork {
            // The safe cast plus labelled return is what lets every server handler take a
            // ServerPlayer parameter without its own null or type checks.
            val serverPlayer = player() as? ServerPlayer ?: return@enqueueWork
            serverPlayer.block()
        }
    }

    /**
     * Client-side counterpart with no player lookup, because the client handlers receive only the
     * payload; the work is still deferred to the main thread through enqueueWork.
     */
    private fun IPayloadContext.enqueueClient(block: () -> Unit) {
        enqueueWork { block() }
    }

    // --- Server handlers: player actions ---

    private fun handleSelectFlareCartridgePayload(payload: SelectFlareCartridgePayload, context: IPayloadContext) {
        // Inside the block `this` is the resolved ServerPlayer, and it becomes the handler's first
        // argument; the other five server bridges follow the same pattern.
        context.enqueueServerPlayer {
            OpenFlaresServerPayloadHandlers.selectFlareCartridge(this, payload)
        }
    }

    private fun handleReloadFlareGunPayload(payload: ReloadFlareGunPayload, context: IPayloadContext) {
        context.enqueueServerPlayer {
            OpenFlaresServerPayloadHandlers.reloadFlareGun(this, payload)
        }
    }

    private fun handleChangeFlareGunReloadPreferencePayload(payload: ChangeFlareGunReloadPreferencePayload, context: IPayloadContext) {
        context.enqueueServerPlayer {
            OpenFlaresServerPayloadHandlers.changeFlareGunReloadPreference(this, payload)
        }
    }

    private fun handleFireFlareGunPayload(payload: FireFlareGunPayload, context: IPayloadContext) {
        context.enqueueServerPlayer {
            OpenFlaresServerPayloadHandlers.fireFlareGun(this, payload)
        }
    }

    private fun handleUnloadFlareGunPayload(payload: UnloadFlareGunPayload, context: IPayloadContext) {
        context.enqueueServerPlayer {
            OpenFlaresServerPayloadHandlers.unloadFlareGun(this, payload)
        }
    }

    private fun handleClientFlareSettingsPayload(payload: ClientFlareSettingsPayload, context: IPayloadContext) {
        // As with every server bridge here, the player passed to the handler comes from the
        // connection context that delivered the payload.
        context.enqueueServerPlayer {
            OpenFlaresServerPayloadHandlers.clientFlareSettings(this, payload)
        }
    }

    // --- Client handlers: world state and UI opens ---

    private fun handleOpenFlareCartridgeSelectionPayload(payload: OpenFlareCartridgeSelectionPayload, context: IPayloadContext) {
        // Client bridges forward the payload alone, so the client handler works only from the
        // payload and whatever client state it reads itself.
        context.enqueueClient {
            OpenFlaresClientPayloadHandlers.openFlareCartridgeSelection(payload)
        }
    }

    private fun handleObservedFlareReloadPayload(payload: ObservedFlareReloadPayload, context: IPayloadContext) {
        context.enqueueClient {
            OpenFlaresClientPayloadHandlers.observedFlareReload(payload)
        }
    }

    private fun handleServerFlareConfigPayload(payload: ServerFlareConfigPayload, context: IPayloadContext) {
        context.enqueueClient {
            OpenFlaresClientPayloadHandlers.serverFlareConfig(payload)
        }
    }

    private fun handleSpawnFlareSmokeCloudPayload(payload: SpawnFlareSmokeCloudPayload, context: IPayloadContext) {
        context.enqueueClient {
            OpenFlaresClientPayloadHandlers.spawnFlareSmokeCloud(payload)
        }
    }

    private fun handleCullFlareSmokeCloudsPayload(payload: CullFlareSmokeCloudsPayload, context: IPayloadContext) {
        context.enqueueClient {
            OpenFlaresClientPayloadHandlers.cullFlareSmokeClouds(payload)
        }
    }

    /**
     * Adapts a catalog spec to NeoForge's playToServer. Because the type id and the stream codec
     * both come from the same OpenFlaresPayloadSpec<T>, the codec and the handler's parameter type
     * agree on T at compile time.
     */
    private fun <T : CustomPacketPayload> PayloadRegistrar.registerPlayToServer(
        spec: OpenFlaresPayloadSpec<T>,
        handler: (T, IPayloadContext) -> Unit,
    ) {
        // The function reference is wrapped in a lambda so that it matches the handler interface
        // playToServer expects; this helper adds no logic of its own.
        playToServer(spec.type, spec.streamCodec) { payload, context -> handler(payload, context) }
    }

    private fun <T : CustomPacketPayload> PayloadRegistrar.registerPlayToClient(
        spec: OpenFlaresPayloadSpec<T>,
        handler: (T, IPayloadContext) -> Unit,
    ) {
        // Same adaptation for server-to-client channels. Payloads registered here are handled only
        // when they arrive at the client, which is why their bridges use enqueueClient.
        playToClient(spec.type, spec.streamCodec) { payload, context -> handler(payload, context) }
    }
}
