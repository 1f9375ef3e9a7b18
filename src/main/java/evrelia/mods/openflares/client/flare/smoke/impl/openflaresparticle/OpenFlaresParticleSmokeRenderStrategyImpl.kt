/*
 * Renders one smoke cloud as a cluster of camera-facing textured quads. renderCloud turns the
 * cloud's visual progress, edge fade and alpha multiplier into a base alpha, pulls far clouds
 * toward the camera, then builds each particle from values keyed by cloud id and particle index.
 * It collects the particles in a scratch list, sorts them back to front and emits four vertices
 * per quad. In depth-mask passes the quads shrink with their alpha, or become discs when the bumpy
 * texture mask is off. The scratch list is instance state that is cleared before and after each
 * call, so calls on one instance must not overlap.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.openflaresparticle

import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.flare.smoke.MAX_ALPHA
import evrelia.mods.openflares.client.flare.smoke.MIN_VISIBLE_SIZE
import evrelia.mods.openflares.client.flare.smoke.SmokeRgb
import evrelia.mods.openflares.client.flare.smoke.SmokeVisualProgress
import evrelia.mods.openflares.client.flare.smoke.accentSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.deterministicCenteredUnit
import evrelia.mods.openflares.client.flare.smoke.deterministicUnit
import evrelia.mods.openflares.client.flare.smoke.emitDepthMaskDisc
import evrelia.mods.openflares.client.flare.smoke.emitSmokeTexturedVertex
import evrelia.mods.openflares.client.flare.smoke.highlightSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.normalizeOrFallback
import evrelia.mods.openflares.client.flare.smoke.presentedSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.primarySmokeRgb
import evrelia.mods.openflares.client.flare.smoke.stableBasis
import evrelia.mods.openflares.client.flare.smoke.visualProgress
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.cutoutSmokeRenderType
import evrelia.mods.openflares.client.flare.smoke.render.openFlaresTexture
import evrelia.mods.openflares.client.flare.smoke.render.translucentEmissiveSmokeRenderType
import evrelia.mods.openflares.domain.flare.FlareSmokeVisualShape
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

internal class OpenFlaresParticleSmokeRenderStrategyImpl(
    texturePath: String,
    private val bumpyTextureDepthMask: Boolean,
) : SmokeRenderStrategy {
    /**
     * Built once from the path and shared by the color layer and, when enabled, the cutout
     * depth-mask layer.
     */
    private val texture = openFlaresTexture(texturePath)
    /**
     * Reused by every renderCloud call. Its capacity is preset to BASE_PARTICLES_PER_CLOUD, the
     * most that particleCount can return.
     */
    private val particleScratch = ArrayList<ParticleQuad>(BASE_PARTICLES_PER_CLOUD)

    override val colorLayers: List<SmokeRenderLayer> = listOf(
        SmokeRenderLayer(index = 0, renderType = translucentEmissiveSmokeRenderType(texture)),
    )

    /**
     * When the flag is false there is no cutout layer, and emitParticleQuad draws depth-only
     * particles with emitDepthMaskDisc.
     */
    override val depthMaskLayers: List<SmokeRenderLayer>? = if (bumpyTextureDepthMask) {
        listOf(SmokeRenderLayer(index = 0, renderType = cutoutSmokeRenderType(texture)))
    } else {
        null
    }

    /**
     * Returns true only when at least one particle quad was queued and emitted. Every early exit
     * returns false.
     */
    override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
        val cloud = context.cloud
        val progress = cloud.visualProgress(context.currentGameTime, context.partialTick)
        if (progress.remaining <= 0.0 || progress.bloom <= 0.0 || context.edgeFade <= 0.0) {
            return false
        }

        val actualCenter = Vec3(cloud.x, cloud.y, cloud.z)
        val toActualCenter = actualCenter.subtract(context.cameraPosition)
        val actualDistance = sqrt(toActualCenter.lengthSqr())
        // With the camera at the cloud center the direction is undefined, so nothing is drawn.
        if (actualDistance <= 0.000001) {
            return false
        }
        // Distant clouds are pulled toward the camera and shrunk so they stay within the safe projection range.
        val projectionScale = if (actualDistance > context.projectionSafeDistanceBlocks) {
            // For example, a cloud 512 blocks away with a safe distance of 256 gets scale 0.5. It
            // is drawn 256 blocks out along the same ray at half size, so its angular size is
            // kept.
            context.projectionSafeDistanceBlocks / actualDistance
        } else {
            1.0
        }
        val center = if (projectionScale < 1.0) {
            context.cameraPosition.add(toActualCenter.scale(projectionScale))
        } else {
            actualCenter
        }
        // MIN_VISIBLE_SIZE keeps shrunken far or young clouds from collapsing to nothing.
        val visibleCloudSize = max(
            MIN_VISIBLE_SIZE,
            cloud.size * progress.sizeMultiplier * projectionScale * context.sizeMultiplier,
        )
        // For example, remaining 0.5 with the other factors at 1 gives 255 × 0.5^1.45 ≈ 93. The
        // exponent makes the fade steeper than linear.
        val alphaBase = (
            255.0 *
                progress.remaining.pow(1.45) *
                progress.bloom *
                context.edgeFade *
                context.alphaMultiplier
            ).toInt().coerceIn(0, MAX_ALPHA)
        if (alphaBase <= 0) {
            return false
        }

        // The cloud's own basis places the particle offsets, while right and up, taken from the
        // camera direction, orient each quad.
        val basis = cloud.stableBasis()
        val toCamera = normalizeOrFallback(context.cameraPosition.subtract(center), Vec3(0.0, 0.0, 1.0))
        val right = billboardRight(toCamera)
        // up is toCamera × right, so right, up and toCamera form an orthonormal frame for the
        // billboard.
        val up = normalizeOrFallback(toCamera.cross(right), Vec3(0.0, 1.0, 0.0))
        val particleCount = particleCount(context.alphaMultiplier)

        particleScratch.clear()
        for (index in 0 until particleCount) {
            // Each particle keeps 82–100% of the base alpha. Particles that round to zero are
            // skipped.
            val particleAlpha = (alphaBase * alphaMultiplierFor(cloud.id, index)).toInt().coerceIn(0, MAX_ALPHA)
            if (particleAlpha <= 0) {
                continue
            }
            val offset = particleOffset(cloud.id, index, visibleCloudSize, progress)
            val shapedOffset = offset.shapedParticleOffset(cloud.color.smokeVisualShape)
            val particleCenter = center
                .add(basis.x.scale(shapedOffset.x))
                .add(basis.y.scale(shapedOffset.y))
                .add(basis.z.scale(shapedOffset.z))
            val halfSize = visibleCloudSize * particleSizeMultiplier(cloud.id, index) * 0.5
            if (halfSize <= 0.0) {
                continue
            }
            particleScratch.add(
                ParticleQuad(
                    center = particleCenter,
                    halfSize = halfSize,
                    alpha = particleAlpha,
                    distanceSquared = particleCenter.distanceToSqr(context.cameraPosition),
                    color = particleColor(context, index),
                ),
            )
        }
        // Translucent quads are drawn farthest first so nearer smoke blends over farther smoke.
        particleScratch.sortByDescending { it.distanceSquared }

        for (particle in particleScratch) {
            emitParticleQuad(
                context = context,
                center = particle.center,
                right = right,
                up = up,
                normal = toCamera,
                halfSize = particle.halfSize,
                color = particle.color,
                alpha = particle.alpha,
            )
        }
        // Read before the clear, because clearing empties the list this result depends on.
        val renderedAny = particleScratch.isNotEmpty()
        particleScratch.clear()
        return renderedAny
    }

    /**
     * A multiplier below 0.35 counts as 0.35, so faint clouds still get about a third of the base
     * particle count. The result is also clamped to the min and base constants.
     */
    private fun particleCount(alphaMultiplier: Double): Int =
        (
            BASE_PARTICLES_PER_CLOUD *
                alphaMultiplier.coerceIn(0.35, 1.0)
            ).roundToInt()
            .coerceIn(
                MIN_PARTICLES_PER_CLOUD,
                BASE_PARTICLES_PER_CLOUD,
            )

    private fun particleOffset(
        cloudId: Long,
        index: Int,
        visibleCloudSize: Double,
        progress: SmokeVisualProgress,
    ): Vec3 {
        // spreadScale grows from 1 at full remaining to 1 + AGE_SPREAD_MULTIPLIER at zero, so
        // older clouds spread wider.
        val spreadScale = 1.0 + (1.0 - progress.remaining).coerceIn(0.0, 1.0) * AGE_SPREAD_MULTIPLIER
        val horizontalSpread = visibleCloudSize * HORIZONTAL_SPREAD_MULTIPLIER * spreadScale
        val verticalSpread = visibleCloudSize * VERTICAL_SPREAD_MULTIPLIER * spreadScale
        val ageRise = visibleCloudSize * AGE_RISE_MULTIPLIER * (1.0 - progress.remaining).coerceIn(0.0, 1.0)
        // swirl adds a sideways shift of at most 3.5% of the cloud size per particle. A negative
        // id gives a negative remainder, which sin accepts.
        val swirl = sin((cloudId % 31L + index * 3) * 0.73) * visibleCloudSize * 0.035
        // Channels 0, 1 and 4 here, 2 for size and 3 for alpha each draw a separate value for the
        // same id and index.
        return Vec3(
            deterministicCenteredUnit(cloudId, index, 0) * horizontalSpread + swirl,
            deterministicCenteredUnit(cloudId, index, 1) * verticalSpread + ageRise,
            deterministicCenteredUnit(cloudId, index, 4) * horizontalSpread,
        )
    }

    /**
     * Linear interpolation, so the size multiplier ranges from MIN_PARTICLE_SIZE_MULTIPLIER up to
     * MAX_PARTICLE_SIZE_MULTIPLIER.
     */
    private fun particleSizeMultiplier(cloudId: Long, index: Int): Double =
        MIN_PARTICLE_SIZE_MULTIPLIER +
            (
                MAX_PARTICLE_SIZE_MULTIPLIER -
                    MIN_PARTICLE_SIZE_MULTIPLIER
                ) * deterministicUnit(cloudId, index, 2)

    private fun alphaMultiplierFor(cloudId: Long, index: Int): Double =
        0.82 + deterministicUnit(cloudId, index, 3) * 0.18

    /**
     * Each shape stretches the raw offset per axis. DIAGONAL_PLUME also shears x by 0.65 × y, so
     * higher particles lean sideways.
     */
    private fun Vec3.shapedParticleOffset(shape: FlareSmokeVisualShape): Vec3 {
        return when (shape) {
            FlareSmokeVisualShape.ROUND_CORE -> this
            FlareSmokeVisualShape.VERTICAL_PLUME -> Vec3(x * 0.54, y * 1.7, z * 0.54)
            FlareSmokeVisualShape.HORIZONTAL_BAND -> Vec3(x * 1.62, y * 0.52, z * 1.18)
            FlareSmokeVisualShape.DARK_ASH -> Vec3(x * 1.26, y * 0.74, z * 1.26)
            FlareSmokeVisualShape.DIAGONAL_PLUME -> Vec3(x + y * 0.65, y * 1.12, z * 0.86)
            FlareSmokeVisualShape.WIDE_HALO -> Vec3(x * 1.72, y * 0.46, z * 1.72)
        }
    }

    private fun particleColor(context: SmokeCloudRenderContext, index: Int): SmokeRgb {
        // The branches are checked in order. For example, index 10 matches % 5 before % 2 and gets
        // the highlight. For DARK_ASH, index 8 is a highlight because it matches % 4 first.
        val color = when {
            context.cloud.color.smokeVisualShape == FlareSmokeVisualShape.DARK_ASH && index % 4 == 0 ->
                highlightSmokeRgb(context.cloud.color)
            index % 5 == 0 -> highlightSmokeRgb(context.cloud.color)
            index % 2 == 0 -> accentSmokeRgb(context.cloud.color)
            else -> primarySmokeRgb(context.cloud.color)
        }
        // Every choice passes through presentedSmokeRgb with the cloud color before it is used.
        return presentedSmokeRgb(context.cloud.color, color)
    }

    private fun billboardRight(toCamera: Vec3): Vec3 {
        val worldUp = Vec3(0.0, 1.0, 0.0)
        val right = worldUp.cross(toCamera)
        // The cross product is near zero when the camera is straight above or below. Then the
        // world x axis is crossed with toCamera instead.
        if (right.lengthSqr() > 0.00000001) {
            return normalizeOrFallback(right, Vec3(1.0, 0.0, 0.0))
        }
        return normalizeOrFallback(Vec3(1.0, 0.0, 0.0).cross(toCamera), Vec3(1.0, 0.0, 0.0))
    }

    private fun emitParticleQuad(
        context: SmokeCloudRenderContext,
        center: Vec3,
        right: Vec3,
        up: Vec3,
        normal: Vec3,
        halfSize: Double,
        color: SmokeRgb,
        alpha: Int,
    ) {
        // Without the bumpy mask, depth-only passes write a disc and no textured quad.
        if (context.depthMaskOnly && !bumpyTextureDepthMask) {
            emitDepthMaskDisc(
                consumer = context.consumer,
                pose = context.pose,
                cameraPosition = context.cameraPosition,
                center = center,
                right = right,
                up = up,
                halfSize = halfSize,
            )
            return
        }
        // In depth-mask passes, fainter particles get smaller masks. A scale of 0.025 or less
        // skips the quad entirely.
        val depthMaskScale = if (context.depthMaskOnly) bumpyTextureDepthMaskScale(alpha) else 1.0
        if (depthMaskScale <= 0.025) {
            return
        }
        val scaledHalfSize = halfSize * depthMaskScale
        val halfRight = right.scale(scaledHalfSize)
        val halfUp = up.scale(scaledHalfSize)
        val bottomLeft = center.subtract(halfRight).subtract(halfUp)
        val bottomRight = center.add(halfRight).subtract(halfUp)
        val topRight = center.add(halfRight).add(halfUp)
        val topLeft = center.subtract(halfRight).add(halfUp)
        // Positions are made camera-relative before emission. The UVs map the texture's bottom row
        // to the lower corners, and the corners go around the quad in order.
        emitSmokeVertex(context, bottomLeft.subtract(context.cameraPosition), 0.0f, 1.0f, normal, color, alpha)
        emitSmokeVertex(context, bottomRight.subtract(context.cameraPosition), 1.0f, 1.0f, normal, color, alpha)
        emitSmokeVertex(context, topRight.subtract(context.cameraPosition), 1.0f, 0.0f, normal, color, alpha)
        emitSmokeVertex(context, topLeft.subtract(context.cameraPosition), 0.0f, 0.0f, normal, color, alpha)
    }

    private fun bumpyTextureDepthMaskScale(alpha: Int): Double {
        // For example, an alpha fraction at a quarter of the fade start gives sqrt(0.25) = 0.5. At
        // or above the start the scale stays at BUMPY_TEXTURE_DEPTH_MASK_SIZE_MULTIPLIER.
        val alphaFraction = (alpha / 255.0).coerceIn(0.0, 1.0)
        val fadeScale = sqrt(
            (
                alphaFraction /
                    BUMPY_TEXTURE_DEPTH_MASK_FADE_START_ALPHA_FRACTION
                )
                .coerceIn(0.0, 1.0),
        )
        return fadeScale * BUMPY_TEXTURE_DEPTH_MASK_SIZE_MULTIPLIER
    }

    /**
     * Passes the consumer and pose from the context to the shared vertex writer.
     */
    private fun emitSmokeVertex(
        context: SmokeCloudRenderContext,
        relativePosition: Vec3,
        u: Float,
        v: Float,
        normal: Vec3,
        color: SmokeRgb,
        alpha: Int,
    ) {
        emitSmokeTexturedVertex(context.consumer, context.pose, relativePosition, u, v, normal, color, alpha)
    }

    /**
     * Holds one particle between building and sorting. distanceSquared is kept only as the sort
     * key.
     */
    private data class ParticleQuad(
        val center: Vec3,
        val halfSize: Double,
        val alpha: Int,
        val distanceSquared: Double,
        val color: SmokeRgb,
    )
}
