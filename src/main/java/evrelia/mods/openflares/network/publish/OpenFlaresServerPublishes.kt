/*
 * Server-side helpers that build outgoing flare payloads and send them through
 * OpenFlaresServerTransport; smoke is the exception and goes to OpenFlaresServerSmokeClouds
 * instead. Cartridge selection and config each go to a single player, while reload state goes to
 * the player and to every player tracking that player. The hand is sent as a MAIN_HAND boolean, in
 * the same way as on the client.
 */
package evrelia.mods.openflares.network.publish

import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.payload.ObservedFlareReloadPayload
import evrelia.mods.openflares.network.payload.OpenFlareCartridgeSelectionPayload
import evrelia.mods.openflares.network.payload.ServerFlareConfigPayload
import evrelia.mods.openflares.network.transport.OpenFlaresServerTransport

object OpenFlaresServerPublishes {

    /**
     * The four option flags are passed to the payload in the same order as the parameters after
     * the hand flag.
     */
    fun openFlareCartridgeSelection(
        player: ServerPlayer,
        hand: InteractionHand,
        reloadAfterSelection: Boolean,
        allowUnset: Boolean,
        showColorChoices: Boolean,
        allowUnload: Boolean,
    ) {
        OpenFlaresServerTransport.sendToPlayer(
            player,
            OpenFlareCartridgeSelectionPayload(
                hand == InteractionHand.MAIN_HAND,
                reloadAfterSelection,
                allowUnset,
                showColorChoices,
                allowUnload,
            ),
        )
    }

    /**
     * The payload is built from the Values passed in, so the caller decides which config snapshot
     * the player receives.
     */
    fun serverFlareConfig(player: ServerPlayer, values: OpenFlaresConfig.Values) {
        OpenFlaresServerTransport.sendToPlayer(player, ServerFlareConfigPayload.fromValues(values))
    }

    fun observedFlareReload(
        player: ServerPlayer,
        active: Boolean,
        sessionId: String,
        startedGameTime: Long,
        durationTicks: Int,
    ) {
        // The player's uuid goes into the payload because other tracking players receive it too;
        // session id, start game time and duration in ticks are sent unchanged.
        OpenFlaresServerTransport.sendToPlayersTrackingEntityAndSelf(
            player,
            ObservedFlareReloadPayload(player.uuid, active, sessionId, startedGameTime, durationTicks),
        )
    }

    fun flareSmokeCloud(level: ServerLevel, x: Double, y: Double, z: Double, color: FlareColor, size: Double, decayTicks: Int) {
        // The arguments are passed unchanged to OpenFlaresServerSmokeClouds.spawn.
        OpenFlaresServerSmokeClouds.spawn(level, x, y, z, color, size, decayTicks)
    }
}
