/*
 * Carries a reload request for the flare gun in one hand, together with a preference key name.
 * STREAM_CODEC routes encoding and decoding through the private write and read methods. Those two
 * methods must keep the same field order: the hand flag first, then the string.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class ReloadFlareGunPayload(
    val mainHand: Boolean,
    val preferenceKeyName: String,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeBoolean(mainHand)
        // The name is cut to 64 characters before writing because readUtf on the receiving side,
        // given the same limit, refuses longer strings. For example, a 70-character name arrives
        // as its first 64 characters.
        buffer.writeUtf(preferenceKeyName.take(MAX_PREFERENCE_KEY_LENGTH))
    }

    companion object {
        private const val MAX_PREFERENCE_KEY_LENGTH = 64

        val TYPE: CustomPacketPayload.Type<ReloadFlareGunPayload> =
                CustomPacketPayload.Type(createOpenFlaresPayloadId("reload_flare_gun"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, ReloadFlareGunPayload> =
                StreamCodec.of(
                        { buffer, payload -> payload.write(buffer) },
                        { buffer -> read(buffer) },
                )

        private fun read(buffer: RegistryFriendlyByteBuf): ReloadFlareGunPayload {
            return ReloadFlareGunPayload(
                    mainHand = buffer.readBoolean(),
                    preferenceKeyName = buffer.readUtf(MAX_PREFERENCE_KEY_LENGTH),
            )
        }
    }
}
