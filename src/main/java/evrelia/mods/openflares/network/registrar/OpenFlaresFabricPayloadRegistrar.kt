/*
 * Registers the mod's play-phase payload types with Fabric and binds a receiver for each inbound
 * payload. registerCommon first puts every serverbound and clientbound spec from the catalog into
 * Fabric's payload type registry, then binds the server receivers. registerClient binds the client
 * receivers and registers no types of its own, so it needs the clientbound types that
 * registerCommon adds. Server receivers take the sending player from the Fabric context before
 * calling the server handlers, while client receivers pass only the payload to the client
 * handlers.
 */
package evrelia.mods.openflares.network.registrar

import java.lang.reflect.Method

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer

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

object OpenFlaresFabricPayloadRegistrar {
    fun registerCommon() {
        // Every catalog spec is registered before any receiver is bound, so the TYPE constants
        // used below are already known to the registry when their receivers are attached.
        OpenFlaresPayloadCatalog.serverbound.forEach(::registerFabricServerboundPlayPayload)
        OpenFlaresPayloadCatalog.clientbound.forEach(::registerFabricClientboundPlayPayload)
        // Each of these six calls binds one client-to-server payload type to a function that
        // delegates to the matching server handler.
        ServerPlayNetworking.registerGlobalReceiver(SelectFlareCartridgePayload.TYPE, ::handleSelectFlareCartridgePayload)
        ServerPlayNetworking.registerGlobalReceiver(ReloadFlareGunPayload.TYPE, ::handleReloadFlareGunPayload)
        ServerPlayNetworking.registerGlobalReceiver(ChangeFlareGunReloadPreferencePayload.TYPE, ::handleChangeFlareGunReloadPreferencePayload)
        ServerPlayNetworking.registerGlobalReceiver(FireFlareGunPayload.TYPE, ::handleFireFlareGunPayload)
        ServerPlayNetworking.registerGlobalReceiver(UnloadFlareGunPayload.TYPE, ::handleUnloadFlareGunPayload)
        ServerPlayNetworking.registerGlobalReceiver(ClientFlareSettingsPayload.TYPE, ::handleClientFlareSettingsPayload)
    }

    /**
     * Binds five server-to-client payload types; this registers no types, so it depends on
     * registerCommon having registered the clientbound catalog.
     */
    fun registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenFlareCartridgeSelectionPayload.TYPE, ::handleOpenFlareCartridgeSelectionPayload)
        ClientPlayNetworking.registerGlobalReceiver(ObservedFlareReloadPayload.TYPE, ::handleObservedFlareReloadPayload)
        ClientPlayNetworking.registerGlobalReceiver(ServerFlareConfigPayload.TYPE, ::handleServerFlareConfigPayload)
        ClientPlayNetworking.registerGlobalReceiver(SpawnFlareSmokeCloudPayload.TYPE, ::handleSpawnFlareSmokeCloudPayload)
        ClientPlayNetworking.registerGlobalReceiver(CullFlareSmokeCloudsPayload.TYPE, ::handleCullFlareSmokeCloudsPayload)
    }

    /**
     * Uses the serverboundPlay accessor name first and playC2S as the fallback.
     */
    private fun registerFabricServerboundPlayPayload(spec: OpenFlaresPayloadSpec<out CustomPacketPayload>) {
        registerFabricPlayPayload("serverboundPlay", "playC2S", spec)
    }

    /**
     * Uses the clientboundPlay accessor name first and playS2C as the fallback.
     */
    private fun registerFabricClientboundPlayPayload(spec: OpenFlaresPayloadSpec<out CustomPacketPayload>) {
        registerFabricPlayPayload("clientboundPlay", "playS2C", spec)
    }

    /**
     * Looks up a static accessor by name, calls it to get a registry object, then calls that
     * object's register with the spec's type and stream codec.
     */
    private fun registerFabricPlayPayload(
        primaryMethodName: String,
        fallbackMethodName: String,
        spec: OpenFlaresPayloadSpec<out CustomPacketPayload>,
    ) {
        // Resolve the payload registry accessor reflectively, trying the primary name before the fallback.
        val method: Method = runCatching {
            // If no public method has the primary name, getMethod throws NoSuchMethodException,
            // runCatching captures it, and the fallback lookup runs; if the fallback is also
            // missing, its exception escapes registration.
            PayloadTypeRegistry::class.java.getMethod(primaryMethodName)
        }.getOrElse {
            PayloadTypeRegistry::class.java.getMethod(fallbackMethodName)
        }
        // The null receiver is valid only because the accessor is a static method; the call
        // returns the registry that receives the spec.
        val registry = method.invoke(null)
        // register is resolved on the returned object's runtime class by its exact parameter
        // types, Type and StreamCodec, and the spec's values are passed through invoke without
        // compile-time type checks.
        registry.javaClass
            .getMethod("register", CustomPacketPayload.Type::class.java, StreamCodec::class.java)
            .invoke(registry, spec.type, spec.streamCodec)
    }

    /**
     * Being inline, this adds no lambda object per packet; it calls block once with the player
     * taken from the context.
     */
    private inline fun withServerPlayer(
        context: ServerPlayNetworking.Context,
        block: (ServerPlayer) -> Unit,
    ) {
        block(context.player())
    }

    /**
     * This handler and the five that follow each get the sending player from the context and pass
     * it, along with the payload, to the server handler of the same name.
     */
    private fun handleSelectFlareCartridgePayload(payload: SelectFlareCartridgePayload, context: ServerPlayNetworking.Context) {
        withServerPlayer(context) { player ->
            OpenFlaresServerPayloadHandlers.selectFlareCartridge(player, payload)
        }
    }

    private fun handleReloadFlareGunPayload(payload: ReloadFlareGunPayload, context: ServerPlayNetworking.Context) {
        withServerPlayer(context) { player ->
            OpenFlaresServerPayloadHandlers.reloadFlareGun(player, payload)
        }
    }

    private fun handleChangeFlareGunReloadPreferencePayload(
        payload: ChangeFlareGunReloadPreferencePayload,
        context: ServerPlayNetworking.Context,
    ) {
        withServerPlayer(context) { player ->
            OpenFlaresServerPayloadHandlers.changeFlareGunReloadPreference(player, payload)
        }
    }

    private fun handleFireFlareGunPayload(payload: FireFlareGunPayload, context: ServerPlayNetworking.Context) {
        withServerPlayer(context) { player ->
            OpenFlaresServerPayloadHandlers.fireFlareGun(player, payload)
        }
    }

    private fun handleUnloadFlareGunPayload(payload: UnloadFlareGunPayload, context: ServerPlayNetworking.Context) {
        withServerPlayer(context) { player ->
            OpenFlaresServerPayloadHandlers.unloadFlareGun(player, payload)
        }
    }

    private fun handleClientFlareSettingsPayload(payload: ClientFlareSettingsPayload, context: ServerPlayNetworking.Context) {
        withServerPlayer(context) { player ->
            OpenFlaresServerPayloadHandlers.clientFlareSettings(player, payload)
        }
    }

    /**
     * Client receivers pass only the payload onward and never read the context parameter.
     */
    private fun handleOpenFlareCartridgeSelectionPayload(
        payload: OpenFlareCartridgeSelectionPayload,
        context: ClientPlayNetworking.Context,
    ) {
        OpenFlaresClientPayloadHandlers.openFlareCartridgeSelection(payload)
    }

    private fun handleObservedFlareReloadPayload(payload: ObservedFlareReloadPayload, context: ClientPlayNetworking.Context) {
        OpenFlaresClientPayloadHandlers.observedFlareReload(payload)
    }

    private fun handleServerFlareConfigPayload(payload: ServerFlareConfigPayload, context: ClientPlayNetworking.Context) {
        OpenFlaresClientPayloadHandlers.serverFlareConfig(payload)
    }

    private fun handleSpawnFlareSmokeCloudPayload(
        payload: SpawnFlareSmokeCloudPayload,
        context: ClientPlayNetworking.Context,
    ) {
        OpenFlaresClientPayloadHandlers.spawnFlareSmokeCloud(payload)
    }

    private fun handleCullFlareSmokeCloudsPayload(payload: CullFlareSmokeCloudsPayload, context: ClientPlayNetworking.Context) {
        // This handler delegates the payload alone, as the other four client receivers do.
        OpenFlaresClientPayloadHandlers.cullFlareSmokeClouds(payload)
    }
}
