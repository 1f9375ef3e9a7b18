/*
 * Carries a request to unload the flare gun held in one hand, identified only by the mainHand
 * flag. The codec writes that single boolean, and read rebuilds the payload from it, so there is
 * no field order to keep in step.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class UnloadFlareGunPayload(
    val mainHand: Boolean,
) : CustomPacketPayload {
    /**
     * Returns the shared TYPE, which ties this payload to the id built from "unload_flare_gun" by
     * createOpenFlaresPayloadId.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(mainHand)
    }

    companion object {
        val TYPE: CustomPacketPayload.Type<UnloadFlareGunPayload> =
                CustomPacketPayload.Type(createOpenFlaresPayloadId("unload_flare_gun"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, UnloadFlareGunPayload> =
                StreamCodec.of(
                        { buffer, payload -> payload.write(buffer) },
                        { buffer -> read(buffer) },
                )

        private fun read(buffer: RegistryFriendlyByteBuf): UnloadFlareGunPayload {
            return UnloadFlareGunPayload(buffer.readBoolean())
        }
    }
}
