package evrelia.mods.openflares.client.flare.smoke

import com.mojang.blaze3d.vertex.VertexConsumer
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.FarSmokeLodQuality
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.FarSmokeRenderMode
import evrelia.mods.openflares.domain.flare.FlareColor
import org.joml.Matrix4f
import org.joml.Vector3fc

internal const val MAX_CLIENT_SMOKE_CLOUDS = 4_096
internal const val MIN_VISIBLE_SIZE = 0.05

internal const val MIN_OVERLAY_PIXEL_SIZE = 3.0
internal const val MAX_OVERLAY_PIXEL_SIZE = 84.0

/**
 * Projected puffs stay this margin inside vanilla's render distance, but the
 * safe distance never drops below the minimum.
 */
internal const val MIN_PROJECTION_SAFE_DISTANCE_BLOCKS = 12.0
internal const val PROJECTION_SAFE_DISTANCE_MARGIN_BLOCKS = 8.0

/**
 * Distance before vanilla's render edge where projected puffs start handing
 * off to far smoke, and the width of that handoff fade.
 */
internal const val FAR_SMOKE_HANDOFF_PREROLL_BLOCKS = 24.0
internal const val FAR_SMOKE_HANDOFF_FADE_BLOCKS = 16.0

internal const val FAR_SMOKE_HANDOFF_PREROLL_BLOCKS_26_2 = 48.0
internal const val FAR_SMOKE_HANDOFF_FADE_BLOCKS_26_2 = 24.0

/**
 * New puffs bloom to full size over this many ticks, capped at a fraction of
 * their lifetime.
 */
internal const val SMOKE_BLOOM_TICKS = 8.0
internal const val SMOKE_BLOOM_MAX_LIFETIME_FRACTION = 0.35

/**
 * Size scale of a puff at the start of its bloom.
 */
internal const val SMOKE_BLOOM_START_SCALE = 0.22

/**
 * Width of the fade at the edge of the render distance, capped at a fraction
 * of that distance.
 */
internal const val SMOKE_RENDER_EDGE_FADE_BLOCKS = 24.0
internal const val SMOKE_RENDER_EDGE_FADE_MAX_DISTANCE_FRACTION = 0.35

internal const val MAX_ALPHA = 255
internal const val NO_OVERLAY = 0
internal const val FULL_BRIGHT = 15_728_880

private const val DEPTH_MASK_SEGMENTS = 12
private val PURE_BLACK_SMOKE_RGB = SmokeRgb(0, 0, 0)
private val STABLE_SMOKE_NORMAL = Vec3(0.0, 1.0, 0.0)

internal fun primarySmokeRgb(color: FlareColor): SmokeRgb =
    SmokeRgb(color.smokeRed, color.smokeGreen, color.smokeBlue)

internal fun accentSmokeRgb(color: FlareColor): SmokeRgb =
    SmokeRgb(color.smokeAccentRed, color.smokeAccentGreen, color.smokeAccentBlue)

internal fun highlightSmokeRgb(color: FlareColor): SmokeRgb =
    SmokeRgb(color.smokeHighlightRed, color.smokeHighlightGreen, color.smokeHighlightBlue)

/**
 * Fixed smoke color per flare color; black resolves to pure black.
 */
internal fun FlareColor.stableSmokeRgb(): SmokeRgb =
    when (this) {
        FlareColor.YELLOW -> SmokeRgb(255, 232, 0)
        FlareColor.GREEN -> SmokeRgb(0, 224, 0)
        FlareColor.RED -> SmokeRgb(255, 0, 0)
        FlareColor.BLACK -> PURE_BLACK_SMOKE_RGB
        FlareColor.PURPLE -> SmokeRgb(170, 0, 255)
        FlareColor.BLUE -> SmokeRgb(0, 72, 255)
    }

internal fun stableFlareSmokeColorsEnabled(): Boolean =
    OpenFlaresClientConfig.values().presentation.flareSmokeStableColorsEnabled

internal fun presentedSmokeRgb(
    flareColor: FlareColor,
    requestedColor: SmokeRgb,
): SmokeRgb = when {
    // Black takes precedence over both the stable palette and the requested color.
    flareColor == FlareColor.BLACK -> PURE_BLACK_SMOKE_RGB
    stableFlareSmokeColorsEnabled() -> flareColor.stableSmokeRgb()
    else -> requestedColor
}

private fun SmokeRgb.isPureBlack(): Boolean =
    red == 0 && green == 0 && blue == 0

internal val DEFAULT_LOD_SETTINGS = FarSmokeLodSettings(1, 1.00, 1.00)

internal fun configuredRenderDistanceBlocks(): Double {
    val flareConfig = OpenFlaresClientConfig.values().flares
    // With far smoke disabled, the client range follows vanilla's render distance. Otherwise it
    // follows the configured far-smoke chunks. A value of 0 yields 0 blocks.
    val clientMinimumChunks = if (flareConfig.farSmokeRenderMode == FarSmokeRenderMode.DISABLED) {
        Minecraft.getInstance().options.effectiveRenderDistance.coerceAtLeast(0)
    } else {
        flareConfig.farSmokeRenderDistanceChunks.coerceAtLeast(0)
    }
    // The server cap is at least 1 chunk, so it can never reduce the range below 16 blocks by
    // itself.
    val serverMaximumChunks = OpenFlaresConfig.values().flares
        .smokeMaxRenderDistanceChunks
        .coerceAtLeast(1)

    // The client range is capped by the server's maximum smoke render distance.
    val effectiveChunks = clientMinimumChunks.coerceAtMost(serverMaximumChunks)

    return effectiveChunks * 16.0
}

internal fun farSmokeRenderMode(): FarSmokeRenderMode =
    OpenFlaresClientConfig.values().flares.farSmokeRenderMode

/**
 * Fog is bypassed only when far smoke actually reaches past the area vanilla draws.
 */
internal fun smokeShouldIgnoreVanillaFog(minecraft: Minecraft): Boolean =
    farSmokeRenderMode() != FarSmokeRenderMode.DISABLED &&
        configuredRenderDistanceBlocks() > vanillaRenderDistanceBlocks(minecraft)

internal fun farSmokeLodSettings(): FarSmokeLodSettings =
    when (OpenFlaresClientConfig.values().flares.farSmokeLodQuality) {
        FarSmokeLodQuality.LOW -> FarSmokeLodSettings(6, 2.15, 0.72)
        FarSmokeLodQuality.MEDIUM -> FarSmokeLodSettings(4, 1.70, 0.82)
        FarSmokeLodQuality.HIGH -> FarSmokeLodSettings(2, 1.30, 0.92)
        FarSmokeLodQuality.FULL -> DEFAULT_LOD_SETTINGS
    }

internal fun configuredSmokeAlphaMultiplier(): Double =
    OpenFlaresConfig.values().flares
        .smokeAlphaMultiplier
        .coerceIn(0.1, 4.0)

internal fun configuredSmokeTranslucentBackdropBoostMultiplier(): Double =
    OpenFlaresConfig.values().flares
        .smokeTranslucentBackdropBoostMultiplier
        .coerceIn(0.0, 3.0)

internal fun configuredSmokeDepthMaskRadiusMultiplier(): Double =
    OpenFlaresConfig.values().flares
        .smokeDepthMaskRadiusMultiplier
        .coerceIn(0.0, 1.0)

internal fun vanillaRenderDistanceBlocks(minecraft: Minecraft): Double =
    minecraft.options.effectiveRenderDistance.coerceAtLeast(1) * 16.0

/**
 * Clamps the alpha; with smoke transparency disabled every visible puff is
 * fully opaque.
 */
internal fun presentedWorldSmokeAlpha(alpha: Int): Int {
    // Zero alpha stays zero even with transparency disabled, so invisible puffs are never forced
    // opaque.
    val clamped = alpha.coerceIn(0, MAX_ALPHA)
    if (clamped <= 0) return 0
    return if (OpenFlaresClientConfig.values().presentation.flareSmokeTransparencyEnabled) {
        clamped
    } else {
        MAX_ALPHA
    }
}

/**
 * At 12 chunks the safe distance is 184 blocks. At 1 chunk, 16 − 8 = 8 would fall below the floor,
 * so 12 is used.
 */
internal fun projectionSafeDistanceBlocks(minecraft: Minecraft): Double =
    maxOf(
        MIN_PROJECTION_SAFE_DISTANCE_BLOCKS,
        vanillaRenderDistanceBlocks(minecraft) -
            PROJECTION_SAFE_DISTANCE_MARGIN_BLOCKS,
    )

/**
 * At 12 chunks (192 blocks), far smoke starts handing off at 144 blocks and reaches full strength
 * at 168.
 */
internal fun farSmokeStartDistanceBlocks(minecraft: Minecraft): Double =
    maxOf(
        MIN_PROJECTION_SAFE_DISTANCE_BLOCKS,
        vanillaRenderDistanceBlocks(minecraft) -
            farSmokeHandoffPrerollBlocks(),
    )

internal fun farSmokeFullDistanceBlocks(minecraft: Minecraft): Double =
    farSmokeStartDistanceBlocks(minecraft) + farSmokeHandoffFadeBlocks()

private fun farSmokeHandoffPrerollBlocks(): Double =
    FAR_SMOKE_HANDOFF_PREROLL_BLOCKS_26_2

private fun farSmokeHandoffFadeBlocks(): Double =
    FAR_SMOKE_HANDOFF_FADE_BLOCKS_26_2

/**
 * Horizontal distance measured the way vanilla's square chunk render boundary
 * is: the larger of the X and Z offsets rather than the Euclidean distance.
 */
internal fun SmokeCloud.vanillaChunkHandoffDistanceTo(cameraPosition: Vec3): Double =
    maxOf(
        abs(x - cameraPosition.x),
        abs(z - cameraPosition.z),
    )

internal fun verticalFovDegrees(minecraft: Minecraft): Double =
    minecraft.options.fov().get().toDouble().coerceIn(30.0, 110.0)

internal fun cameraPosition(camera: Camera): Vec3 = camera.position()
internal fun cameraForward(camera: Camera): Vector3fc = camera.forwardVector()
internal fun cameraLeft(camera: Camera): Vector3fc = camera.leftVector()
internal fun cameraUp(camera: Camera): Vector3fc = camera.upVector()

/**
 * Frame partial tick used to animate smoke between game ticks; zero while the
 * game is paused.
 */
internal fun currentSmokePartialTick(minecraft: Minecraft): Double =
    if (minecraft.isPaused) 0.0
    else minecraft.deltaTracker.getGameTimeDeltaPartialTick(false).toDouble().coerceIn(0.0, 1.0)

/**
 * A cloud with zero decay ticks is already expired on creation.
 */
internal fun SmokeCloud.isExpired(currentGameTime: Long): Boolean =
    currentGameTime - createdAtGameTime >= decayTicks

/**
 * Continuous visual progress from the whole game-tick age plus the frame
 * partial tick.
 */
internal fun SmokeCloud.visualProgress(
    currentGameTime: Long,
    partialTick: Double,
): SmokeVisualProgress {
    val lifetime = decayTicks.toDouble()
    // A creation time later than the current time counts as an age of zero.
    val elapsedTicks = (currentGameTime - createdAtGameTime)
        .coerceAtLeast(0L)
        .toDouble()
    // The coerceAtMost cap keeps age at 0 or above once the partial tick would carry the puff past
    // expiry.
    val interpolatedElapsed = (elapsedTicks + partialTick.coerceIn(0.0, 1.0))
        .coerceAtMost(lifetime)
    val age = 1.0 - interpolatedElapsed / lifetime

    // The bloom is capped by lifetime: 20 decay ticks give 7 bloom ticks, and 100 give 8. The
    // floor of 1 keeps the divisor nonzero for very short lifetimes.
    val bloomTicks = SMOKE_BLOOM_TICKS
        .coerceAtMost(lifetime * SMOKE_BLOOM_MAX_LIFETIME_FRACTION)
        .coerceAtLeast(1.0)
    val bloom = smoothStep((interpolatedElapsed / bloomTicks).coerceIn(0.0, 1.0))

    // The lifecycle scale shrinks the puff to 65% by expiry; the birth scale
    // grows it from the bloom start scale to full size.
    val lifecycleScale = 0.65 + 0.35 * age.coerceIn(0.0, 1.0)
    val birthScale = SMOKE_BLOOM_START_SCALE +
        (1.0 - SMOKE_BLOOM_START_SCALE) * bloom

    return SmokeVisualProgress(
        age,
        bloom,
        lifecycleScale * birthScale,
    )
}

internal fun smoothStep(value: Double): Double {
    val clamped = value.coerceIn(0.0, 1.0)
    // This is 3x² − 2x³. For example, 0.25 maps to 0.15625, and 0.5 maps to 0.5.
    return clamped * clamped * (3.0 - 2.0 * clamped)
}

/**
 * Fades a puff out as it approaches the render distance; zero at and beyond
 * the edge.
 */
internal fun renderDistanceEdgeFade(
    distance: Double,
    renderDistanceBlocks: Double,
): Double {
    // At 48 blocks of render distance the fade is 16.8 blocks wide. At 160 or more blocks it is
    // the full 24.
    val fadeBlocks = SMOKE_RENDER_EDGE_FADE_BLOCKS
        .coerceAtMost(renderDistanceBlocks * SMOKE_RENDER_EDGE_FADE_MAX_DISTANCE_FRACTION)
        .coerceAtLeast(1.0)
    val remaining = renderDistanceBlocks - distance
    return smoothStep((remaining / fadeBlocks).coerceIn(0.0, 1.0))
}

/**
 * Rises from 0 at the far-smoke start distance to 1 across the handoff fade
 * band; 0 when there is no room between the start distance and the render
 * distance.
 */
internal fun farSmokeHandoffFade(
    distance: Double,
    farSmokeStartDistanceBlocks: Double,
    renderDistanceBlocks: Double,
): Double {
    // With a 144-block start and 192-block render distance, the fade is 24 blocks wide. It reaches
    // 0.5 at 156 blocks.
    val availableFade = renderDistanceBlocks - farSmokeStartDistanceBlocks
    if (availableFade <= 0.0) return 0.0
    val fadeBlocks = farSmokeHandoffFadeBlocks().coerceAtMost(availableFade).coerceAtLeast(1.0)
    return smoothStep(((distance - farSmokeStartDistanceBlocks) / fadeBlocks).coerceIn(0.0, 1.0))
}

internal fun normalizeOrFallback(vector: Vec3, fallback: Vec3): Vec3 {
    val lengthSquared = vector.lengthSqr()
    // A squared length of 1e-12 corresponds to a length of 1e-6. Shorter vectors are too unstable
    // to normalize, so the fallback is used.
    return if (lengthSquared <= 1e-12) fallback else vector.scale(1.0 / sqrt(lengthSquared))
}

/**
 * Per-puff orthonormal basis with a deterministic yaw and slight tilt derived
 * from the cloud id, independent of the camera.
 */
internal fun SmokeCloud.stableBasis(): SmokeBasis {
    // Index 0 and index 1 draw the yaw and the tilt as independent values from the same id.
    val yaw = deterministicUnit(id) * PI * 2.0
    // The tilt lies in [-0.21, 0.21), so the puff's x axis leans only slightly out of the
    // horizontal plane.
    val tilt = (deterministicUnit(id, 1) - 0.5) * 0.42
    val x = normalizeOrFallback(
        Vec3(cos(yaw), tilt, sin(yaw)),
        Vec3(1.0, 0.0, 0.0),
    )
    // Start from a roughly upward vector, then rebuild the frame with two cross products. This
    // makes x, y and z exactly orthogonal even though this first y only approximates that.
    val y = normalizeOrFallback(
        Vec3(-x.y, 1.0, -x.y * 0.35),
        Vec3(0.0, 1.0, 0.0),
    )
    val z = normalizeOrFallback(x.cross(y), Vec3(0.0, 0.0, 1.0))
    val correctedY = normalizeOrFallback(z.cross(x), Vec3(0.0, 1.0, 0.0))
    return SmokeBasis(x, correctedY, z)
}

/**
 * Deterministic value in [-1, 1) for the given seed, index and salt.
 */
internal fun deterministicCenteredUnit(seed: Long, index: Int, salt: Int): Double =
    deterministicUnit(seed, index, salt) * 2.0 - 1.0

/**
 * Emits a depth-mask disc at the puff's center, scaled by the configured
 * radius multiplier, as a fan of degenerate quads.
 */
internal fun emitDepthMaskDisc(
    consumer: VertexConsumer,
    pose: Matrix4f,
    cameraPosition: Vec3,
    center: Vec3,
    right: Vec3,
    up: Vec3,
    halfSize: Double,
) {
    val radius = halfSize * configuredSmokeDepthMaskRadiusMultiplier()
    // A radius multiplier of 0 disables the mask entirely, and no vertices are emitted.
    if (radius <= 0.0) return
    // Each segment emits four vertices (center, edge0, edge1, edge1), so the repeated last vertex
    // makes each quad a triangle. Twelve segments give 48 vertices, and segment 11 reaches angle
    // 2π, which closes the fan.
    repeat(DEPTH_MASK_SEGMENTS) { segment ->
        val edge0 = pointOnDisc(center, right, up, radius, segment)
        val edge1 = pointOnDisc(center, right, up, radius, segment + 1)
        emitDepthMaskVertex(consumer, pose, center.subtract(cameraPosition))
        emitDepthMaskVertex(consumer, pose, edge0.subtract(cameraPosition))
        emitDepthMaskVertex(consumer, pose, edge1.subtract(cameraPosition))
        emitDepthMaskVertex(consumer, pose, edge1.subtract(cameraPosition))
    }
}

private fun pointOnDisc(
    center: Vec3,
    right: Vec3,
    up: Vec3,
    radius: Double,
    segment: Int,
): Vec3 {
    val angle = PI * 2.0 * (segment.toDouble() / DEPTH_MASK_SEGMENTS)
    return center
        .add(right.scale(cos(angle) * radius))
        .add(up.scale(sin(angle) * radius))
}

private fun emitDepthMaskVertex(
    consumer: VertexConsumer,
    pose: Matrix4f,
    relativePosition: Vec3,
) {
    consumer.addVertex(
        pose,
        relativePosition.x.toFloat(),
        relativePosition.y.toFloat(),
        relativePosition.z.toFloat(),
    )
}

internal fun emitSmokeTexturedVertex(
    consumer: VertexConsumer,
    pose: Matrix4f,
    relativePosition: Vec3,
    u: Float,
    v: Float,
    normal: Vec3,
    color: SmokeRgb,
    alpha: Int,
) {
    val vertex = consumer.addVertex(
        pose,
        relativePosition.x.toFloat(),
        relativePosition.y.toFloat(),
        relativePosition.z.toFloat(),
    )
    // Stable palettes and pure black use a fixed upward normal instead of the
    // puff's own normal.
    val presentedNormal = if (stableFlareSmokeColorsEnabled() || color.isPureBlack()) {
        STABLE_SMOKE_NORMAL
    } else {
        normal
    }
    vertex
        .setColor(color.red, color.green, color.blue, presentedWorldSmokeAlpha(alpha))
        .setUv(u, v)
        .setOverlay(NO_OVERLAY)
        .setLight(FULL_BRIGHT)
        .setNormal(
            presentedNormal.x.toFloat(),
            presentedNormal.y.toFloat(),
            presentedNormal.z.toFloat(),
        )
}

/**
 * Hashes seed, index and salt to a deterministic value in [0, 1).
 */
internal fun deterministicUnit(seed: Long, index: Int = 0, salt: Int = 0): Double {
    // The 64-bit multiplications wrap silently on overflow. The xor-shift and multiply rounds then
    // spread every input bit across the whole word, so nearby seeds, indices and salts give
    // unrelated results.
    var value = seed * 1_103_515_245L +
        index * 2_147_483_647L +
        salt * 1_000_000_007L
    value = value xor (value ushr 30)
    value *= 5_847_584_765_409L
    value = value xor (value ushr 27)
    value *= 7_046_029_254_389L
    value = value xor (value ushr 31)
    // Only the top 53 bits are kept, which a double holds exactly. Dividing by 2^53 therefore
    // gives a value in [0, 1) that never reaches 1.0.
    return ((value ushr 11) and ((1L shl 53) - 1L)).toDouble() /
        (1L shl 53).toDouble()
}

internal fun dot(vector: Vec3, basis: Vector3fc): Double =
    vector.x * basis.x() + vector.y * basis.y() + vector.z * basis.z()

/**
 * Each channel is clamped before packing. For example, argb(128, 255, 0, 0) is 0x80FF0000, which
 * is negative as an Int.
 */
internal fun argb(alpha: Int, red: Int, green: Int, blue: Int): Int =
    ((alpha.coerceIn(0, 255) and 0xff) shl 24) or
        ((red.coerceIn(0, 255) and 0xff) shl 16) or
        ((green.coerceIn(0, 255) and 0xff) shl 8) or
        (blue.coerceIn(0, 255) and 0xff)

internal fun drawEllipse(
    fill: (left: Int, top: Int, right: Int, bottom: Int, color: Int) -> Unit,
    centerX: Int,
    centerY: Int,
    radiusX: Int,
    radiusY: Int,
    color: Int,
) {
    // The unsigned shift reads alpha correctly even when it is 128 or more and the packed Int is
    // negative. Fully transparent colors draw nothing.
    if (color ushr 24 == 0 || radiusX <= 0 || radiusY <= 0) return
    // Tall ellipses sample every second row, and each fill is stride rows high, so no gaps appear.
    // For example, radiusY 20 needs 21 fills instead of 41.
    val stride = if (radiusY > 14) 2 else 1
    var y = -radiusY
    while (y <= radiusY) {
        val normalizedY = y.toDouble() / radiusY
        // The half-width at row y is radiusX·sqrt(1 − (y/radiusY)²). For radiusX 10 at y =
        // radiusY/2 this gives 8.66, which rounds to 9. The max keeps rounding error from
        // producing a square root of a negative number.
        val span = (radiusX * sqrt(max(0.0, 1.0 - normalizedY * normalizedY))).roundToInt()
        if (span > 0) {
            val top = centerY + y
            fill(centerX - span, top, centerX + span, top + stride, color)
        }
        y += stride
    }
}

/**
 * This is the squared distance, so callers must compare it against squared thresholds.
 */
internal fun SmokeCloud.distanceToSqr(position: Vec3): Double {
    val dx = x - position.x
    val dy = y - position.y
    val dz = z - position.z
    return dx * dx + dy * dy + dz * dz
}
