package evrelia.mods.openflares.network.transport

import net.fabricmc.fabric.api.networking.v1.PlayerLookup
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.server.level.ServerPlayer

object OpenFlaresServerTransport {
    fun sendToPlayer(player: ServerPlayer, payload: CustomPacketPayload) {
        ServerPlayNetworking.send(player, payload)
    }

    // The tracking set does not contain the player itself, so the player is sent to separately.
    fun sendToPlayersTrackingEntityAndSelf(player: ServerPlayer, payload: CustomPacketPayload) {
        // Each tracking player gets its own send. An empty tracking set still leaves the player's
        // own send below.
        PlayerLookup.tracking(player).forEach { trackingPlayer ->
            ServerPlayNetworking.send(trackingPlayer, payload)
        }
        ServerPlayNetworking.send(player, payload)
    }
}
