/*
 * Draws one smoke cloud as a small cluster of camera-facing textured quads. renderCloud works out
 * fade and alpha, pulls distant clouds toward the camera, and builds one right/up frame that every
 * quad shares. It then queues three base quads and one or two shape-specific quads into a shared
 * scratch list through addBillboard. The list is sorted farthest first and drawn through emitQuad.
 * The scratch list is object-level state that is cleared before and after each call, so
 * renderCloud must not run on two clouds at once.
 */
package evrelia.mods.openflares.client.flare.smoke.impl.billboard

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.flare.smoke.MAX_ALPHA
import evrelia.mods.openflares.client.flare.smoke.MIN_VISIBLE_SIZE
import evrelia.mods.openflares.client.flare.smoke.SmokeBasis
import evrelia.mods.openflares.client.flare.smoke.SmokeRgb
import evrelia.mods.openflares.client.flare.smoke.accentSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.emitDepthMaskDisc
import evrelia.mods.openflares.client.flare.smoke.emitSmokeTexturedVertex
import evrelia.mods.openflares.client.flare.smoke.highlightSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.normalizeOrFallback
import evrelia.mods.openflares.client.flare.smoke.presentedSmokeRgb
import evrelia.mods.openflares.client.flare.smoke.primarySmokeRgb
import evrelia.mods.openflares.client.flare.smoke.stableBasis
import evrelia.mods.openflares.client.flare.smoke.visualProgress
import evrelia.mods.openflares.client.flare.smoke.render.OPENFLARES_SMOKE_TEXTURE_PATH
import evrelia.mods.openflares.client.flare.smoke.render.SmokeCloudRenderContext
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderLayer
import evrelia.mods.openflares.client.flare.smoke.render.openFlaresTexture
import evrelia.mods.openflares.client.flare.smoke.render.SmokeRenderStrategy
import evrelia.mods.openflares.client.flare.smoke.render.translucentEmissiveSmokeRenderType
import evrelia.mods.openflares.domain.flare.FlareSmokeVisualShape

object OpenFlaresBillboardSmokeRenderStrategy : SmokeRenderStrategy {
    /**
     * Fraction of halfSize used to push quads along the view axis, giving each layer its own
     * distance for the sort; with halfSize 2.0 the step is 0.036 blocks.
     */
    private const val VIEW_LAYER_SPACING_MULTIPLIER = 0.018
    /**
     * Used as a capacity hint: three base quads plus at most two signature quads makes five, so
     * the list never needs to grow.
     */
    private const val MAX_BILLBOARDS_PER_CLOUD = 6
    /**
     * The list is reused on every call to avoid allocating per cloud; this shared mutable state is
     * why calls must not overlap.
     */
    private val billboardScratch = ArrayList<BillboardQuad>(MAX_BILLBOARDS_PER_CLOUD)

    /**
     * A single layer at index 0 using the translucent emissive type with the smoke texture; every
     * quad drawn here goes to this layer.
     */
    override val colorLayers: List<SmokeRenderLayer> = listOf(
        SmokeRenderLayer(
            index = 0,
            renderType = translucentEmissiveSmokeRenderType(openFlaresTexture(OPENFLARES_SMOKE_TEXTURE_PATH))
        )
    )

    /**
     * Returns true only when at least one quad was queued and emitted. It returns false for clouds
     * that have faded out, sit at the camera, or end with zero alpha.
     */
    override fun renderCloud(context: SmokeCloudRenderContext): Boolean {
        val cloud = context.cloud
        val visual = cloud.visualProgress(context.currentGameTime, context.partialTick)
        if (visual.remaining <= 0.0 || visual.bloom <= 0.0 || context.edgeFade <= 0.0) {
            return false
        }
        val actualCenter = Vec3(cloud.x, cloud.y, cloud.z)
        val toActualCenter = actualCenter.subtract(context.cameraPosition)
        val actualDistance = sqrt(toActualCenter.lengthSqr())
        // With the camera at the cloud centre there is no view direction, and the projection scale
        // below would divide by nearly zero.
        if (actualDistance <= 0.000001) {
            return false
        }
        // Beyond the safe distance the cloud is pulled along the view ray. With a safe distance of
        // 64 and a cloud at 128, the scale is 0.5, so the centre moves halfway toward the camera.
        // Its size is also halved below, which keeps the same on-screen size.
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
        // Offsets of the secondary quads are taken along this basis, while the orientation of
        // every quad comes from right and up.
        val basis = cloud.stableBasis()

        // The minimum is applied after projection scaling, so a far, shrunken cloud still keeps at
        // least MIN_VISIBLE_SIZE.
        val visibleSize = max(MIN_VISIBLE_SIZE, cloud.size * visual.sizeMultiplier * projectionScale * context.sizeMultiplier)
        val halfSize = visibleSize * 0.5
        val toCamera = normalizeOrFallback(
            vector = context.cameraPosition.subtract(center),
            fallback = Vec3(0.0, 0.0, 1.0)
        )
        // right and up are computed once at the cloud centre and shared by all quads, so every
        // quad lies in a parallel plane.
        val right = billboardRight(toCamera)
        val up = normalizeOrFallback(
            vector = toCamera.cross(right),
            fallback = Vec3(0.0, 1.0, 0.0)
        )
        val primaryColor = presentedSmokeRgb(cloud.color, primarySmokeRgb(cloud.color))
        val accentColor = presentedSmokeRgb(cloud.color, accentSmokeRgb(cloud.color))
        val highlightColor = presentedSmokeRgb(cloud.color, highlightSmokeRgb(cloud.color))
        // Worked example: remaining 0.5 gives 0.5^1.35 ≈ 0.392. With bloom, edgeFade and the
        // multiplier all at 1, alpha is 255 × 0.392 ≈ 100 before the clamp.
        val alpha = (255.0 * visual.remaining.pow(1.35) * visual.bloom * context.edgeFade * context.alphaMultiplier)
            .toInt()
            .coerceIn(0, MAX_ALPHA)
        if (alpha <= 0) {
            return false
        }

        // Clearing here also drops anything left behind if an earlier call stopped before the
        // final clear.
        billboardScratch.clear()
        // The primary quad is largest and pushed away from the camera, the accent quad sits at the
        // centre, and the highlight quad is pulled forward. With alpha 100 they get 76, 54 and 36;
        // toInt truncates, so small alphas can reach 0 and be dropped.
        addBillboard(
            center = center,
            halfWidth = halfSize,
            halfHeight = halfSize * 0.94,
            color = primaryColor,
            alpha = (alpha * 0.76).toInt(),
            toCamera = toCamera,
            cameraPosition = context.cameraPosition,
            viewLayerOffset = -halfSize * VIEW_LAYER_SPACING_MULTIPLIER
        )
        addBillboard(
            center = center.add(basis.x.scale(halfSize * 0.10)).add(basis.y.scale(halfSize * 0.04)),
            halfWidth = halfSize * 0.72,
            halfHeight = halfSize * 0.66,
            color = accentColor,
            alpha = (alpha * 0.54).toInt(),
            toCamera = toCamera,
            cameraPosition = context.cameraPosition,
            viewLayerOffset = 0.0
        )
        addBillboard(
            center = center.add(basis.z.scale(halfSize * 0.10)).add(basis.y.scale(-halfSize * 0.06)),
            halfWidth = halfSize * 0.54,
            halfHeight = halfSize * 0.50,
            color = highlightColor,
            alpha = (alpha * 0.36).toInt(),
            toCamera = toCamera,
            cameraPosition = context.cameraPosition,
            viewLayerOffset = halfSize * VIEW_LAYER_SPACING_MULTIPLIER
        )
        // Adds the shape-dependent detail quads on top of the three base layers.
        addSignature(
            center = center,
            basis = basis,
            halfSize = halfSize,
            alpha = alpha,
            toCamera = toCamera,
            cameraPosition = context.cameraPosition,
            primary = primaryColor,
            accent = accentColor,
            highlight = highlightColor,
            shape = cloud.color.smokeVisualShape
        )

        // Farthest first, so the translucent quads blend back to front.
        billboardScratch.sortByDescending { it.distanceSquared }
        // Every quad shares the same right, up and normal, so only centre, size, colour and alpha
        // differ between them.
        for (billboard in billboardScratch) {
            emitQuad(
                context = context,
                center = billboard.center,
                right = right,
                up = up,
                normal = toCamera,
                halfWidth = billboard.halfWidth,
                halfHeight = billboard.halfHeight,
                color = billboard.color,
                alpha = billboard.alpha
            )
        }
        // The result is read before the clear so that it reflects whether anything was drawn.
        return billboardScratch.isNotEmpty().also { billboardScratch.clear() }
    }

    private fun addSignature(
        center: Vec3,
        basis: SmokeBasis,
        halfSize: Double,
        alpha: Int,
        toCamera: Vec3,
        cameraPosition: Vec3,
        primary: SmokeRgb,
        accent: SmokeRgb,
        highlight: SmokeRgb,
        shape: FlareSmokeVisualShape
    ) {
        // Twice the base layer step, so signature quads sit in front of the highlight layer. With
        // halfSize 2.0 this is 0.072, and the second DARK_ASH and DIAGONAL_PLUME quads sit at
        // 0.108.
        val offset = halfSize * VIEW_LAYER_SPACING_MULTIPLIER * 2.0
        when (shape) {
            FlareSmokeVisualShape.ROUND_CORE -> {
                addBillboard(
                    center.add(basis.y.scale(halfSize * 0.02)), halfSize * 0.30, halfSize * 0.30,
                    highlight, (alpha * 0.58).toInt(), toCamera, cameraPosition, offset
                )
            }
            FlareSmokeVisualShape.VERTICAL_PLUME -> {
                addBillboard(
                    center.add(basis.y.scale(halfSize * 0.16)), halfSize * 0.24, halfSize * 0.68,
                    highlight, (alpha * 0.54).toInt(), toCamera, cameraPosition, offset
                )
            }
            FlareSmokeVisualShape.HORIZONTAL_BAND -> {
                addBillboard(
                    center, halfSize * 0.72, halfSize * 0.22,
                    highlight, (alpha * 0.54).toInt(), toCamera, cameraPosition, offset
                )
            }
            // The only shape whose main detail quad uses the primary colour, paired with a faint
            // highlight strip at 14% alpha.
            FlareSmokeVisualShape.DARK_ASH -> {
                addBillboard(
                    center, halfSize * 0.58, halfSize * 0.28,
                    primary, (alpha * 0.70).toInt(), toCamera, cameraPosition, offset
                )
                addBillboard(
                    center.add(basis.x.scale(halfSize * 0.10)).add(basis.y.scale(halfSize * 0.18)),
                    halfSize * 0.36, halfSize * 0.12,
                    highlight, (alpha * 0.14).toInt(), toCamera, cameraPosition, offset * 1.5
                )
            }
            FlareSmokeVisualShape.DIAGONAL_PLUME -> {
                addBillboard(
                    center.add(basis.x.scale(halfSize * 0.20)).add(basis.y.scale(halfSize * 0.18)),
                    halfSize * 0.38, halfSize * 0.18,
                    highlight, (alpha * 0.46).toInt(), toCamera, cameraPosition, offset
                )
                addBillboard(
                    center.add(basis.x.scale(-halfSize * 0.22)).add(basis.y.scale(-halfSize * 0.12)),
                    halfSize * 0.34, halfSize * 0.16,
                    accent, (alpha * 0.44).toInt(), toCamera, cameraPosition, offset * 1.5
                )
            }
            FlareSmokeVisualShape.WIDE_HALO -> {
                addBillboard(
                    center, halfSize * 0.80, halfSize * 0.26,
                    highlight, (alpha * 0.50).toInt(), toCamera, cameraPosition, offset
                )
            }
        }
    }

    /**
     * Drops quads that are invisible or have no area. It then shifts the centre along toCamera,
     * where a positive offset moves toward the camera, and records the squared camera distance of
     * the shifted centre as the sort key.
     */
    private fun addBillboard(
        center: Vec3,
        halfWidth: Double,
        halfHeight: Double,
        color: SmokeRgb,
        alpha: Int,
        toCamera: Vec3,
        cameraPosition: Vec3,
        viewLayerOffset: Double
    ) {
        if (alpha <= 0 || halfWidth <= 0.0 || halfHeight <= 0.0) {
            return
        }
        val layeredCenter = center.add(toCamera.scale(viewLayerOffset))
        billboardScratch += BillboardQuad(
            center = layeredCenter,
            halfWidth = halfWidth,
            halfHeight = halfHeight,
            alpha = alpha.coerceIn(0, MAX_ALPHA),
            distanceSquared = layeredCenter.distanceToSqr(cameraPosition),
            color = color
        )
    }

    /**
     * worldUp × toCamera gives a horizontal right vector. When the view is nearly straight up or
     * down, that product falls to 1e-8 or below, so the X axis is used in its place.
     */
    private fun billboardRight(toCamera: Vec3): Vec3 {
        val worldUp = Vec3(0.0, 1.0, 0.0)
        val right = worldUp.cross(toCamera)
        if (right.lengthSqr() > 1.0e-8) {
            return normalizeOrFallback(right, Vec3(1.0, 0.0, 0.0))
        }
        return normalizeOrFallback(
            Vec3(1.0, 0.0, 0.0).cross(toCamera),
            Vec3(1.0, 0.0, 0.0)
        )
    }

    /**
     * In depth-mask mode a disc with radius max(halfWidth, halfHeight) is written instead of a
     * textured quad. Otherwise the four corners are emitted in the order bottom-left,
     * bottom-right, top-right, top-left.
     */
    private fun emitQuad(
        context: SmokeCloudRenderContext,
        center: Vec3,
        right: Vec3,
        up: Vec3,
        normal: Vec3,
        halfWidth: Double,
        halfHeight: Double = halfWidth,
        color: SmokeRgb,
        alpha: Int
    ) {
        if (alpha <= 0 || halfWidth <= 0.0 || halfHeight <= 0.0) {
            return
        }
        if (context.depthMaskOnly) {
            emitDepthMaskDisc(
                context.consumer, context.pose, context.cameraPosition,
                center, right, up, max(halfWidth, halfHeight)
            )
            return
        }

        val halfRight = right.scale(halfWidth)
        val halfUp = up.scale(halfHeight)
        val bottomLeft = center.subtract(halfRight).subtract(halfUp)
        val bottomRight = center.add(halfRight).subtract(halfUp)
        val topRight = center.add(halfRight).add(halfUp)
        val topLeft = center.subtract(halfRight).add(halfUp)

        // Positions are passed relative to the camera. v is 1 at the bottom edge and 0 at the top,
        // so the texture's top row maps to the top of the quad.
        context.emitSmokeTexturedVertex(bottomLeft.subtract(context.cameraPosition), 0.0f, 1.0f, normal, color, alpha)
        context.emitSmokeTexturedVertex(bottomRight.subtract(context.cameraPosition), 1.0f, 1.0f, normal, color, alpha)
        context.emitSmokeTexturedVertex(topRight.subtract(context.cameraPosition), 1.0f, 0.0f, normal, color, alpha)
        context.emitSmokeTexturedVertex(topLeft.subtract(context.cameraPosition), 0.0f, 0.0f, normal, color, alpha)
    }

    /**
     * Forwards to the shared vertex writer, supplying the context's consumer and pose.
     */
    private fun SmokeCloudRenderContext.emitSmokeTexturedVertex(
        relativePosition: Vec3,
        u: Float,
        v: Float,
        normal: Vec3,
        color: SmokeRgb,
        alpha: Int
    ) {
        emitSmokeTexturedVertex(consumer, pose, relativePosition, u, v, normal, color, alpha)
    }

    /**
     * One queued quad. distanceSquared is measured from the view-offset centre and is used only to
     * order drawing.
     */
    private data class BillboardQuad(
        val center: Vec3,
        val halfWidth: Double,
        val halfHeight: Double,
        val alpha: Int,
        val distanceSquared: Double,
        val color: SmokeRgb
    )
}
