/*
 * Loads, clamps, publishes and rewrites the server-side flare settings kept in a TOML file in the
 * Fabric config directory. Each load path reads raw string entries through OpenFlaresToml and
 * builds a FlareSettings, falling back to that key's data-class default wherever an entry is
 * missing or unparseable. The result goes through sanitizeForRuntime, is stored in the volatile
 * currentValues and is then written back to the same file. Because the file is rewritten after
 * clamping, out-of-range or unparseable entries on disk are replaced by the values actually in
 * use. applySyncedValues takes settings from outside the file, keeps the local packet budget and
 * far line-of-sight fields, sanitizes, and publishes without writing.
 */
package evrelia.mods.openflares.config

import java.nio.file.Path
import kotlin.math.abs
import net.fabricmc.loader.api.FabricLoader
import evrelia.mods.openflares.OpenFlares
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle

/**
 * Single process-wide holder whose only mutable state is the currentValues reference, so every
 * setter below swaps in a complete immutable Values snapshot rather than editing fields.
 */
object OpenFlaresConfig {
    /**
     * Resolved against the Fabric config directory by configPath; every read and write in this
     * object uses this one file.
     */
    private const val CONFIG_FILE_NAME = "open_flares-server.toml"
    /**
     * Bare key used when writing the flight timeout; the section-qualified form below is used when
     * reading, since readValues looks keys up as "flares.<name>".
     */
    private const val PROJECTILE_FLIGHT_TIMEOUT_KEY = "projectile_flight_timeout_ticks"
    private const val PROJECTILE_FLIGHT_TIMEOUT_CONFIG_KEY = "flares.$PROJECTILE_FLIGHT_TIMEOUT_KEY"
    /**
     * Older name for the same setting. readValues still accepts it as a fallback, while
     * writeValues writes the value only under the current key and lists this name among
     * deprecatedKeys.
     */
    private const val LEGACY_PROJECTILE_LIFETIME_KEY = "projectile_lifetime_ticks"
    private const val LEGACY_PROJECTILE_LIFETIME_CONFIG_KEY = "flares.$LEGACY_PROJECTILE_LIFETIME_KEY"

    /**
     * Bounds applied by sanitizeForRuntime; being public constants, other code can read the same
     * limits. Fields without a MIN_ constant get a literal lower bound there, 0, 0.0 or 1.
     */
    const val MAX_RELOAD_DURATION_TICKS = 1_200
    /**
     * The start offset, initial speed and downward velocity cap all share a 16.0 upper bound, and
     * each has 0.0 as its lower bound in sanitizeForRuntime.
     */
    const val MAX_PROJECTILE_START_OFFSET_BLOCKS = 16.0
    const val MAX_PROJECTILE_SPEED_BLOCKS_PER_TICK = 16.0
    const val MAX_PROJECTILE_GRAVITY_BLOCKS_PER_TICK_SQUARED = 1.0
    const val MAX_PROJECTILE_DOWNWARD_VELOCITY_BLOCKS_PER_TICK = 16.0
    const val MIN_PROJECTILE_MAX_DISTANCE_BLOCKS = 1.0
    /**
     * Evaluates to 1024.0 blocks; sanitizeForRuntime clamps projectileMaxDistanceBlocks into
     * 1.0..1024.0, so the default 96.0 passes unchanged.
     */
    const val MAX_PROJECTILE_MAX_DISTANCE_BLOCKS = 4.0 * 256.0
    const val MIN_PROJECTILE_LIFETIME_TICKS = 1
    /**
     * Flight time is clamped to 1..1200 ticks; the default of 80 and any value taken from the
     * legacy key go through the same bounds.
     */
    const val MAX_PROJECTILE_LIFETIME_TICKS = 1_200
    const val MAX_ACTIVE_FLARES_PER_PLAYER = 64
    /**
     * Derived from the per-player cap: 64 * 16 = 1024. The per-player and global caps are clamped
     * independently, and no rule ties one to the other.
     */
    const val MAX_ACTIVE_FLARES_GLOBAL = MAX_ACTIVE_FLARES_PER_PLAYER * 16
    const val MIN_SMOKE_CLOUD_SIZE = 0.5
    /**
     * 4.0 * 8.0 = 32.0, the largest smokeCloudSize kept; values below 0.5 are raised to 0.5.
     */
    const val MAX_SMOKE_CLOUD_SIZE = 4.0 * 8.0
    const val MIN_SMOKE_CLOUD_DECAY_TICKS = 1
    /**
     * Decay ticks are clamped to 1..2400, and interval ticks below to 1..200, so neither can be
     * zero.
     */
    const val MAX_SMOKE_CLOUD_DECAY_TICKS = 2_400
    const val MIN_SMOKE_CLOUD_INTERVAL_TICKS = 1
    const val MAX_SMOKE_CLOUD_INTERVAL_TICKS = 200
    const val MIN_SMOKE_ALPHA_MULTIPLIER = 0.1
    /**
     * The default smokeAlphaMultiplier of 4.0 sits exactly on this maximum, so any larger
     * configured value is cut back to 4.0.
     */
    const val MAX_SMOKE_ALPHA_MULTIPLIER = 4.0
    const val MAX_SMOKE_TRANSLUCENT_BACKDROP_BOOST_MULTIPLIER = 3.0
    /**
     * Caps smokeDepthMaskRadiusMultiplier at 1.0; its lower bound is 0.0 and the default 0.8 lies
     * between.
     */
    const val MAX_SMOKE_DEPTH_MASK_RADIUS_MULTIPLIER = 1.0
    /**
     * Render distance in chunks is clamped to 1..128; the default is 16 * 2 = 32.
     */
    const val MIN_SMOKE_RENDER_DISTANCE_CHUNKS = 1
    const val MAX_SMOKE_RENDER_DISTANCE_CHUNKS = 128
    /**
     * 128 * 128 = 16384 packets. The lower bound used in sanitizeForRuntime is 0, so zero is a
     * value that survives clamping.
     */
    const val MAX_SMOKE_PACKETS_PER_SERVER_TICK = 128 * 128
    /**
     * Both ray counts are clamped to 1..9, and the clamped minimum also becomes the lower bound
     * for the target count.
     */
    const val MIN_SMOKE_LINE_OF_SIGHT_RAYS = 1
    const val MAX_SMOKE_LINE_OF_SIGHT_RAYS = 9
    /**
     * 32.0 * 16.0 = 512.0 blocks, the largest pre-horizon distance kept; the lower bound is 0.0.
     */
    const val MAX_SMOKE_LINE_OF_SIGHT_PRE_HORIZON_BLOCKS = 32.0 * 16.0
    /**
     * Per-tick ray-cast and chunk-load budgets; sanitizeForRuntime lets both go down to 0.
     */
    const val MAX_SMOKE_LINE_OF_SIGHT_RAY_CASTS_PER_SERVER_TICK = 16_384
    const val MAX_SMOKE_LINE_OF_SIGHT_CHUNK_LOADS_PER_SERVER_TICK = 4_096
    /**
     * Bounds for both adaptive thresholds. The degrade threshold uses 1.0..1000.0 directly, while
     * the recover threshold's upper bound is the already-clamped degrade value instead of 1000.0.
     */
    const val MIN_SMOKE_LINE_OF_SIGHT_ADAPTIVE_TICK_MILLIS = 1.0
    const val MAX_SMOKE_LINE_OF_SIGHT_ADAPTIVE_TICK_MILLIS = 1_000.0
    /**
     * 10.0 * 2.0 = 20.0 hearts, the highest entityHitDamageHearts kept; negative damage is raised
     * to 0.0.
     */
    const val MAX_ENTITY_HIT_DAMAGE_HEARTS = 10.0 * 2.0

    /**
     * Immutable settings record whose constructor defaults double as the fallbacks for missing or
     * unparseable file entries and for non-finite doubles in sanitizeForRuntime. Several defaults
     * are products or sums: max distance 6.0 * 16.0 = 96.0, render distance 16 * 2 = 32, ray casts
     * 64 * 4 = 256, degrade 36.0 + 9.0 = 45.0 and recover 36.0 + 4.0 = 40.0, which keeps recover
     * below degrade as sanitizeForRuntime demands.
     */
    data class FlareSettings(
        val reloadDurationTicks: Int = 60,
        val projectileStartOffsetBlocks: Double = 2.5,
        val projectileSpeedBlocksPerTick: Double = 2.0,
        val projectileGravityBlocksPerTickSquared: Double = 0.004,
        val projectileDragMultiplierPerTick: Double = 0.998,
        val projectileMaxDownwardVelocityBlocksPerTick: Double = 1.5,
        val projectileMaxDistanceBlocks: Double = 6.0 * 16.0,
        val projectileLifetimeTicks: Int = 80,
        val maxActiveFlaresPerPlayer: Int = 20,
        val maxActiveFlaresGlobal: Int = 256,
        val smokeCloudSize: Double = 3.0,
        val smokeCloudDecayTicks: Int = 700,
        val smokeCloudIntervalTicks: Int = 2,
        val smokeRenderStyle: FlareSmokeRenderStyle = FlareSmokeRenderStyle.FRIDAYS_VANILLA_PLUS_COLORED_TEXTURES,
        val smokeAlphaMultiplier: Double = 4.0,
        val smokeTranslucentBackdropBoostMultiplier: Double = 2.0,
        val smokeDepthMaskRadiusMultiplier: Double = 0.8,
        val smokeMaxRenderDistanceChunks: Int = 16 * 2,
        val smokeNetworkClientPreferenceFilteringEnabled: Boolean = true,
        val maxSmokePacketsPerServerTick: Int = 2_048,
        val smokeFarLineOfSightCullingEnabled: Boolean = true,
        val smokeFarLineOfSightPreHorizonBlocks: Double = 2.0 * 16.0,
        val smokeFarLineOfSightMinimumRays: Int = 1,
        val smokeFarLineOfSightTargetRays: Int = 3,
        val maxSmokeLineOfSightRayCastsPerServerTick: Int = 64 * 4,
        val smokeFarLineOfSightLoadMissingChunks: Boolean = true,
        val maxSmokeLineOfSightChunkLoadsPerServerTick: Int = 64,
        val smokeFarLineOfSightAdaptiveEnabled: Boolean = true,
        val smokeFarLineOfSightAdaptiveDegradeTickMillis: Double = 36.0 + 9.0,
        val smokeFarLineOfSightAdaptiveRecoverTickMillis: Double = 36.0 + 4.0,
        val entityHitDamageHearts: Double = 0.5,
    )

    /**
     * Top-level wrapper around the flare section; Values() therefore means all-default settings,
     * which readValues and sanitizeForRuntime use as their source of fallbacks.
     */
    data class Values(
        val flares: FlareSettings = FlareSettings(),
    )

    @Volatile
    private var currentValues: Values = Values()

    /**
     * Returns the stored snapshot itself; to change settings, build a copy and pass it to save or
     * applySyncedValues.
     */
    fun values(): Values = currentValues

    /**
     * Same read, sanitize, publish and write sequence as reloadRuntime, without returning the
     * result.
     */
    fun init() {
        // Sanitizing before assignment means currentValues never holds an unclamped value, even
        // briefly.
        currentValues = sanitizeForRuntime(readValues())
        // Runs after publishing, so the in-memory settings are already set before the file is
        // rewritten with clamped numbers and current key names; write problems go to the warn
        // logger supplied in writeValues.
        writeValues(currentValues)
    }

    /**
     * Delegates unchanged to reloadRuntime, so a server start rereads the file from disk instead
     * of reusing what init loaded.
     */
    fun reloadForServerStart(): Values = reloadRuntime()

    /**
     * Rereads the file on each call, so edits made while the game runs take effect here; returns
     * the sanitized snapshot now stored.
     */
    fun reloadRuntime(): Values {
        currentValues = sanitizeForRuntime(readValues())
        writeValues(currentValues)
        return currentValues
    }

    /**
     * Takes caller-supplied settings whole, server-only fields included, then clamps and persists
     * them. The file is not read first, so entries edited by hand since the last load are replaced
     * by what writeValues writes for the values passed in.
     */
    fun save(values: Values): Values {
        currentValues = sanitizeForRuntime(values)
        writeValues(currentValues)
        return currentValues
    }

    /**
     * Applies settings received from elsewhere and does not touch the file. The packet budget and
     * far line-of-sight fields are copied from the current snapshot before sanitizing; since those
     * local values were sanitized already, re-clamping leaves them as they were, and only the
     * remaining fields, booleans and render style included, come from the incoming values.
     */
    fun applySyncedValues(values: Values) {
        currentValues = sanitizeForRuntime(
            values.copy(
                flares = values.flares.preserveServerOnlySettingsFrom(currentValues.flares),
            ),
        )
    }

    // Packet budget and far line-of-sight settings stay local and are not taken from synced values.
    private fun FlareSettings.preserveServerOnlySettingsFrom(serverOnly: FlareSettings): FlareSettings =
        copy(
            maxSmokePacketsPerServerTick = serverOnly.maxSmokePacketsPerServerTick,
            smokeFarLineOfSightCullingEnabled = serverOnly.smokeFarLineOfSightCullingEnabled,
            smokeFarLineOfSightPreHorizonBlocks = serverOnly.smokeFarLineOfSightPreHorizonBlocks,
            smokeFarLineOfSightMinimumRays = serverOnly.smokeFarLineOfSightMinimumRays,
            smokeFarLineOfSightTargetRays = serverOnly.smokeFarLineOfSightTargetRays,
            maxSmokeLineOfSightRayCastsPerServerTick = serverOnly.maxSmokeLineOfSightRayCastsPerServerTick,
            smokeFarLineOfSightLoadMissingChunks = serverOnly.smokeFarLineOfSightLoadMissingChunks,
            maxSmokeLineOfSightChunkLoadsPerServerTick = serverOnly.maxSmokeLineOfSightChunkLoadsPerServerTick,
            smokeFarLineOfSightAdaptiveEnabled = serverOnly.smokeFarLineOfSightAdaptiveEnabled,
            smokeFarLineOfSightAdaptiveDegradeTickMillis = serverOnly.smokeFarLineOfSightAdaptiveDegradeTickMillis,
            smokeFarLineOfSightAdaptiveRecoverTickMillis = serverOnly.smokeFarLineOfSightAdaptiveRecoverTickMillis,
        )

    /**
     * Builds settings from the file's flat key/value map, looking each key up with its "flares."
     * section prefix. A missing key, or a string that does not parse as the field's type, falls
     * back to that field's default, so an empty map yields all defaults. No clamping happens here;
     * both callers pass the result straight to sanitizeForRuntime.
     */
    private fun readValues(): Values {
        // One default instance supplies every fallback below.
        val defaults = Values()
        // Raw strings keyed by section-qualified names; parsing into numbers, booleans and the
        // render style is done in this object.
        val values = OpenFlaresToml.read(configPath())

        // Fields are filled in FlareSettings order. For the flight timeout the current key is
        // tried first, with the legacy key supplying its default: with only
        // projectile_lifetime_ticks = 120 the result is 120; with both keys parseable the current
        // key wins; with neither, 80. The render style is passed to
        // FlareSmokeRenderStyle.fromConfigValue as the raw string or null, and a null result keeps
        // the default style.
        return Values(
            flares = FlareSettings(
                reloadDurationTicks = values.readInt("flares.reload_duration_ticks", defaults.flares.reloadDurationTicks),
                projectileStartOffsetBlocks = values.readDouble(
                    "flares.projectile_start_offset_blocks",
                    defaults.flares.projectileStartOffsetBlocks,
                ),
                projectileSpeedBlocksPerTick = values.readDouble(
                    "flares.projectile_speed_blocks_per_tick",
                    defaults.flares.projectileSpeedBlocksPerTick,
                ),
                projectileGravityBlocksPerTickSquared = values.readDouble(
                    "flares.projectile_gravity_blocks_per_tick_squared",
                    defaults.flares.projectileGravityBlocksPerTickSquared,
                ),
                projectileDragMultiplierPerTick = values.readDouble(
                    "flares.projectile_drag_multiplier_per_tick",
                    defaults.flares.projectileDragMultiplierPerTick,
                ),
                projectileMaxDownwardVelocityBlocksPerTick = values.readDouble(
                    "flares.projectile_max_downward_velocity_blocks_per_tick",
                    defaults.flares.projectileMaxDownwardVelocityBlocksPerTick,
                ),
                projectileMaxDistanceBlocks = values.readDouble(
                    "flares.projectile_max_distance_blocks",
                    defaults.flares.projectileMaxDistanceBlocks,
                ),
                projectileLifetimeTicks = values.readInt(
                    PROJECTILE_FLIGHT_TIMEOUT_CONFIG_KEY,
                    values.readInt(
                        LEGACY_PROJECTILE_LIFETIME_CONFIG_KEY,
                        defaults.flares.projectileLifetimeTicks,
                    ),
                ),
                maxActiveFlaresPerPlayer = values.readInt(
                    "flares.max_active_flares_per_player",
                    defaults.flares.maxActiveFlaresPerPlayer,
                ),
                maxActiveFlaresGlobal = values.readInt(
                    "flares.max_active_flares_global",
                    defaults.flares.maxActiveFlaresGlobal,
                ),
                smokeCloudSize = values.readDouble("flares.smoke_cloud_size", defaults.flares.smokeCloudSize),
                smokeCloudDecayTicks = values.readInt("flares.smoke_cloud_decay_ticks", defaults.flares.smokeCloudDecayTicks),
                smokeCloudIntervalTicks = values.readInt(
                    "flares.smoke_cloud_interval_ticks",
                    defaults.flares.smokeCloudIntervalTicks,
                ),
                smokeRenderStyle = FlareSmokeRenderStyle
                    .fromConfigValue(values["flares.smoke_render_style"])
                    ?: defaults.flares.smokeRenderStyle,
                smokeAlphaMultiplier = values.readDouble(
                    "flares.smoke_alpha_multiplier",
                    defaults.flares.smokeAlphaMultiplier,
                ),
                smokeTranslucentBackdropBoostMultiplier = values.readDouble(
                    "flares.smoke_translucent_backdrop_boost_multiplier",
                    defaults.flares.smokeTranslucentBackdropBoostMultiplier,
                ),
                smokeDepthMaskRadiusMultiplier = values.readDouble(
                    "flares.smoke_depth_mask_radius_multiplier",
                    defaults.flares.smokeDepthMaskRadiusMultiplier,
                ),
                smokeMaxRenderDistanceChunks = values.readInt(
                    "flares.smoke_max_render_distance_chunks",
                    defaults.flares.smokeMaxRenderDistanceChunks,
                ),
                smokeNetworkClientPreferenceFilteringEnabled = values.readBoolean(
                    "flares.smoke_network_client_preference_filtering_enabled",
                    defaults.flares.smokeNetworkClientPreferenceFilteringEnabled,
                ),
                maxSmokePacketsPerServerTick = values.readInt(
                    "flares.max_smoke_packets_per_server_tick",
                    defaults.flares.maxSmokePacketsPerServerTick,
                ),
                smokeFarLineOfSightCullingEnabled = values.readBoolean(
                    "flares.smoke_far_line_of_sight_culling_enabled",
                    defaults.flares.smokeFarLineOfSightCullingEnabled,
                ),
                smokeFarLineOfSightPreHorizonBlocks = values.readDouble(
                    "flares.smoke_far_line_of_sight_pre_horizon_blocks",
                    defaults.flares.smokeFarLineOfSightPreHorizonBlocks,
                ),
                smokeFarLineOfSightMinimumRays = values.readInt(
                    "flares.smoke_far_line_of_sight_minimum_rays",
                    defaults.flares.smokeFarLineOfSightMinimumRays,
                ),
                smokeFarLineOfSightTargetRays = values.readInt(
                    "flares.smoke_far_line_of_sight_target_rays",
                    defaults.flares.smokeFarLineOfSightTargetRays,
                ),
                maxSmokeLineOfSightRayCastsPerServerTick = values.readInt(
                    "flares.max_smoke_line_of_sight_ray_casts_per_server_tick",
                    defaults.flares.maxSmokeLineOfSightRayCastsPerServerTick,
                ),
                smokeFarLineOfSightLoadMissingChunks = values.readBoolean(
                    "flares.smoke_far_line_of_sight_load_missing_chunks",
                    defaults.flares.smokeFarLineOfSightLoadMissingChunks,
                ),
                maxSmokeLineOfSightChunkLoadsPerServerTick = values.readInt(
                    "flares.max_smoke_line_of_sight_chunk_loads_per_server_tick",
                    defaults.flares.maxSmokeLineOfSightChunkLoadsPerServerTick,
                ),
                smokeFarLineOfSightAdaptiveEnabled = values.readBoolean(
                    "flares.smoke_far_line_of_sight_adaptive_enabled",
                    defaults.flares.smokeFarLineOfSightAdaptiveEnabled,
                ),
                smokeFarLineOfSightAdaptiveDegradeTickMillis = values.readDouble(
                    "flares.smoke_far_line_of_sight_adaptive_degrade_tick_millis",
                    defaults.flares.smokeFarLineOfSightAdaptiveDegradeTickMillis,
                ),
                smokeFarLineOfSightAdaptiveRecoverTickMillis = values.readDouble(
                    "flares.smoke_far_line_of_sight_adaptive_recover_tick_millis",
                    defaults.flares.smokeFarLineOfSightAdaptiveRecoverTickMillis,
                ),
                entityHitDamageHearts = values.readDouble(
                    "flares.entity_hit_damage_hearts",
                    defaults.flares.entityHitDamageHearts,
                ),
            ),
        )
    }

    /**
     * Clamps every numeric setting into its allowed range and leaves booleans and the render style
     * as given, since copy keeps fields not listed. Integers are clamped directly; doubles that
     * are NaN or infinite are replaced by their default before clamping. It has no side effects,
     * and applying it to its own output changes nothing, so repeated calls are harmless.
     */
    internal fun sanitizeForRuntime(values: Values): Values {
        val flares = values.flares
        // Fresh defaults supply the replacements for non-finite doubles.
        val defaultFlares = Values().flares
        // The ray pair is resolved before the result is built because the target's lower bound
        // depends on the clamped minimum, which keeps target >= minimum. Example: minimum 0 and
        // target 12 become 1 and 9; minimum 5 and target 3 become 5 and 5.
        val minimumLineOfSightRays = flares.smokeFarLineOfSightMinimumRays.coerceIn(
            MIN_SMOKE_LINE_OF_SIGHT_RAYS,
            MAX_SMOKE_LINE_OF_SIGHT_RAYS,
        )
        // coerceIn throws when its lower bound exceeds its upper one; the clamped minimum is at
        // most 9, so this range is always valid.
        val targetLineOfSightRays = flares.smokeFarLineOfSightTargetRays.coerceIn(
            minimumLineOfSightRays,
            MAX_SMOKE_LINE_OF_SIGHT_RAYS,
        )
        // Degrade threshold first, within 1.0..1000.0; a NaN or infinite value becomes the default
        // 45.0.
        val adaptiveDegradeTickMillis = flares.smokeFarLineOfSightAdaptiveDegradeTickMillis.coerceFiniteIn(
            MIN_SMOKE_LINE_OF_SIGHT_ADAPTIVE_TICK_MILLIS,
            MAX_SMOKE_LINE_OF_SIGHT_ADAPTIVE_TICK_MILLIS,
            defaultFlares.smokeFarLineOfSightAdaptiveDegradeTickMillis,
        )
        // Recover is capped at the clamped degrade value, keeping recover <= degrade. Example:
        // degrade 30.0 and recover 40.0 give recover 30.0; a non-finite recover uses the default
        // 40.0, which is then also cut to 30.0. Degrade is at least 1.0, so this range never
        // inverts.
        val adaptiveRecoverTickMillis = flares.smokeFarLineOfSightAdaptiveRecoverTickMillis.coerceFiniteIn(
            MIN_SMOKE_LINE_OF_SIGHT_ADAPTIVE_TICK_MILLIS,
            adaptiveDegradeTickMillis,
            defaultFlares.smokeFarLineOfSightAdaptiveRecoverTickMillis,
        )

        // Each listed field replaces the input's value. Zero survives for reload duration, the
        // packet, ray-cast and chunk-load budgets and several doubles, while lifetime, both flare
        // caps, cloud timings and render distance must be at least 1. The drag multiplier is kept
        // within 0.0..1.0.
        return Values(
            flares = flares.copy(
                reloadDurationTicks = flares.reloadDurationTicks.coerceInRange(0, MAX_RELOAD_DURATION_TICKS),
                projectileStartOffsetBlocks = flares.projectileStartOffsetBlocks.coerceFiniteIn(
                    0.0,
                    MAX_PROJECTILE_START_OFFSET_BLOCKS,
                    defaultFlares.projectileStartOffsetBlocks,
                ),
                projectileSpeedBlocksPerTick = flares.projectileSpeedBlocksPerTick.coerceFiniteIn(
                    0.0,
                    MAX_PROJECTILE_SPEED_BLOCKS_PER_TICK,
                    defaultFlares.projectileSpeedBlocksPerTick,
                ),
                projectileGravityBlocksPerTickSquared = flares.projectileGravityBlocksPerTickSquared.coerceFiniteIn(
                    0.0,
                    MAX_PROJECTILE_GRAVITY_BLOCKS_PER_TICK_SQUARED,
                    defaultFlares.projectileGravityBlocksPerTickSquared,
                ),
                projectileDragMultiplierPerTick = flares.projectileDragMultiplierPerTick.coerceFiniteIn(
                    0.0,
                    1.0,
                    defaultFlares.projectileDragMultiplierPerTick,
                ),
                projectileMaxDownwardVelocityBlocksPerTick = flares.projectileMaxDownwardVelocityBlocksPerTick
                    .coerceFiniteIn(
                        0.0,
                        MAX_PROJECTILE_DOWNWARD_VELOCITY_BLOCKS_PER_TICK,
                        defaultFlares.projectileMaxDownwardVelocityBlocksPerTick,
                    ),
                projectileMaxDistanceBlocks = flares.projectileMaxDistanceBlocks.coerceFiniteIn(
                    MIN_PROJECTILE_MAX_DISTANCE_BLOCKS,
                    MAX_PROJECTILE_MAX_DISTANCE_BLOCKS,
                    defaultFlares.projectileMaxDistanceBlocks,
                ),
                projectileLifetimeTicks = flares.projectileLifetimeTicks.coerceInRange(
                    MIN_PROJECTILE_LIFETIME_TICKS,
                    MAX_PROJECTILE_LIFETIME_TICKS,
                ),
                maxActiveFlaresPerPlayer = flares.maxActiveFlaresPerPlayer.coerceInRange(
                    1,
                    MAX_ACTIVE_FLARES_PER_PLAYER,
                ),
                maxActiveFlaresGlobal = flares.maxActiveFlaresGlobal.coerceInRange(
                    1,
                    MAX_ACTIVE_FLARES_GLOBAL,
                ),
                smokeCloudSize = flares.smokeCloudSize.coerceFiniteIn(
                    MIN_SMOKE_CLOUD_SIZE,
                    MAX_SMOKE_CLOUD_SIZE,
                    defaultFlares.smokeCloudSize,
                ),
                smokeCloudDecayTicks = flares.smokeCloudDecayTicks.coerceInRange(
                    MIN_SMOKE_CLOUD_DECAY_TICKS,
                    MAX_SMOKE_CLOUD_DECAY_TICKS,
                ),
                smokeCloudIntervalTicks = flares.smokeCloudIntervalTicks.coerceInRange(
                    MIN_SMOKE_CLOUD_INTERVAL_TICKS,
                    MAX_SMOKE_CLOUD_INTERVAL_TICKS,
                ),
                smokeAlphaMultiplier = flares.smokeAlphaMultiplier.coerceFiniteIn(
                    MIN_SMOKE_ALPHA_MULTIPLIER,
                    MAX_SMOKE_ALPHA_MULTIPLIER,
                    defaultFlares.smokeAlphaMultiplier,
                ),
                smokeTranslucentBackdropBoostMultiplier = flares.smokeTranslucentBackdropBoostMultiplier.coerceFiniteIn(
                    0.0,
                    MAX_SMOKE_TRANSLUCENT_BACKDROP_BOOST_MULTIPLIER,
                    defaultFlares.smokeTranslucentBackdropBoostMultiplier,
                ),
                smokeDepthMaskRadiusMultiplier = flares.smokeDepthMaskRadiusMultiplier.coerceFiniteIn(
                    0.0,
                    MAX_SMOKE_DEPTH_MASK_RADIUS_MULTIPLIER,
                    defaultFlares.smokeDepthMaskRadiusMultiplier,
                ),
                smokeMaxRenderDistanceChunks = flares.smokeMaxRenderDistanceChunks.coerceInRange(
                    MIN_SMOKE_RENDER_DISTANCE_CHUNKS,
                    MAX_SMOKE_RENDER_DISTANCE_CHUNKS,
                ),
                maxSmokePacketsPerServerTick = flares.maxSmokePacketsPerServerTick.coerceInRange(
                    0,
                    MAX_SMOKE_PACKETS_PER_SERVER_TICK,
                ),
                smokeFarLineOfSightPreHorizonBlocks = flares.smokeFarLineOfSightPreHorizonBlocks.coerceFiniteIn(
                    0.0,
                    MAX_SMOKE_LINE_OF_SIGHT_PRE_HORIZON_BLOCKS,
                    defaultFlares.smokeFarLineOfSightPreHorizonBlocks,
                ),
                smokeFarLineOfSightMinimumRays = minimumLineOfSightRays,
                smokeFarLineOfSightTargetRays = targetLineOfSightRays,
                maxSmokeLineOfSightRayCastsPerServerTick = flares.maxSmokeLineOfSightRayCastsPerServerTick
                    .coerceInRange(0, MAX_SMOKE_LINE_OF_SIGHT_RAY_CASTS_PER_SERVER_TICK),
                maxSmokeLineOfSightChunkLoadsPerServerTick = flares.maxSmokeLineOfSightChunkLoadsPerServerTick
                    .coerceInRange(0, MAX_SMOKE_LINE_OF_SIGHT_CHUNK_LOADS_PER_SERVER_TICK),
                smokeFarLineOfSightAdaptiveDegradeTickMillis = adaptiveDegradeTickMillis,
                smokeFarLineOfSightAdaptiveRecoverTickMillis = adaptiveRecoverTickMillis,
                entityHitDamageHearts = flares.entityHitDamageHearts.coerceFiniteIn(
                    0.0,
                    MAX_ENTITY_HIT_DAMAGE_HEARTS,
                    defaultFlares.entityHitDamageHearts,
                ),
            ),
        )
    }

    /**
     * Serializes the snapshot into the "flares" section under bare key names, with a header,
     * per-key comment lines, blank-line markers and the deprecated legacy name, and sends
     * OpenFlaresToml errors to the mod logger at warn level. Every FlareSettings field appears
     * once, in declaration order, with the render style as its configValue string. A new field
     * needs an entry here, in readValues, and in sanitizeForRuntime if it has a range.
     */
    private fun writeValues(values: Values) {
        val flares = values.flares
        OpenFlaresToml.write(
            path = configPath(),
            header = "OpenFlares server config",
            sections = listOf(
                OpenFlaresToml.Section(
                    name = "flares",
                    introComment = listOf(
                        "Server-authoritative flare gun, projectile, smoke, network, and hit settings.",
                        "Out-of-range values are clamped when this file is loaded or synced.",
                    ),
                    values = listOf(
                        "reload_duration_ticks" to flares.reloadDurationTicks,
                        "projectile_start_offset_blocks" to flares.projectileStartOffsetBlocks,
                        "projectile_speed_blocks_per_tick" to flares.projectileSpeedBlocksPerTick,
                        "projectile_gravity_blocks_per_tick_squared" to flares.projectileGravityBlocksPerTickSquared,
                        "projectile_drag_multiplier_per_tick" to flares.projectileDragMultiplierPerTick,
                        "projectile_max_downward_velocity_blocks_per_tick" to
                            flares.projectileMaxDownwardVelocityBlocksPerTick,
                        "projectile_max_distance_blocks" to flares.projectileMaxDistanceBlocks,
                        PROJECTILE_FLIGHT_TIMEOUT_KEY to flares.projectileLifetimeTicks,
                        "max_active_flares_per_player" to flares.maxActiveFlaresPerPlayer,
                        "max_active_flares_global" to flares.maxActiveFlaresGlobal,
                        "smoke_cloud_size" to flares.smokeCloudSize,
                        "smoke_cloud_decay_ticks" to flares.smokeCloudDecayTicks,
                        "smoke_cloud_interval_ticks" to flares.smokeCloudIntervalTicks,
                        "smoke_render_style" to flares.smokeRenderStyle.configValue,
                        "smoke_alpha_multiplier" to flares.smokeAlphaMultiplier,
                        "smoke_translucent_backdrop_boost_multiplier" to flares.smokeTranslucentBackdropBoostMultiplier,
                        "smoke_depth_mask_radius_multiplier" to flares.smokeDepthMaskRadiusMultiplier,
                        "smoke_max_render_distance_chunks" to flares.smokeMaxRenderDistanceChunks,
                        "smoke_network_client_preference_filtering_enabled" to
                            flares.smokeNetworkClientPreferenceFilteringEnabled,
                        "max_smoke_packets_per_server_tick" to flares.maxSmokePacketsPerServerTick,
                        "smoke_far_line_of_sight_culling_enabled" to
                            flares.smokeFarLineOfSightCullingEnabled,
                        "smoke_far_line_of_sight_pre_horizon_blocks" to
                            flares.smokeFarLineOfSightPreHorizonBlocks,
                        "smoke_far_line_of_sight_minimum_rays" to
                            flares.smokeFarLineOfSightMinimumRays,
                        "smoke_far_line_of_sight_target_rays" to
                            flares.smokeFarLineOfSightTargetRays,
                        "max_smoke_line_of_sight_ray_casts_per_server_tick" to
                            flares.maxSmokeLineOfSightRayCastsPerServerTick,
                        "smoke_far_line_of_sight_load_missing_chunks" to
                            flares.smokeFarLineOfSightLoadMissingChunks,
                        "max_smoke_line_of_sight_chunk_loads_per_server_tick" to
                            flares.maxSmokeLineOfSightChunkLoadsPerServerTick,
                        "smoke_far_line_of_sight_adaptive_enabled" to
                            flares.smokeFarLineOfSightAdaptiveEnabled,
                        "smoke_far_line_of_sight_adaptive_degrade_tick_millis" to
                            flares.smokeFarLineOfSightAdaptiveDegradeTickMillis,
                        "smoke_far_line_of_sight_adaptive_recover_tick_millis" to
                            flares.smokeFarLineOfSightAdaptiveRecoverTickMillis,
                        "entity_hit_damage_hearts" to flares.entityHitDamageHearts,
                    ),
                    valueComments = mapOf(
                        "reload_duration_ticks" to listOf("Reload timing", "Duration of a flare gun reload, in game ticks."),
                        "projectile_start_offset_blocks" to listOf("Projectile physics", "Spawn offset in front of the player, in blocks."),
                        "projectile_speed_blocks_per_tick" to listOf("Initial projectile speed, in blocks per tick."),
                        "projectile_gravity_blocks_per_tick_squared" to listOf("Downward acceleration applied each tick."),
                        "projectile_drag_multiplier_per_tick" to listOf("Velocity retained each tick after drag."),
                        "projectile_max_downward_velocity_blocks_per_tick" to listOf("Downward velocity cap."),
                        "projectile_max_distance_blocks" to listOf("Maximum travel distance before the flare despawns."),
                        PROJECTILE_FLIGHT_TIMEOUT_KEY to listOf(
                            "Maximum simulated flight time before the server stops the moving flare projectile, in ticks.",
                            "Already-spawned smoke remains visible until smoke_cloud_decay_ticks expires.",
                        ),
                        "max_active_flares_per_player" to listOf("Runtime flare limits", "Maximum active fired flares allowed per player."),
                        "max_active_flares_global" to listOf("Maximum active fired flares allowed on the server."),
                        "smoke_cloud_size" to listOf("Smoke cloud generation", "Base smoke cloud size sent to clients."),
                        "smoke_cloud_decay_ticks" to listOf(
                            "Visible smoke cloud lifetime on clients, in ticks.",
                            "This controls how long smoke remains after projectile flight ends.",
                        ),
                        "smoke_cloud_interval_ticks" to listOf("Ticks between smoke cloud emissions while a flare is active."),
                        "smoke_render_style" to listOf(
                            "Smoke renderer. Options: open_flares_particles, open_flares_particles_spherical_bumpy, open_flares_billboards, minecraft_smoke_textures, fridays_vanilla_plus_textures, fridays_vanilla_plus_colored_textures.",
                        ),
                        "smoke_alpha_multiplier" to listOf("Smoke rendering and networking", "World smoke opacity multiplier."),
                        "smoke_translucent_backdrop_boost_multiplier" to listOf("Extra smoke visibility pass strength after translucent geometry."),
                        "smoke_depth_mask_radius_multiplier" to listOf("Depth mask size for sky/cloud sorting."),
                        "smoke_max_render_distance_chunks" to listOf("Maximum server send/render distance for smoke, in chunks."),
                        "smoke_network_client_preference_filtering_enabled" to listOf(
                            "When enabled, skip smoke packets outside each client's synced smoke distance.",
                        ),
                        "max_smoke_packets_per_server_tick" to listOf(
                            "Global smoke packet budget per server tick. 0 disables smoke packet sending.",
                        ),
                        "smoke_far_line_of_sight_culling_enabled" to listOf(
                            "Far smoke line-of-sight culling",
                            "When enabled, smoke is sent only when the center ray and a majority of",
                            "sampled rays from the player to the smoke clear block collision shapes.",
                        ),
                        "smoke_far_line_of_sight_pre_horizon_blocks" to listOf(
                            "Starts far-smoke line-of-sight checks this many blocks before the vanilla view horizon.",
                            "This lets opaque terrain hide far smoke before the terrain begins to fade out.",
                        ),
                        "smoke_far_line_of_sight_minimum_rays" to listOf(
                            "Minimum rays per far smoke visibility check, including adaptive fallback.",
                        ),
                        "smoke_far_line_of_sight_target_rays" to listOf(
                            "Preferred rays per far smoke visibility check when the server is not under strain.",
                        ),
                        "max_smoke_line_of_sight_ray_casts_per_server_tick" to listOf(
                            "Global ray-cast budget per server tick. If exhausted, visibility is treated as unknown and smoke is sent.",
                        ),
                        "smoke_far_line_of_sight_load_missing_chunks" to listOf(
                            "When enabled, line-of-sight rays may synchronously load missing chunks along their path.",
                            "This improves occlusion accuracy outside player view distance but can cost server time.",
                        ),
                        "max_smoke_line_of_sight_chunk_loads_per_server_tick" to listOf(
                            "Global missing-chunk load budget for far-smoke occlusion per server tick.",
                            "If exhausted, visibility is treated as unknown and smoke is sent.",
                        ),
                        "smoke_far_line_of_sight_adaptive_enabled" to listOf(
                            "When enabled, the server uses minimum rays while average tick time is above the degrade threshold.",
                        ),
                        "smoke_far_line_of_sight_adaptive_degrade_tick_millis" to listOf(
                            "Average server tick time at or above which line-of-sight detail falls back to minimum rays.",
                        ),
                        "smoke_far_line_of_sight_adaptive_recover_tick_millis" to listOf(
                            "Average server tick time at or below which line-of-sight detail returns to target rays.",
                        ),
                        "entity_hit_damage_hearts" to listOf("Impact damage", "Damage dealt on entity impact, in hearts."),
                    ),
                    blankLineBeforeKeys = setOf(
                        "projectile_start_offset_blocks",
                        "max_active_flares_per_player",
                        "smoke_cloud_size",
                        "smoke_alpha_multiplier",
                        "smoke_far_line_of_sight_culling_enabled",
                        "entity_hit_damage_hearts",
                    ),
                    deprecatedKeys = setOf(
                        LEGACY_PROJECTILE_LIFETIME_KEY,
                    ),
                ),
            ),
            logError = OpenFlares.LOGGER::warn,
        )
    }

    /**
     * Resolved on every call rather than cached, so reads and writes use the loader's config
     * directory as reported at that moment.
     */
    private fun configPath(): Path = configDirectory().resolve(CONFIG_FILE_NAME)

    private fun configDirectory(): Path = FabricLoader.getInstance().configDir

    /**
     * Parses with toIntOrNull, which returns null for decimals such as "60.0", for numbers outside
     * the Int range and for text with surrounding spaces, so each of those falls back to the
     * default.
     */
    private fun Map<String, String>.readInt(
        key: String,
        default: Int,
    ): Int = this[key]?.toIntOrNull() ?: default

    private fun Map<String, String>.readDouble(
        key: String,
        default: Double,
    ): Double = this[key]?.toDoubleOrNull() ?: default

    /**
     * Thin wrapper over coerceIn; it throws IllegalArgumentException when the minimum exceeds the
     * maximum, which every call site here avoids by passing its bounds in ascending order.
     */
    private fun Int.coerceInRange(
        minimumValue: Int,
        maximumValue: Int,
    ): Int = coerceIn(minimumValue, maximumValue)

    // Non-finite values (NaN, infinities) fall back to the clamped default.
    private fun Double.coerceFiniteIn(
        minimumValue: Double,
        maximumValue: Double,
        default: Double,
    ): Double =
        if (abs(this) <= Double.MAX_VALUE) {
            // Finite values are only clamped: a speed of 20.0 becomes 16.0 and a negative offset
            // becomes 0.0. The abs test is false for NaN as well as both infinities, since any
            // comparison with NaN fails.
            coerceIn(minimumValue, maximumValue)
        } else {
            // The default is clamped too, so it still respects a bound that depends on another
            // setting, as with the recover threshold capped by the degrade value.
            default.coerceIn(minimumValue, maximumValue)
        }

    /**
     * Trims and lowercases before matching, so " TRUE " reads as true; any other text, such as
     * "yes" or "1", and a missing key keep the default.
     */
    private fun Map<String, String>.readBoolean(
        key: String,
        default: Boolean,
    ): Boolean =
        when (this[key]?.trim()?.lowercase()) {
            "true" -> true
            "false" -> false
            else -> default
        }
}
