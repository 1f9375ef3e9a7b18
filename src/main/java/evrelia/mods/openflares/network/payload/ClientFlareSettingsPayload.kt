/*
 * Client-to-server message carrying two render distances in chunks. write clamps each value to at
 * least zero and encodes it as a VarInt. read decodes them in the same order, smoke first and then
 * vanilla, and passes them to the constructor.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class ClientFlareSettingsPayload(
	val smokeRenderDistanceChunks: Int,
	val vanillaRenderDistanceChunks: Int
) : CustomPacketPayload {
	private fun write(buffer: RegistryFriendlyByteBuf) {
		// Clamping keeps negative values off the wire. For example, -3 is sent as 0. Counts below
		// 128 fit in a single VarInt byte, while a negative VarInt would take five bytes.
		buffer.writeVarInt(smokeRenderDistanceChunks.coerceAtLeast(0))
		buffer.writeVarInt(vanillaRenderDistanceChunks.coerceAtLeast(0))
	}

	override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

	companion object {
		val TYPE = CustomPacketPayload.Type<ClientFlareSettingsPayload>(createOpenFlaresPayloadId("client_flare_settings"))
		val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, ClientFlareSettingsPayload> = StreamCodec.of(
			{ buffer, payload -> payload.write(buffer) },
			{ buffer -> read(buffer) }
		)

		/**
		 * The decoding order of the two readVarInt calls must match the writing order in write.
		 */
		private fun read(buffer: RegistryFriendlyByteBuf) =
			ClientFlareSettingsPayload(buffer.readVarInt(), buffer.readVarInt())
	}
}
