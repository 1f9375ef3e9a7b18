/*
 * Client-to-server message that names the hand holding the flare gun whose reload preference
 * should change, encoded as a single boolean. STREAM_CODEC uses write to encode and read to
 * decode. Both sides handle exactly one boolean, so any added field must be written and read in
 * the same order.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class ChangeFlareGunReloadPreferencePayload(val mainHand: Boolean) : CustomPacketPayload {
	private fun write(buffer: RegistryFriendlyByteBuf) {
		buffer.writeBoolean(mainHand)
	}

	override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

	companion object {
		/**
		 * The id is built from a fixed name. Client and server must register the same TYPE for the
		 * codec to be matched.
		 */
		val TYPE = CustomPacketPayload.Type<ChangeFlareGunReloadPreferencePayload>(createOpenFlaresPayloadId("change_flare_gun_reload_preference"))
		val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, ChangeFlareGunReloadPreferencePayload> = StreamCodec.of(
			{ buffer, payload -> payload.write(buffer) },
			{ buffer -> read(buffer) }
		)

		private fun read(buffer: RegistryFriendlyByteBuf) =
			ChangeFlareGunReloadPreferencePayload(buffer.readBoolean())
	}
}
