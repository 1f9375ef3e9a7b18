/*
 * Projects far smoke clouds onto the GUI and paints them as layered filled ellipses through a
 * five-int rectangle-fill callback. render hands the frame's clouds to projectedFarSmokeClouds,
 * which filters them by config mode, handoff distance and render distance. projectCloud then
 * reduces each kept cloud to a screen center, pixel radius, seed and alpha using a pinhole
 * projection along the camera's forward, left and up axes. drawProjectedCloud either stacks
 * billboard layers and adds a per-shape signature, or scatters small ellipses placed by the
 * deterministic hash in unit. The object holds no fields, so every call recomputes everything from
 * the camera, config and clouds it is given.
 */
package evrelia.mods.openflares.client.flare.smoke

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.openFlaresMainCamera
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle
import evrelia.mods.openflares.domain.flare.FlareSmokeVisualShape
import org.joml.Vector3fc
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Screen-space far-smoke pass used when the far smoke render mode is the HUD overlay.
 *
 * Clouds beyond the vanilla chunk handoff distance and within the configured render
 * distance are projected onto the GUI and drawn as stacked filled ellipses.
 */
object OpenFlaresFlareSmokeOverlayRenderer {
    /**
     * Draws nothing when projection yields an empty list. The lambda adapts graphics.fill so the
     * drawing helpers below depend only on a (x0, y0, x1, y1, color) callback.
     */
    fun render(
        graphics: GuiGraphicsExtractor,
        clouds: List<SmokeCloud>,
        renderStyle: FlareSmokeRenderStyle,
    ) {
        val minecraft = Minecraft.getInstance()

        projectedFarSmokeClouds(
            minecraft = minecraft,
            guiWidth = graphics.guiWidth(),
            guiHeight = graphics.guiHeight(),
            clouds = clouds,
        ).forEach { cloud ->
            drawProjectedCloud(
                { x0, y0, x1, y1, color -> graphics.fill(x0, y0, x1, y1, color) },
                cloud,
                renderStyle,
            )
        }
    }
    /**
     * Returns an empty list when there is no level, the mode is not HUD_OVERLAY, there are no
     * clouds, or the GUI has zero or negative size. Camera basis, distances, focal length and time
     * are computed once and shared by every cloud in the pass.
     */
    private fun projectedFarSmokeClouds(
        minecraft: Minecraft,
        guiWidth: Int,
        guiHeight: Int,
        clouds: List<SmokeCloud>,
    ): List<ProjectedCloud> {
        val level = minecraft.level ?: return emptyList()
        if (farSmokeRenderMode() != OpenFlaresClientConfig.FarSmokeRenderMode.HUD_OVERLAY) return emptyList()
        if (clouds.isEmpty() || guiWidth <= 0 || guiHeight <= 0) return emptyList()

        val camera = minecraft.openFlaresMainCamera()
        val origin = cameraPosition(camera)
        val forward = cameraForward(camera)
        val left = cameraLeft(camera)
        val up = cameraUp(camera)
        val renderDistanceBlocks = configuredRenderDistanceBlocks()
        // Squared so each cloud can be tested against distanceToSqr without a square root.
        val renderDistanceSq = renderDistanceBlocks * renderDistanceBlocks
        val overlayStartDistanceBlocks = farSmokeStartDistanceBlocks(minecraft)
        // Focal length in GUI pixels from the vertical FOV. For example, guiHeight 480 at 70°
        // gives tan(35°)≈0.700 and focal ≈ 343, so a point 10 blocks to the side at depth 100
        // lands about 34 px from center.
        val focalLength = guiHeight / (2.0 * tan(Math.toRadians(verticalFovDegrees(minecraft)) * 0.5))
        val centerX = guiWidth * 0.5
        val centerY = guiHeight * 0.5
        // Game time and partial tick are read once so every cloud animates against the same
        // instant.
        val currentGameTime = level.gameTime
        val currentPartialTick = currentSmokePartialTick(minecraft)

        return clouds.mapNotNull { cloud ->
            val distanceSq = cloud.distanceToSqr(origin)
            val handoffDistance = cloud.vanillaChunkHandoffDistanceTo(origin)
            // Two different distances are used here. The handoff distance must strictly exceed the
            // overlay start, and the straight-line distance must be within the render distance. A
            // cloud right at the start distance is left to the other renderer.
            if (
                handoffDistance <= overlayStartDistanceBlocks ||
                distanceSq > renderDistanceSq
            ) {
                return@mapNotNull null
            }

            projectCloud(
                cloud = cloud,
                cameraPosition = origin,
                forward = forward,
                left = left,
                up = up,
                focalLength = focalLength,
                centerX = centerX,
                centerY = centerY,
                guiWidth = guiWidth,
                guiHeight = guiHeight,
                currentGameTime = currentGameTime,
                partialTick = currentPartialTick,
                handoffDistanceBlocks = handoffDistance,
                overlayStartDistanceBlocks = overlayStartDistanceBlocks,
                renderDistanceBlocks = renderDistanceBlocks,
            )
        }
    }
    /**
     * Returns null whenever the cloud would contribute nothing: finished or not yet bloomed, fully
     * faded, behind the camera, off screen, or with zero alpha.
     */
    private fun projectCloud(
        cloud: SmokeCloud,
        cameraPosition: Vec3,
        forward: Vector3fc,
        left: Vector3fc,
        up: Vector3fc,
        focalLength: Double,
        centerX: Double,
        centerY: Double,
        guiWidth: Int,
        guiHeight: Int,
        currentGameTime: Long,
        partialTick: Double,
        handoffDistanceBlocks: Double,
        overlayStartDistanceBlocks: Double,
        renderDistanceBlocks: Double,
    ): ProjectedCloud? {
        val visualProgress = cloud.visualProgress(currentGameTime, partialTick)
        if (visualProgress.remaining <= 0.0 || visualProgress.bloom <= 0.0) return null

        val relative = Vec3(cloud.x, cloud.y, cloud.z).subtract(cameraPosition)
        val distanceBlocks = sqrt(relative.lengthSqr())
        // The two fades are multiplied, so the cloud vanishes when either one reaches zero, and
        // partial fades compound.
        val renderDistanceFade =
            renderDistanceEdgeFade(
                distance = distanceBlocks,
                renderDistanceBlocks = renderDistanceBlocks,
            ) *
                farSmokeHandoffFade(
                    distance = handoffDistanceBlocks,
                    farSmokeStartDistanceBlocks = overlayStartDistanceBlocks,
                    renderDistanceBlocks = renderDistanceBlocks,
                )
        if (renderDistanceFade <= 0.0) return null

        val depth = dot(relative, forward)
        // Rejects points behind or nearly at the camera plane. Without this, dividing by a tiny or
        // negative depth would blow up the size or mirror the cloud across the screen.
        if (depth <= 0.05) return null

        // Subtracted because a positive offset along the left axis must move the point left on
        // screen. On the next line, a positive up offset must move the point toward smaller Y,
        // since GUI Y grows downward.
        val screenX = centerX - dot(relative, left) * focalLength / depth
        val screenY = centerY - dot(relative, up) * focalLength / depth
        // Apparent size shrinks with depth and is clamped to the overlay pixel limits. A far cloud
        // therefore never drops below MIN_OVERLAY_PIXEL_SIZE, and a close one never covers more
        // than MAX_OVERLAY_PIXEL_SIZE.
        val projectedDiameter = (cloud.size * visualProgress.sizeMultiplier * focalLength / depth)
            .coerceIn(MIN_OVERLAY_PIXEL_SIZE, MAX_OVERLAY_PIXEL_SIZE)
        val radius = max(1, (projectedDiameter * 0.5).roundToInt())
        // Culls only when the whole bounding square lies outside the GUI, so clouds straddling an
        // edge are still drawn.
        if (
            screenX + radius < 0.0 ||
            screenX - radius > guiWidth ||
            screenY + radius < 0.0 ||
            screenY - radius > guiHeight
        ) {
            return null
        }

        // Remaining is raised to 1.35 so fade-out accelerates near the end. With remaining 0.5,
        // bloom 1 and fade 1: 0.5^1.35≈0.392, and 255×0.392 truncates to 99 before the MAX_ALPHA
        // clamp.
        val alpha = (255.0 * visualProgress.remaining.pow(1.35) * visualProgress.bloom * renderDistanceFade)
            .toInt()
            .coerceIn(0, MAX_ALPHA)
        if (alpha <= 0) return null

        // The seed is id modulo 997. Kotlin's % keeps the sign of id, so the seed is stable per
        // cloud across frames and negative only for negative ids.
        return ProjectedCloud(
            centerX = screenX.roundToInt(),
            centerY = screenY.roundToInt(),
            radius = radius,
            seed = (cloud.id % 997L).toInt(),
            distanceSquared = relative.lengthSqr(),
            color = cloud.color,
            alpha = alpha,
        )
    }
    /**
     * Any style other than OPENFLARES_BILLBOARDS takes the particle scatter path instead of the
     * layered billboard look.
     */
    private fun drawProjectedCloud(
        fill: (Int, Int, Int, Int, Int) -> Unit,
        cloud: ProjectedCloud,
        renderStyle: FlareSmokeRenderStyle,
    ) {
        if (renderStyle != FlareSmokeRenderStyle.OPENFLARES_BILLBOARDS) {
            drawProjectedParticleCloud(fill, cloud)
            return
        }

        val primary = presentedSmokeRgb(cloud.color, primarySmokeRgb(cloud.color))
        val accent = presentedSmokeRgb(cloud.color, accentSmokeRgb(cloud.color))
        val highlight = presentedSmokeRgb(cloud.color, highlightSmokeRgb(cloud.color))

        // The four layers get rising opacity from haze (28%) to core (82%), so the center reads
        // denser than the rim.
        val hazeColor = argb((cloud.alpha * 0.28).toInt(), primary.red, primary.green, primary.blue)
        val outerColor = argb((cloud.alpha * 0.54).toInt(), accent.red, accent.green, accent.blue)
        val middleColor = argb((cloud.alpha * 0.78).toInt(), primary.red, primary.green, primary.blue)
        val innerColor = argb((cloud.alpha * 0.82).toInt(), highlight.red, highlight.green, highlight.blue)

        val radius = cloud.radius
        // Radius multipliers per layer. For example, radius 20 gives halo 25×16, shoulder 17×12
        // and core 9×6; max(1, …) keeps tiny clouds at least one pixel per axis.
        val haloRadiusX = max(1, (radius * 1.25).roundToInt())
        val haloRadiusY = max(1, (radius * 0.78).roundToInt())
        val shoulderRadiusX = max(1, (radius * 0.86).roundToInt())
        val shoulderRadiusY = max(1, (radius * 0.58).roundToInt())
        val coreRadiusX = max(1, (radius * 0.46).roundToInt())
        val coreRadiusY = max(1, (radius * 0.32).roundToInt())
        // For a non-negative seed, seed%7−3 spans −3..3 and seed%5−2 spans −2..2. The step is
        // radius/12 or radius/16, at least 1, so radius 20 shifts layers by up to 3 px
        // horizontally and 2 px vertically per cloud.
        val offsetX = (cloud.seed % 7 - 3) * max(1, radius / 12)
        val offsetY = (cloud.seed % 5 - 2) * max(1, radius / 16)

        // Layers are drawn back to front: the widest, faintest haze first, then the shoulders, the
        // middle and the core. The signature goes last so it stays on top.
        drawEllipse(
            fill,
            centerX = cloud.centerX,
            centerY = cloud.centerY + offsetY,
            radiusX = haloRadiusX,
            radiusY = haloRadiusY,
            color = hazeColor,
        )
        drawEllipse(
            fill,
            centerX = cloud.centerX - radius / 4 + offsetX,
            centerY = cloud.centerY - radius / 10,
            radiusX = shoulderRadiusX,
            radiusY = shoulderRadiusY,
            color = outerColor,
        )
        // The shoulder radii are swapped and the vertical one halved, giving a narrower, flatter
        // lobe offset right and down from the first shoulder.
        drawEllipse(
            fill,
            centerX = cloud.centerX + radius / 5,
            centerY = cloud.centerY + radius / 10 + offsetY,
            radiusX = shoulderRadiusY,
            radiusY = shoulderRadiusX / 2,
            color = outerColor,
        )
        drawEllipse(
            fill,
            centerX = cloud.centerX + offsetX / 2,
            centerY = cloud.centerY,
            radiusX = shoulderRadiusX,
            radiusY = shoulderRadiusY,
            color = middleColor,
        )
        drawEllipse(
            fill,
            centerX = cloud.centerX - radius / 7,
            centerY = cloud.centerY - radius / 12,
            radiusX = coreRadiusX,
            radiusY = coreRadiusY,
            color = innerColor,
        )
        drawProjectedSignature(fill, cloud, primary, accent, highlight)
    }
    /**
     * Adds a shape-specific accent over the billboard layers. Most shapes add one ellipse, while
     * DARK_ASH and DIAGONAL_PLUME add two.
     */
    private fun drawProjectedSignature(
        fill: (Int, Int, Int, Int, Int) -> Unit,
        cloud: ProjectedCloud,
        primary: SmokeRgb,
        accent: SmokeRgb,
        highlight: SmokeRgb,
    ) {
        val radius = cloud.radius
        when (cloud.color.smokeVisualShape) {
            FlareSmokeVisualShape.ROUND_CORE -> {
                drawEllipse(
                    fill,
                    centerX = cloud.centerX,
                    centerY = cloud.centerY,
                    radiusX = max(1, (radius * 0.24).roundToInt()),
                    radiusY = max(1, (radius * 0.24).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.86).toInt(),
                        highlight.red,
                        highlight.green,
                        highlight.blue,
                    ),
                )
            }

            FlareSmokeVisualShape.VERTICAL_PLUME -> {
                drawEllipse(
                    fill,
                    centerX = cloud.centerX,
                    centerY = cloud.centerY - radius / 8,
                    radiusX = max(1, (radius * 0.18).roundToInt()),
                    radiusY = max(1, (radius * 0.66).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.78).toInt(),
                        highlight.red,
                        highlight.green,
                        highlight.blue,
                    ),
                )
            }

            FlareSmokeVisualShape.HORIZONTAL_BAND -> {
                drawEllipse(
                    fill,
                    centerX = cloud.centerX,
                    centerY = cloud.centerY,
                    radiusX = max(1, (radius * 0.72).roundToInt()),
                    radiusY = max(1, (radius * 0.16).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.78).toInt(),
                        highlight.red,
                        highlight.green,
                        highlight.blue,
                    ),
                )
            }

            // Unlike the other shapes, DARK_ASH paints its main layer in the primary color at 96%
            // alpha. The result is a dark, nearly opaque mass with only a faint 18% highlight
            // glint.
            FlareSmokeVisualShape.DARK_ASH -> {
                drawEllipse(
                    fill,
                    centerX = cloud.centerX,
                    centerY = cloud.centerY,
                    radiusX = max(1, (radius * 0.62).roundToInt()),
                    radiusY = max(1, (radius * 0.36).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.96).toInt(),
                        primary.red,
                        primary.green,
                        primary.blue,
                    ),
                )
                drawEllipse(
                    fill,
                    centerX = cloud.centerX + radius / 5,
                    centerY = cloud.centerY - radius / 6,
                    radiusX = max(1, (radius * 0.24).roundToInt()),
                    radiusY = max(1, (radius * 0.08).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.18).toInt(),
                        highlight.red,
                        highlight.green,
                        highlight.blue,
                    ),
                )
            }

            // Two thin ellipses sit on opposite sides, one up-right and one down-left, because
            // screen Y grows downward. Together they suggest a slanted plume.
            FlareSmokeVisualShape.DIAGONAL_PLUME -> {
                drawEllipse(
                    fill,
                    centerX = cloud.centerX + radius / 5,
                    centerY = cloud.centerY - radius / 5,
                    radiusX = max(1, (radius * 0.34).roundToInt()),
                    radiusY = max(1, (radius * 0.13).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.72).toInt(),
                        highlight.red,
                        highlight.green,
                        highlight.blue,
                    ),
                )
                drawEllipse(
                    fill,
                    centerX = cloud.centerX - radius / 5,
                    centerY = cloud.centerY + radius / 6,
                    radiusX = max(1, (radius * 0.3).roundToInt()),
                    radiusY = max(1, (radius * 0.12).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.68).toInt(),
                        accent.red,
                        accent.green,
                        accent.blue,
                    ),
                )
            }

            FlareSmokeVisualShape.WIDE_HALO -> {
                drawEllipse(
                    fill,
                    centerX = cloud.centerX,
                    centerY = cloud.centerY,
                    radiusX = max(1, (radius * 0.8).roundToInt()),
                    radiusY = max(1, (radius * 0.18).roundToInt()),
                    color = argb(
                        (cloud.alpha * 0.74).toInt(),
                        highlight.red,
                        highlight.green,
                        highlight.blue,
                    ),
                )
            }
        }
    }
    /**
     * Particle count is radius/5 clamped to 5..12. Radius 20 gives 4, raised to 5; radius 40 gives
     * 8; radius 100 gives 20, capped at 12.
     */
    private fun drawProjectedParticleCloud(fill: (Int, Int, Int, Int, Int) -> Unit, cloud: ProjectedCloud) {
        val radius = cloud.radius
        val count = (radius / 5).coerceIn(5, 12)
        repeat(count) { index ->
            val baseOffsetX = centeredUnit(cloud.seed.toLong(), index, 0) * radius * 0.74
            val baseOffsetY = centeredUnit(cloud.seed.toLong(), index, 1) * radius * 0.45
            val (offsetX, offsetY) =
                shapedProjectedParticleOffset(
                    shape = cloud.color.smokeVisualShape,
                    offsetX = baseOffsetX,
                    offsetY = baseOffsetY,
                )
            // Particle radius ranges from 16% to 34% of the cloud radius, with a floor of one
            // pixel.
            val particleRadius =
                max(
                    1,
                    (radius * (0.16 + 0.18 * unit(cloud.seed.toLong(), index, 2))).roundToInt(),
                )
            // Each particle gets 20% to 48% of the cloud alpha; overlapping particles build up
            // density where they cluster.
            val alpha =
                (cloud.alpha * (0.20 + 0.28 * unit(cloud.seed.toLong(), index, 3)))
                    .toInt()
                    .coerceIn(0, MAX_ALPHA)
            // Branches are checked in order. For DARK_ASH every fourth index is highlighted, and
            // every shape highlights each fifth index. Remaining even indices get the accent and
            // odd ones the primary. Non-ash indices 0..5 therefore give highlight, primary,
            // accent, primary, accent, highlight.
            val particleColor =
                when {
                    cloud.color.smokeVisualShape == FlareSmokeVisualShape.DARK_ASH && index % 4 == 0 ->
                        highlightSmokeRgb(cloud.color)

                    index % 5 == 0 -> highlightSmokeRgb(cloud.color)
                    index % 2 == 0 -> accentSmokeRgb(cloud.color)
                    else -> primarySmokeRgb(cloud.color)
                }
            val presentedColor = presentedSmokeRgb(cloud.color, particleColor)
            val color = argb(alpha, presentedColor.red, presentedColor.green, presentedColor.blue)
            drawEllipse(
                fill,
                centerX = cloud.centerX + offsetX.roundToInt(),
                centerY = cloud.centerY + offsetY.roundToInt(),
                radiusX = particleRadius,
                radiusY = max(1, (particleRadius * 0.72).roundToInt()),
                color = color,
            )
        }
    }
    /**
     * Stretches the base scatter per shape. Most shapes scale x and y independently, while
     * DIAGONAL_PLUME shears x by 0.65·y so particles lean along a diagonal.
     */
    private fun shapedProjectedParticleOffset(
        shape: FlareSmokeVisualShape,
        offsetX: Double,
        offsetY: Double,
    ): Pair<Double, Double> =
        when (shape) {
            FlareSmokeVisualShape.ROUND_CORE -> offsetX to offsetY
            FlareSmokeVisualShape.VERTICAL_PLUME -> offsetX * 0.54 to offsetY * 1.70
            FlareSmokeVisualShape.HORIZONTAL_BAND -> offsetX * 1.62 to offsetY * 0.52
            FlareSmokeVisualShape.DARK_ASH -> offsetX * 1.24 to offsetY * 0.74
            FlareSmokeVisualShape.DIAGONAL_PLUME -> (offsetX + offsetY * 0.65) to offsetY * 1.12
            FlareSmokeVisualShape.WIDE_HALO -> offsetX * 1.72 to offsetY * 0.46
        }
    /**
     * Rescales unit's [0, 1) output to [−1, 1), so offsets spread evenly to both sides of the
     * cloud center.
     */
    private fun centeredUnit(seed: Long, index: Int, salt: Int): Double =
        unit(seed, index, salt) * 2.0 - 1.0

    // Deterministic hash of (seed, index, salt) mapped to [0, 1).
    private fun unit(seed: Long, index: Int, salt: Int): Double {
        // Long multiplication wraps on overflow, so large seeds and indices just fold into the
        // bits. The xor-shift and multiply rounds that follow spread each input bit across the
        // whole word.
        var value =
            seed * 1_103_515_245L +
                index * 2_147_483_647L +
                salt * 1_000_000_007L
        value = value xor (value ushr 30)
        value *= 5_847_584_765_409L
        value = value xor (value ushr 27)
        value *= 7_046_029_254_389L
        value = value xor (value ushr 31)
        // Keeps the top 53 bits, which a double holds exactly, and divides by 2^53
        // (9,007,199,254,740,992). The result is therefore strictly below 1.
        return (value.ushr(11) and 0x1F_FFFF_FFFF_FFFFL).toDouble() / 9_007_199_254_740_992.0
    }
}
