/*
 * Carries a flare color chosen for the gun in one hand, plus a flag asking for a reload
 * afterwards. write sends the hand flag, then the color id as a VarInt, then the reload flag, and
 * read takes them back in that same order. A null color goes out as MISSING_COLOR_ID.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class SelectFlareCartridgePayload(
    val mainHand: Boolean,
    val color: FlareColor?,
    val reloadAfterSelection: Boolean,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(mainHand)
        buffer.writeVarInt(color?.packetId ?: MISSING_COLOR_ID)
        buffer.writeBoolean(reloadAfterSelection)
    }

    companion object {
        // Sent in place of a packet id when no color is selected
        private const val MISSING_COLOR_ID = -1

        val TYPE: CustomPacketPayload.Type<SelectFlareCartridgePayload> =
                CustomPacketPayload.Type(createOpenFlaresPayloadId("select_flare_cartridge"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, SelectFlareCartridgePayload> =
                StreamCodec.of(
                        { buffer, payload -> payload.write(buffer) },
                        { buffer -> read(buffer) },
                )

        private fun read(buffer: RegistryFriendlyByteBuf): SelectFlareCartridgePayload {
            return SelectFlareCartridgePayload(
                    mainHand = buffer.readBoolean(),
                    color = FlareColor.byPacketId(buffer.readVarInt()),
                    reloadAfterSelection = buffer.readBoolean(),
            )
        }
    }
}
