/*
 * Packs five independent boolean flags into one custom payload. write emits them one after
 * another, and read takes them back in the same sequence. The companion's STREAM_CODEC joins the
 * two, and TYPE names the payload for the networking layer.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

private const val OPEN_FLARE_CARTRIDGE_SELECTION_PATH = "open_flare_cartridge_selection"

data class OpenFlareCartridgeSelectionPayload(
    val mainHand: Boolean,
    val reloadAfterSelection: Boolean,
    val allowUnset: Boolean,
    val showColorChoices: Boolean,
    val allowUnload: Boolean,
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> {
        return TYPE
    }

    /**
     * Each boolean takes one byte with no tag, so a flag is known only by its position, and this
     * order is the wire format.
     */
    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(mainHand)
        buffer.writeBoolean(reloadAfterSelection)
        buffer.writeBoolean(allowUnset)
        buffer.writeBoolean(showColorChoices)
        buffer.writeBoolean(allowUnload)
    }

    companion object {

        val TYPE = CustomPacketPayload.Type<OpenFlareCartridgeSelectionPayload>(
            createOpenFlaresPayloadId(OPEN_FLARE_CARTRIDGE_SELECTION_PATH),
        )

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, OpenFlareCartridgeSelectionPayload> = StreamCodec.of(
            { buffer, payload -> payload.write(buffer) },
            { buffer -> read(buffer) },
        )

        /**
         * Kotlin evaluates named arguments in the order they are written, so this listing decides
         * which byte fills which field, not the constructor's parameter order. It must match
         * write.
         */
        private fun read(buffer: RegistryFriendlyByteBuf): OpenFlareCartridgeSelectionPayload {
            return OpenFlareCartridgeSelectionPayload(
                mainHand = buffer.readBoolean(),
                reloadAfterSelection = buffer.readBoolean(),
                allowUnset = buffer.readBoolean(),
                showColorChoices = buffer.readBoolean(),
                allowUnload = buffer.readBoolean(),
            )
        }
    }
}
