/*
 * Carries the server's flare tuning values to clients as one custom payload. On the sending side,
 * fromValues copies values.flares into the payload, and STREAM_CODEC serializes it through write.
 * On the receiving side, the codec rebuilds an equal payload through read, and toValues turns it
 * back into an OpenFlaresConfig.Values. write and read must handle the same twenty fields in the
 * same order with the same encodings. Adding or reordering a field therefore means editing the
 * constructor, fromValues, toValues, write and read together; otherwise every later field is
 * decoded from the wrong bytes.
 */
package evrelia.mods.openflares.network.payload

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle
import evrelia.mods.openflares.network.createOpenFlaresPayloadId

/**
 * Payload that synchronizes server flare tuning values to clients.
 */
data class ServerFlareConfigPayload(
    val reloadDurationTicks: Int,
    val projectileStartOffsetBlocks: Double,
    val projectileSpeedBlocksPerTick: Double,
    val projectileGravityBlocksPerTickSquared: Double,
    val projectileDragMultiplierPerTick: Double,
    val projectileMaxDownwardVelocityBlocksPerTick: Double,
    val projectileMaxDistanceBlocks: Double,
    val projectileLifetimeTicks: Int,
    val maxActiveFlaresPerPlayer: Int,
    val maxActiveFlaresGlobal: Int,
    val smokeCloudSize: Double,
    val smokeCloudDecayTicks: Int,
    val smokeCloudIntervalTicks: Int,
    val smokeRenderStyle: FlareSmokeRenderStyle,
    val smokeAlphaMultiplier: Double,
    val smokeTranslucentBackdropBoostMultiplier: Double,
    val smokeDepthMaskRadiusMultiplier: Double,
    val smokeMaxRenderDistanceChunks: Int,
    val smokeNetworkClientPreferenceFilteringEnabled: Boolean,
    val entityHitDamageHearts: Double
) : CustomPacketPayload {
    /**
     * Returns the single companion TYPE, so every instance reports the same identifier, built from
     * the path "server_flare_config", regardless of its field values.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    /**
     * Converts synchronized flare values into a full `Values` object where non-flare fields are defaults.
     */
    fun toValues(): OpenFlaresConfig.Values {
        // Only the flares argument is supplied, so any other Values parameters take the defaults
        // declared by its constructor. Callers should treat only the flares section as coming from
        // the server. Each of the twenty fields copied by fromValues comes back unchanged here
        // within one process.
        return OpenFlaresConfig.Values(
            flares = OpenFlaresConfig.FlareSettings(
                reloadDurationTicks = reloadDurationTicks,
                projectileStartOffsetBlocks = projectileStartOffsetBlocks,
                projectileSpeedBlocksPerTick = projectileSpeedBlocksPerTick,
                projectileGravityBlocksPerTickSquared = projectileGravityBlocksPerTickSquared,
                projectileDragMultiplierPerTick = projectileDragMultiplierPerTick,
                projectileMaxDownwardVelocityBlocksPerTick = projectileMaxDownwardVelocityBlocksPerTick,
                projectileMaxDistanceBlocks = projectileMaxDistanceBlocks,
                projectileLifetimeTicks = projectileLifetimeTicks,
                maxActiveFlaresPerPlayer = maxActiveFlaresPerPlayer,
                maxActiveFlaresGlobal = maxActiveFlaresGlobal,
                smokeCloudSize = smokeCloudSize,
                smokeCloudDecayTicks = smokeCloudDecayTicks,
                smokeCloudIntervalTicks = smokeCloudIntervalTicks,
                smokeRenderStyle = smokeRenderStyle,
                smokeAlphaMultiplier = smokeAlphaMultiplier,
                smokeTranslucentBackdropBoostMultiplier = smokeTranslucentBackdropBoostMultiplier,
                smokeDepthMaskRadiusMultiplier = smokeDepthMaskRadiusMultiplier,
                smokeMaxRenderDistanceChunks = smokeMaxRenderDistanceChunks,
                smokeNetworkClientPreferenceFilteringEnabled = smokeNetworkClientPreferenceFilteringEnabled,
                entityHitDamageHearts = entityHitDamageHearts
            )
        )
    }

    /**
     * Writes this payload into the registry-aware buffer.
     */
    private fun write(buffer: RegistryFriendlyByteBuf) {
        // Tick counts and flare limits use VarInt, so small non-negative numbers are compact: 20
        // takes one byte and 300 takes two. A negative int always takes five bytes, and read must
        // use readVarInt at exactly the same positions.
        buffer.writeVarInt(reloadDurationTicks)
        // Doubles are written as eight raw bytes with no rounding, so the client receives exactly
        // the server's value, including NaN or infinity if the config holds them.
        buffer.writeDouble(projectileStartOffsetBlocks)
        buffer.writeDouble(projectileSpeedBlocksPerTick)
        buffer.writeDouble(projectileGravityBlocksPerTickSquared)
        buffer.writeDouble(projectileDragMultiplierPerTick)
        buffer.writeDouble(projectileMaxDownwardVelocityBlocksPerTick)
        buffer.writeDouble(projectileMaxDistanceBlocks)
        // Lifetime and the two active-flare limits follow the six projectile doubles; read expects
        // this VarInt, VarInt, VarInt run right after projectileMaxDistanceBlocks.
        buffer.writeVarInt(projectileLifetimeTicks)
        buffer.writeVarInt(maxActiveFlaresPerPlayer)
        buffer.writeVarInt(maxActiveFlaresGlobal)
        buffer.writeDouble(smokeCloudSize)
        buffer.writeVarInt(smokeCloudDecayTicks)
        buffer.writeVarInt(smokeCloudIntervalTicks)
        // The style travels as its configValue string rather than an ordinal, truncated to 64
        // characters to stay within the limit read passes to readUtf(64). A truncated or unknown
        // string will not fail decoding; read falls back to a fixed default style instead.
        buffer.writeUtf(smokeRenderStyle.configValue.take(64))
        buffer.writeDouble(smokeAlphaMultiplier)
        buffer.writeDouble(smokeTranslucentBackdropBoostMultiplier)
        buffer.writeDouble(smokeDepthMaskRadiusMultiplier)
        // The render distance in chunks is a VarInt placed between the depth-mask double and the
        // filtering boolean; moving it shifts every following field.
        buffer.writeVarInt(smokeMaxRenderDistanceChunks)
        // A boolean occupies one byte, and read consumes it with readBoolean in the same slot.
        buffer.writeBoolean(smokeNetworkClientPreferenceFilteringEnabled)
        // This is the last field written, so read must consume entityHitDamageHearts last; any
        // bytes left unread after it would indicate the two sides have drifted apart.
        buffer.writeDouble(entityHitDamageHearts)
    }

    /**
     * Holds the shared TYPE and codec plus both conversion entry points. read is private, so
     * decoding is reachable only through STREAM_CODEC.
     */
    companion object {
        /** Type identifier used by Minecraft custom payload APIs. */
        val TYPE: CustomPacketPayload.Type<ServerFlareConfigPayload> =
            CustomPacketPayload.Type(createOpenFlaresPayloadId(path = "server_flare_config"))

        /** Binary codec used to encode/decode this payload. */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, ServerFlareConfigPayload> =
            StreamCodec.of(
                { buffer, payload -> payload.write(buffer) },
                { buffer -> read(buffer) }
            )

        /**
         * Builds a payload snapshot from the current flare config values.
         */
        fun fromValues(values: OpenFlaresConfig.Values): ServerFlareConfigPayload {
            // Only the flares section of values is read; nothing else in Values reaches the
            // payload or the client.
            val flares = values.flares
            // The numeric and boolean fields are copied into this immutable data class at call
            // time, so later changes to the config do not alter a payload already built. Because
            // it is a data class, two payloads built from equal flare settings compare equal.
            return ServerFlareConfigPayload(
                reloadDurationTicks = flares.reloadDurationTicks,
                projectileStartOffsetBlocks = flares.projectileStartOffsetBlocks,
                projectileSpeedBlocksPerTick = flares.projectileSpeedBlocksPerTick,
                projectileGravityBlocksPerTickSquared = flares.projectileGravityBlocksPerTickSquared,
                projectileDragMultiplierPerTick = flares.projectileDragMultiplierPerTick,
                projectileMaxDownwardVelocityBlocksPerTick = flares.projectileMaxDownwardVelocityBlocksPerTick,
                projectileMaxDistanceBlocks = flares.projectileMaxDistanceBlocks,
                projectileLifetimeTicks = flares.projectileLifetimeTicks,
                maxActiveFlaresPerPlayer = flares.maxActiveFlaresPerPlayer,
                maxActiveFlaresGlobal = flares.maxActiveFlaresGlobal,
                smokeCloudSize = flares.smokeCloudSize,
                smokeCloudDecayTicks = flares.smokeCloudDecayTicks,
                smokeCloudIntervalTicks = flares.smokeCloudIntervalTicks,
                smokeRenderStyle = flares.smokeRenderStyle,
                smokeAlphaMultiplier = flares.smokeAlphaMultiplier,
                smokeTranslucentBackdropBoostMultiplier = flares.smokeTranslucentBackdropBoostMultiplier,
                smokeDepthMaskRadiusMultiplier = flares.smokeDepthMaskRadiusMultiplier,
                smokeMaxRenderDistanceChunks = flares.smokeMaxRenderDistanceChunks,
                smokeNetworkClientPreferenceFilteringEnabled = flares.smokeNetworkClientPreferenceFilteringEnabled,
                entityHitDamageHearts = flares.entityHitDamageHearts
            )
        }

        /**
         * Reads a payload from the registry-aware buffer.
         */
        private fun read(buffer: RegistryFriendlyByteBuf): ServerFlareConfigPayload {
            // Arguments are evaluated in order, matching the field order used by write.
            return ServerFlareConfigPayload(
                reloadDurationTicks = buffer.readVarInt(),
                projectileStartOffsetBlocks = buffer.readDouble(),
                projectileSpeedBlocksPerTick = buffer.readDouble(),
                projectileGravityBlocksPerTickSquared = buffer.readDouble(),
                projectileDragMultiplierPerTick = buffer.readDouble(),
                projectileMaxDownwardVelocityBlocksPerTick = buffer.readDouble(),
                projectileMaxDistanceBlocks = buffer.readDouble(),
                projectileLifetimeTicks = buffer.readVarInt(),
                maxActiveFlaresPerPlayer = buffer.readVarInt(),
                maxActiveFlaresGlobal = buffer.readVarInt(),
                smokeCloudSize = buffer.readDouble(),
                smokeCloudDecayTicks = buffer.readVarInt(),
                smokeCloudIntervalTicks = buffer.readVarInt(),
                smokeRenderStyle = FlareSmokeRenderStyle.fromConfigValue(buffer.readUtf(64))
                    ?: FlareSmokeRenderStyle.FRIDAYS_VANILLA_PLUS_COLORED_TEXTURES,
                smokeAlphaMultiplier = buffer.readDouble(),
                smokeTranslucentBackdropBoostMultiplier = buffer.readDouble(),
                smokeDepthMaskRadiusMultiplier = buffer.readDouble(),
                smokeMaxRenderDistanceChunks = buffer.readVarInt(),
                smokeNetworkClientPreferenceFilteringEnabled = buffer.readBoolean(),
                entityHitDamageHearts = buffer.readDouble()
            )
        }
    }

}
