/*
 * Sends a custom payload from the client to the server through Fabric's client play networking.
 */
package evrelia.mods.openflares.network.transport

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

object OpenFlaresClientTransport {
    fun sendToServer(payload: CustomPacketPayload) {
        ClientPlayNetworking.send(payload)
    }
}
