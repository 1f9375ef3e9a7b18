/*
 * Gives the rest of the mod a single networking entry point that holds no state. The request
 * methods and syncClientFlareSettings pass client input to OpenFlaresClientRequests. The open,
 * sync and publish methods pass server-side data to OpenFlaresServerPublishes. init and initClient
 * hand payload registration to the Fabric registrar, with common and client parts kept separate.
 */
package evrelia.mods.openflares.network

import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand

import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.publish.OpenFlaresClientRequests
import evrelia.mods.openflares.network.publish.OpenFlaresServerPublishes
import evrelia.mods.openflares.network.registrar.OpenFlaresFabricPayloadRegistrar

object OpenFlaresNetworking {

    /**
     * A null color is passed through unchanged; its handling happens in OpenFlaresClientRequests.
     */
    fun requestSelectFlareCartridge(hand: InteractionHand, color: FlareColor?, reloadAfterSelection: Boolean) {
        OpenFlaresClientRequests.selectFlareCartridge(hand, color, reloadAfterSelection)
    }

    fun requestReloadFlareGun(hand: InteractionHand, preferenceKeyName: String) {
        OpenFlaresClientRequests.reloadFlareGun(hand, preferenceKeyName)
    }

    fun requestChangeFlareGunReloadPreference(hand: InteractionHand) {
        OpenFlaresClientRequests.changeFlareGunReloadPreference(hand)
    }

    fun requestFireFlareGun(hand: InteractionHand) {
        OpenFlaresClientRequests.fireFlareGun(hand)
    }

    fun requestUnloadFlareGun(hand: InteractionHand) {
        OpenFlaresClientRequests.unloadFlareGun(hand)
    }

    /**
     * Distances are sent exactly as given, with no clamping at this point.
     */
    fun syncClientFlareSettings(smokeRenderDistanceChunks: Int, vanillaRenderDistanceChunks: Int) {
        OpenFlaresClientRequests.clientFlareSettings(smokeRenderDistanceChunks, vanillaRenderDistanceChunks)
    }

    fun openFlareCartridgeSelection(
        player: ServerPlayer,
        hand: InteractionHand,
        reloadAfterSelection: Boolean,
        allowUnset: Boolean,
        showColorChoices: Boolean,
        allowUnload: Boolean,
    ) {
        // The flags are forwarded in the same order without any checks here.
        OpenFlaresServerPublishes.openFlareCartridgeSelection(
            player,
            hand,
            reloadAfterSelection,
            allowUnset,
            showColorChoices,
            allowUnload,
        )
    }

    fun syncServerConfig(player: ServerPlayer) {
        // Reads the config values at call time, so each call sends whatever the config holds at
        // that moment.
        OpenFlaresServerPublishes.serverFlareConfig(player, OpenFlaresConfig.values())
    }

    /**
     * Sends the config to every player on the player list and returns how many there were. For
     * example, 3 online players gives 3 sends and a result of 3.
     */
    fun syncServerConfig(server: MinecraftServer): Int {
        val players = server.playerList.players
        players.forEach(::syncServerConfig)
        return players.size
    }

    fun publishObservedFlareReload(
        player: ServerPlayer,
        active: Boolean,
        sessionId: String,
        startedGameTime: Long,
        durationTicks: Int,
    ) {
        // All values are forwarded unchanged to OpenFlaresServerPublishes.
        OpenFlaresServerPublishes.observedFlareReload(player, active, sessionId, startedGameTime, durationTicks)
    }

    fun publishFlareSmokeCloud(
        level: ServerLevel,
        x: Double,
        y: Double,
        z: Double,
        color: FlareColor,
        size: Double,
        decayTicks: Int,
    ) {
        // Coordinates, size and decayTicks are forwarded as given.
        OpenFlaresServerPublishes.flareSmokeCloud(level, x, y, z, color, size, decayTicks)
    }

    fun init() {
        OpenFlaresFabricPayloadRegistrar.registerCommon()
    }

    fun initClient() {
        OpenFlaresFabricPayloadRegistrar.registerClient()
    }
}
