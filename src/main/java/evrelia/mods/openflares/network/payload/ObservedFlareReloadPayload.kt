/*
 * Sends a player's reload state as a network payload: a UUID, an active flag, a session string, a
 * start game time and a duration in ticks. The private write emits these fields in that order and
 * clamps some of them. The companion's read consumes them in the same order.
 */
package evrelia.mods.openflares.network.payload

import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

private const val OBSERVED_FLARE_RELOAD_PATH = "observed_flare_reload"

data class ObservedFlareReloadPayload(
    val playerId: UUID,
    val active: Boolean,
    val sessionId: String,
    val startedGameTime: Long,
    val durationTicks: Int,
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> {
        return TYPE
    }

    private fun write(buffer: RegistryFriendlyByteBuf) {
        buffer.writeUUID(playerId)
        buffer.writeBoolean(active)
        // Cutting the string to 64 characters keeps it within the 64-character limit that read
        // passes to readUtf, which rejects longer strings.
        buffer.writeUtf(sessionId.take(64))
        // A negative value is sent as 0, so a payload built with -5 arrives as 0 while the
        // sender's own instance keeps -5.
        buffer.writeLong(startedGameTime.coerceAtLeast(0L))
        buffer.writeVarInt(durationTicks.coerceAtLeast(0))
    }

    companion object {

        val TYPE = CustomPacketPayload.Type<ObservedFlareReloadPayload>(
            createOpenFlaresPayloadId(OBSERVED_FLARE_RELOAD_PATH),
        )

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, ObservedFlareReloadPayload> = StreamCodec.of(
            { buffer, payload -> payload.write(buffer) },
            { buffer -> read(buffer) },
        )

        private fun read(buffer: RegistryFriendlyByteBuf): ObservedFlareReloadPayload {
            return ObservedFlareReloadPayload(
                buffer.readUUID(),
                buffer.readBoolean(),
                buffer.readUtf(64),
                buffer.readLong(),
                buffer.readVarInt(),
            )
        }
    }
}
