/*
 * Server-to-client message naming the smoke cloud to remove by its Long id. The id is encoded as a
 * fixed 8-byte long, and STREAM_CODEC pairs write with read.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class CullFlareSmokeCloudsPayload(val cloudId: Long) : CustomPacketPayload {
	private fun write(buffer: RegistryFriendlyByteBuf) {
		// writeLong always takes eight bytes, whatever the id's size. read must use readLong so
		// that the byte counts match.
		buffer.writeLong(cloudId)
	}

	override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

	companion object {
		val TYPE = CustomPacketPayload.Type<CullFlareSmokeCloudsPayload>(createOpenFlaresPayloadId("cull_flare_smoke_clouds"))
		val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, CullFlareSmokeCloudsPayload> = StreamCodec.of(
			{ buffer, payload -> payload.write(buffer) },
			{ buffer -> read(buffer) }
		)

		private fun read(buffer: RegistryFriendlyByteBuf) =
			CullFlareSmokeCloudsPayload(buffer.readLong())
	}
}
