/*
 * Carries a single boolean, mainHand, as a custom network payload. The private write serializes an
 * instance, and the companion's STREAM_CODEC pairs write with read to rebuild the payload. type()
 * returns the shared TYPE, which lets the networking layer match incoming bytes to this codec.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

private const val FIRE_FLARE_GUN_PATH = "fire_flare_gun"

data class FireFlareGunPayload(
    val mainHand: Boolean,
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> {
        return TYPE
    }

    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(mainHand)
    }

    companion object {

        val TYPE = CustomPacketPayload.Type<FireFlareGunPayload>(
            createOpenFlaresPayloadId(FIRE_FLARE_GUN_PATH),
        )

        /**
         * The writer and reader must stay in step, since each handles exactly one boolean and
         * nothing else.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, FireFlareGunPayload> = StreamCodec.of(
            { buffer, payload -> payload.write(buffer) },
            { buffer -> read(buffer) },
        )

        private fun read(buffer: RegistryFriendlyByteBuf): FireFlareGunPayload {
            return FireFlareGunPayload(buffer.readBoolean())
        }
    }
}
