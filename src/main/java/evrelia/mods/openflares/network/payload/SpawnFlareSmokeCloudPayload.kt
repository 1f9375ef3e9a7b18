/*
 * Describes a colored smoke cloud for the receiver to spawn: its id, the game time it was created,
 * its position, color, size and decay length in ticks. write and read walk the eight fields in one
 * fixed order, so adding or moving a field means changing both methods. Longs and doubles are
 * written at fixed width, so ids, times and coordinates arrive exact, while the color id and tick
 * count go as VarInts.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

data class SpawnFlareSmokeCloudPayload(
    val cloudId: Long,
    val createdAtGameTime: Long,
    val x: Double,
    val y: Double,
    val z: Double,
    val color: FlareColor,
    val size: Double,
    val decayTicks: Int,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeLong(cloudId)
        buffer.writeLong(createdAtGameTime)
        buffer.writeDouble(x)
        buffer.writeDouble(y)
        buffer.writeDouble(z)
        // color cannot be null here, so unlike the cartridge selection no missing-color marker is
        // written.
        buffer.writeVarInt(color.packetId)
        buffer.writeDouble(size)
        buffer.writeVarInt(decayTicks)
    }

    companion object {
        val TYPE: CustomPacketPayload.Type<SpawnFlareSmokeCloudPayload> =
                CustomPacketPayload.Type(createOpenFlaresPayloadId("spawn_flare_smoke_cloud"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, SpawnFlareSmokeCloudPayload> =
                StreamCodec.of(
                        { buffer, payload -> payload.write(buffer) },
                        { buffer -> read(buffer) },
                )

        private fun read(buffer: RegistryFriendlyByteBuf): SpawnFlareSmokeCloudPayload {
            return SpawnFlareSmokeCloudPayload(
                    cloudId = buffer.readLong(),
                    createdAtGameTime = buffer.readLong(),
                    x = buffer.readDouble(),
                    y = buffer.readDouble(),
                    z = buffer.readDouble(),
                    color = FlareColor.byPacketId(buffer.readVarInt()) ?: FlareColor.YELLOW,
                    size = buffer.readDouble(),
                    decayTicks = buffer.readVarInt(),
            )
        }
    }
}
