/*
 * Draws one smoke cloud as a few camera-facing textured quads, spread over render layers that each
 * pair an optional flare color with one texture frame. The constructor builds one layer for every
 * color and frame pair, and colorLayers and depthMaskLayers expose the same indices with different
 * render types. Each renderCloud call draws only the particles whose frame matches the given
 * layer. Particle position, size, alpha and frame come from the cloud id and particle index, so a
 * particle keeps the same layer and look across passes and frames. Particles are gathered in a
 * reused scratch list, sorted far to near, emitted, then the list is cleared.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.texturesequence

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.flare.smoke.MAX_ALPHA
import evrelia.mods.openflares.client.flare.smoke.MIN_VISIBLE_SIZE
import evrelia.mods.openflares.client.flare.smoke.SmokeRgb
import evrelia.mods.openflares.client.flare.smoke.SmokeVisualProgress
import evrelia.mods.openflares.client.flare.smoke.accentSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.deterministicCenteredUnit
import evrelia.mods.openflares.client.flare.smoke.deterministicUnit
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
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.domain.flare.FlareSmokeVisualShape

internal class TextureSequenceSmokeRenderStrategy(
    frames: List<Int>,
    layerColors: List<FlareColor?> = listOf(null),
    colorRenderTypeForLayer: (FlareColor?, Int) -> RenderType,
    depthMaskRenderTypeForLayer: (FlareColor?, Int) -> RenderType,
) : SmokeRenderStrategy {
    /**
     * toList copies the frames, so later changes to the caller's list cannot shift layers that are
     * already built.
     */
    private val frameSequence: List<Int> = frames.toList()
    /**
     * Colors form the outer loop and frames the inner loop. With colors [null, red] and frames [5,
     * 6, 7], there are six layers, and index 4 is red with frame 6 and frameIndex 1. frameIndex is
     * the position in the sequence, not the frame value.
     */
    private val layerSequence: List<TextureSmokeLayer> =
        layerColors.flatMap { color ->
            frameSequence.mapIndexed { frameIndex, frame ->
                TextureSmokeLayer(color = color, frame = frame, frameIndex = frameIndex)
            }
        }

    /**
     * The list position is the layer index that renderCloud later uses to look up layerSequence,
     * so this list and layerSequence must keep the same order.
     */
    override val colorLayers: List<SmokeRenderLayer> = layerSequence.mapIndexed { index, layer ->
        SmokeRenderLayer(index, colorRenderTypeForLayer(layer.color, layer.frame))
    }
    override val depthMaskLayers: List<SmokeRenderLayer> = layerSequence.mapIndexed { index, layer ->
        SmokeRenderLayer(index, depthMaskRenderTypeForLayer(layer.color, layer.frame))
    }

    /**
     * Sized for the largest particle count and reused across calls to avoid allocating per cloud.
     */
    private val particleScratch = ArrayList<TextureSmokeQuad>(BASE_PARTICLES_PER_CLOUD)

    /**
     * Returns true only when at least one quad was emitted for this layer.
     */
    override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
        val cloud = context.cloud
        // An out-of-range layer index draws nothing rather than throwing.
        val layer = layerSequence.getOrNull(context.layerIndex) ?: return false
        // A layer with a null color accepts clouds of any color, while a colored layer draws only
        // clouds of exactly that color.
        if (layer.color != null && layer.color != cloud.color) {
            return false
        }

        val progress = context.cloud.visualProgress(context.currentGameTime, context.partialTick)
        // Expired, unbloomed or fully edge-faded clouds are skipped before any vector work.
        if (progress.remaining <= 0.0 || progress.bloom <= 0.0 || context.edgeFade <= 0.0) {
            return false
        }

        val actualCenter = Vec3(context.cloud.x, context.cloud.y, context.cloud.z)
        val toActualCenter = actualCenter.subtract(context.cameraPosition)
        val actualDistance = sqrt(toActualCenter.lengthSqr())
        // With the camera at the cloud center there is no view direction to build a billboard
        // from.
        if (actualDistance <= 1.0e-6) {
            return false
        }

        // Clouds beyond the safe distance are pulled in towards the camera; size and alpha are boosted to compensate.
        val projectionScale = if (actualDistance > context.projectionSafeDistanceBlocks) {
            context.projectionSafeDistanceBlocks / actualDistance
        } else {
            1.0
        }
        val center = if (projectionScale < 1.0) {
            context.cameraPosition.add(toActualCenter.scale(projectionScale))
        } else {
            actualCenter
        }
        // The blend is 0 inside the safe distance and grows toward 1 as the cloud gets farther.
        // For example, with a safe distance of 64 and an actual distance of 256, the scale is 0.25
        // and the blend is 0.75.
        val farProjectionBlend = (1.0 - projectionScale).coerceIn(0.0, 1.0)
        val projectedCloudSize = context.cloud.size *
            progress.sizeMultiplier *
            projectionScale *
            context.sizeMultiplier
        // Scale is clamped at 0.18, so the raw boost tops out near 2.357 before the 2.35 cap
        // applies. At scale 0.25 the boost is 2.0, which leaves the projected size at 0.5 of the
        // unprojected size.
        val projectionSizeBoost = if (farProjectionBlend > 0.0) {
            (1.0 / sqrt(projectionScale.coerceAtLeast(FAR_PROJECTION_MIN_SCALE))).coerceAtMost(FAR_PROJECTION_MAX_SIZE_BOOST)
        } else {
            1.0
        }
        // Sets a minimum size as a fraction of the unprojected size. At blend 0.75 that fraction
        // is 0.35 + 0.37 × 0.75 = 0.6275, which beats the 0.5 from the boosted projection.
        val farProjectionSizeFloor = if (farProjectionBlend > 0.0) {
            context.cloud.size *
                progress.sizeMultiplier *
                context.sizeMultiplier *
                (FAR_PROJECTION_MIN_SIZE_MULTIPLIER + FAR_PROJECTION_EXTRA_SIZE_MULTIPLIER * farProjectionBlend)
        } else {
            0.0
        }
        val visibleCloudSize = maxOf(
            MIN_VISIBLE_SIZE,
            farProjectionSizeFloor,
            projectedCloudSize * projectionSizeBoost,
        )
        // At blend 0.75 alpha is multiplied by 1.3375.
        val farProjectionAlphaBoost = 1.0 + FAR_PROJECTION_ALPHA_EXTRA * farProjectionBlend
        // Raising remaining to the power 1.3 makes alpha drop faster than remaining itself for
        // values below 1. The result is clamped to MAX_ALPHA after truncation.
        val alphaBase = (
            255.0 *
                progress.remaining.pow(1.3) *
                progress.bloom *
                context.edgeFade *
                context.alphaMultiplier *
                farProjectionAlphaBoost
            ).toInt().coerceIn(0, MAX_ALPHA)
        if (alphaBase <= 0) {
            return false
        }

        // The basis is taken from the cloud, so particle offsets do not rotate with the camera.
        val basis = context.cloud.stableBasis()
        val toCamera = normalizeOrFallback(context.cameraPosition.subtract(center), Vec3(0.0, 0.0, 1.0))
        // right and up are both perpendicular to toCamera, so quads built from them face the
        // camera.
        val right = billboardRight(toCamera)
        val up = normalizeOrFallback(toCamera.cross(right), Vec3(0.0, 1.0, 0.0))
        val particleCount = particleCount(context.alphaMultiplier)

        particleScratch.clear()
        for (particleIndex in 0 until particleCount) {
            // Each particle belongs to exactly one frame, and particles of other frames are drawn
            // when their own layer is rendered.
            if (smokeFrameIndex(context.cloud.id, particleIndex, progress) != layer.frameIndex) {
                continue
            }

            // Each particle keeps between 0.58 and 0.88 of the base alpha, depending on
            // deterministicUnit.
            val alpha = (alphaBase * alphaMultiplierFor(context.cloud.id, particleIndex))
                .toInt()
                .coerceIn(0, MAX_ALPHA)
            if (alpha <= 0) {
                continue
            }

            val particleOffset = particleOffset(context.cloud.id, particleIndex, visibleCloudSize, progress)
                .let { offset -> shapedParticleOffset(context.cloud.color.smokeVisualShape, offset) }
            val particleCenter = center
                .add(basis.x.scale(particleOffset.x))
                .add(basis.y.scale(particleOffset.y))
                .add(basis.z.scale(particleOffset.z))
            val particleSize = visibleCloudSize * particleSizeMultiplier(context.cloud.id, particleIndex)
            val halfSize = particleSize * 0.5
            if (halfSize <= 0.0) {
                continue
            }

            particleScratch.add(
                TextureSmokeQuad(
                    center = particleCenter,
                    halfSize = halfSize,
                    alpha = alpha,
                    distanceSquared = particleCenter.distanceToSqr(context.cameraPosition),
                    color = particleColor(context, particleIndex, layer),
                )
            )
        }

        // Sorting far to near draws nearer translucent quads over farther ones.
        if (particleScratch.size > 1) {
            particleScratch.sortByDescending { it.distanceSquared }
        }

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

        // This must be read before the clear that follows.
        val renderedAny = particleScratch.isNotEmpty()
        particleScratch.clear()
        return renderedAny
    }

    /**
     * The alpha multiplier is clamped to 0.35–1.0 and then scaled by 10. For example, 0.5 gives 5
     * particles, and 0.2 is clamped to 0.35, giving 3.5, which rounds to 4.
     */
    private fun particleCount(alphaMultiplier: Double): Int =
        (BASE_PARTICLES_PER_CLOUD * alphaMultiplier.coerceIn(0.35, 1.0))
            .roundToInt()
            .coerceIn(MIN_PARTICLES_PER_CLOUD, BASE_PARTICLES_PER_CLOUD)

    /**
     * Age is capped at 0.999 so that age times the frame count stays below the count. The jitter
     * can push a particle up to about one frame ahead. For example, with 4 frames and remaining
     * 0.5, the value is 2.0 plus the jitter: a jitter of 0.6 gives index 2 and a jitter of 1.1
     * gives index 3. The result is clamped to the last index.
     */
    private fun smokeFrameIndex(cloudId: Long, particleIndex: Int, progress: SmokeVisualProgress): Int {
        val ageFraction = (1.0 - progress.remaining).coerceIn(0.0, 0.999)
        val frameJitter = deterministicUnit(cloudId, particleIndex, salt = 8) * 1.15
        return (ageFraction * frameSequence.size + frameJitter).toInt().coerceIn(0, frameSequence.lastIndex)
    }

    private fun particleOffset(
        cloudId: Long,
        particleIndex: Int,
        visibleCloudSize: Double,
        progress: SmokeVisualProgress,
    ): Vec3 {
        // As the cloud ages, spread grows by up to 26% and particles rise by up to 0.23 of the
        // visible size.
        val spreadScale = 1.0 + (1.0 - progress.remaining).coerceIn(0.0, 1.0) * AGE_SPREAD_MULTIPLIER
        val horizontalSpread = visibleCloudSize * HORIZONTAL_SPREAD_MULTIPLIER * spreadScale
        val verticalSpread = visibleCloudSize * VERTICAL_SPREAD_MULTIPLIER * spreadScale
        val ageRise = visibleCloudSize * AGE_RISE_MULTIPLIER * (1.0 - progress.remaining).coerceIn(0.0, 1.0)
        // The sine term adds an x shift of at most 4% of the visible size that differs between
        // particles.
        val swirl = sin((cloudId % 37L + particleIndex * 5) * 0.61) * visibleCloudSize * 0.04
        return Vec3(
            deterministicCenteredUnit(cloudId, particleIndex, salt = 0) * horizontalSpread + swirl,
            deterministicCenteredUnit(cloudId, particleIndex, salt = 1) * verticalSpread + ageRise,
            deterministicCenteredUnit(cloudId, particleIndex, salt = 4) * horizontalSpread,
        )
    }

    /**
     * This interpolates between 0.26 and 0.52 of the visible cloud size, weighted by
     * deterministicUnit with salt 2.
     */
    private fun particleSizeMultiplier(cloudId: Long, particleIndex: Int): Double =
        MIN_PARTICLE_SIZE_MULTIPLIER +
            (MAX_PARTICLE_SIZE_MULTIPLIER - MIN_PARTICLE_SIZE_MULTIPLIER) *
            deterministicUnit(cloudId, particleIndex, salt = 2)

    private fun alphaMultiplierFor(cloudId: Long, particleIndex: Int): Double =
        0.58 + 0.3 * deterministicUnit(cloudId, particleIndex, salt = 3)

    /**
     * Each shape stretches or squashes the offset per axis. DIAGONAL_PLUME also shears x by y, so
     * higher particles lean sideways.
     */
    private fun shapedParticleOffset(shape: FlareSmokeVisualShape, offset: Vec3): Vec3 =
        when (shape) {
            FlareSmokeVisualShape.ROUND_CORE -> offset
            FlareSmokeVisualShape.VERTICAL_PLUME -> Vec3(offset.x * 0.54, offset.y * 1.72, offset.z * 0.54)
            FlareSmokeVisualShape.HORIZONTAL_BAND -> Vec3(offset.x * 1.64, offset.y * 0.54, offset.z * 1.20)
            FlareSmokeVisualShape.DARK_ASH -> Vec3(offset.x * 1.28, offset.y * 0.76, offset.z * 1.28)
            FlareSmokeVisualShape.DIAGONAL_PLUME -> Vec3(offset.x + offset.y * 0.66, offset.y * 1.14, offset.z * 0.88)
            FlareSmokeVisualShape.WIDE_HALO -> Vec3(offset.x * 1.74, offset.y * 0.48, offset.z * 1.74)
        }

    /**
     * The checks run in order, so a DARK_ASH rule applies first: every fourth index gets the
     * highlight color. After that, multiples of 5 get highlight before the even check. For
     * example, index 10 is highlight, and index 4 is highlight for DARK_ASH but accent otherwise.
     */
    private fun particleColor(
        context: SmokeCloudRenderContext,
        particleIndex: Int,
        layer: TextureSmokeLayer,
    ): SmokeRgb {
        val requested = when {
            context.cloud.color.smokeVisualShape == FlareSmokeVisualShape.DARK_ASH && particleIndex % 4 == 0 ->
                highlightSmokeRgb(context.cloud.color)

            particleIndex % 5 == 0 -> highlightSmokeRgb(context.cloud.color)
            particleIndex % 2 == 0 -> accentSmokeRgb(context.cloud.color)
            else -> primarySmokeRgb(context.cloud.color)
        }
        return presentedSmokeRgb(context.cloud.color, requested)
    }

    /**
     * Crossing world up with the view direction gives a horizontal right vector. When the camera
     * looks almost straight up or down, that cross product is near zero, so the X axis is crossed
     * instead.
     */
    private fun billboardRight(toCamera: Vec3): Vec3 {
        val worldUp = Vec3(0.0, 1.0, 0.0)
        val right = worldUp.cross(toCamera)
        if (right.lengthSqr() > 1.0e-8) {
            return normalizeOrFallback(right, Vec3(1.0, 0.0, 0.0))
        }

        val fallbackRight = Vec3(1.0, 0.0, 0.0).cross(toCamera)
        return normalizeOrFallback(fallbackRight, Vec3(1.0, 0.0, 0.0))
    }

    /**
     * Corners go bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom.
     * Positions are sent relative to the camera.
     */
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
        val rightOffset = right.scale(halfSize)
        val upOffset = up.scale(halfSize)
        val bottomLeft = center.subtract(rightOffset).subtract(upOffset)
        val bottomRight = center.add(rightOffset).subtract(upOffset)
        val topRight = center.add(rightOffset).add(upOffset)
        val topLeft = center.subtract(rightOffset).add(upOffset)

        emitSmokeVertex(context, bottomLeft.subtract(context.cameraPosition), 0.0f, 1.0f, normal, color, alpha)
        emitSmokeVertex(context, bottomRight.subtract(context.cameraPosition), 1.0f, 1.0f, normal, color, alpha)
        emitSmokeVertex(context, topRight.subtract(context.cameraPosition), 1.0f, 0.0f, normal, color, alpha)
        emitSmokeVertex(context, topLeft.subtract(context.cameraPosition), 0.0f, 0.0f, normal, color, alpha)
    }

    private fun emitSmokeVertex(
        context: SmokeCloudRenderContext,
        relativePosition: Vec3,
        u: Float,
        v: Float,
        normal: Vec3,
        color: SmokeRgb,
        alpha: Int,
    ) {
        emitSmokeTexturedVertex(
            consumer = context.consumer,
            pose = context.pose,
            relativePosition = relativePosition,
            u = u,
            v = v,
            normal = normal,
            color = color,
            alpha = alpha,
        )
    }

    /**
     * frame is the value passed to the render type factories, while frameIndex is what
     * smokeFrameIndex is compared against.
     */
    private data class TextureSmokeLayer(
        val color: FlareColor?,
        val frame: Int,
        val frameIndex: Int,
    )

    /**
     * distanceSquared is used only to order quads before emission.
     */
    internal data class TextureSmokeQuad(
        val center: Vec3,
        val halfSize: Double,
        val alpha: Int,
        val distanceSquared: Double,
        val color: SmokeRgb,
    )

    /**
     * Spread, rise and size multipliers are fractions of the visible cloud size, while the
     * FAR_PROJECTION values tune clouds pulled in from beyond the safe distance.
     */
    private companion object {
        const val BASE_PARTICLES_PER_CLOUD = 10
        const val MIN_PARTICLES_PER_CLOUD = 3
        const val HORIZONTAL_SPREAD_MULTIPLIER = 0.44
        const val VERTICAL_SPREAD_MULTIPLIER = 0.32
        const val AGE_RISE_MULTIPLIER = 0.23
        const val AGE_SPREAD_MULTIPLIER = 0.26
        const val MIN_PARTICLE_SIZE_MULTIPLIER = 0.26
        const val MAX_PARTICLE_SIZE_MULTIPLIER = 0.52
        const val FAR_PROJECTION_MIN_SIZE_MULTIPLIER = 0.35
        const val FAR_PROJECTION_EXTRA_SIZE_MULTIPLIER = 0.37
        const val FAR_PROJECTION_MAX_SIZE_BOOST = 2.35
        const val FAR_PROJECTION_MIN_SCALE = 0.18
        const val FAR_PROJECTION_ALPHA_EXTRA = 0.45
    }
}
