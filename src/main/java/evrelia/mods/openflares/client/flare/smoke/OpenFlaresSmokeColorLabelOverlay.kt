/*
 * Draws a HUD label naming the flare smoke colors the camera is aimed at. render asks displayText
 * for the string. displayText checks the config and the HUD state, then lookedAtSmokeColors scans
 * a snapshot of smoke clouds. It keeps clouds within render distance, in front of the camera,
 * close to the view ray and not hidden behind a block. Colors come out nearest first with repeats
 * removed. The text is then measured, placed at the configured anchor and offset, and drawn
 * through text and fill callbacks with an optional background. Config values are read again on
 * every call, so edits show on the next render.
 */
package evrelia.mods.openflares.client.flare.smoke

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import evrelia.mods.openflares.client.openFlaresHudHidden
import evrelia.mods.openflares.client.openFlaresMainCamera
import evrelia.mods.openflares.client.openFlaresScreen
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.domain.flare.FlareColor

/**
 * Holds no mutable state: each call reads the config and the current client state again.
 */
object OpenFlaresSmokeColorLabelOverlay {
    val LAYER_ID: Identifier = Identifier.fromNamespaceAndPath("open_flares", "smoke_color_label")

    /**
     * Clouds whose projection onto the view direction is 0.25 blocks or less are dropped, which
     * excludes clouds behind or level with the camera.
     */
    private const val MIN_LOOK_DEPTH_BLOCKS = 0.25
    /**
     * Floor for the look radius, so that small or young clouds can still be targeted.
     */
    private const val MIN_LOOK_RADIUS_BLOCKS = 0.85
    /**
     * Look radius is max(0.85, size * sizeMultiplier * 0.65). For example size 4 at multiplier 1
     * gives 2.6 blocks, while size 1 at 0.5 gives 0.325, which is raised to 0.85.
     */
    private const val LOOK_RADIUS_SCALE = 0.65
    private const val TEXT_SPACING_PIXELS = 4
    private const val BACKGROUND_PADDING_PIXELS = 3
    private const val COLOR_LIST_SEPARATOR = ", "
    /**
     * ARGB values; toInt() wraps the ones above Int.MAX_VALUE into negative ints carrying the same
     * bits.
     */
    private const val LABEL_TEXT_COLOR = 0xFFE8F3FF.toInt()
    private const val VALUE_TEXT_COLOR = 0xFFFFFFFF.toInt()
    private const val BACKGROUND_COLOR = 0xB0000000.toInt()

    /**
     * Draws nothing when displayText returns null. The two lambdas adapt graphics to the callback
     * shape that drawOverlay expects.
     */
    fun render(graphics: GuiGraphicsExtractor) {
        val minecraft = Minecraft.getInstance()
        val text = displayText(minecraft) ?: return
        drawOverlay(graphics.guiWidth(), graphics.guiHeight(), overlayLabel(), text, { value, x, y, scale, color ->
            drawScaledText(graphics, value, x, y, scale, color)
        }) { minX, minY, maxX, maxY, color ->
            graphics.fill(minX, minY, maxX, maxY, color)
        }
    }

    private fun drawScaledText(
        graphics: GuiGraphicsExtractor,
        text: String,
        x: Int,
        y: Int,
        scale: Double,
        color: Int,
    ) {
        // The matrix push and pop keep this translate and scale from leaking into later HUD draws.
        // Drawing at the origin means x and y stay in unscaled GUI pixels while only the glyphs
        // are scaled.
        val pose = graphics.pose()
        pose.pushMatrix()
        pose.translate(x.toFloat(), y.toFloat())
        pose.scale(scale.toFloat(), scale.toFloat())
        graphics.text(Minecraft.getInstance().font, text, 0, 0, color, false)
        pose.popMatrix()
    }

    /**
     * Checks run in this order: OFF mode, hidden HUD or open screen, then the scene scan. The scan
     * is skipped while nothing could be shown anyway.
     */
    private fun displayText(minecraft: Minecraft): String? {
        val settings = OpenFlaresClientConfig.values().smokeColorLabelOverlay
        if (settings.activation == OpenFlaresClientConfig.SmokeColorLabelActivation.OFF) {
            return null
        }
        if (minecraft.openFlaresHudHidden() || minecraft.openFlaresScreen() != null) {
            return null
        }
        val colors = lookedAtSmokeColors(minecraft)
        // POP_UP_LABEL shows nothing when no smoke is targeted. Every other non-OFF mode shows the
        // not-available text instead.
        if (colors.isEmpty() && settings.activation == OpenFlaresClientConfig.SmokeColorLabelActivation.POP_UP_LABEL) {
            return null
        }
        if (colors.isEmpty()) {
            return Component.translatable("overlay.open_flares.smoke_color_label.not_available").string
        }
        // first() is the nearest color, because lookedAtSmokeColors sorts by distance before it
        // dedupes.
        return if (settings.multipleFlaresStrategy == OpenFlaresClientConfig.SmokeColorLabelMultipleFlaresStrategy.SHOW_CLOSEST) {
            colorName(colors.first())
        } else {
            colors.joinToString(COLOR_LIST_SEPARATOR) { colorName(it) }
        }
    }

    /**
     * Returns an empty list when no level is loaded. The forward components, the game time and the
     * partial tick are read once and shared by every cloud test.
     */
    private fun lookedAtSmokeColors(minecraft: Minecraft): List<FlareColor> {
        val level = minecraft.level ?: return emptyList()
        val camera = minecraft.openFlaresMainCamera()
        val cameraPos = cameraPosition(camera)
        val forward = cameraForward(camera)
        val forwardX = forward.x().toDouble()
        val forwardY = forward.y().toDouble()
        val forwardZ = forward.z().toDouble()
        val currentGameTime = level.gameTime
        val partialTick = currentSmokePartialTick(minecraft)
        val maxDistance = configuredRenderDistanceBlocks()
        // Squared distances are compared throughout, so no square root is taken per cloud.
        val maxDistanceSquared = maxDistance * maxDistance
        return OpenFlaresFlareSmokeClient.smokeCloudSnapshot()
            .asSequence()
            .filterNot { it.isExpired(currentGameTime) }
            .mapNotNull { cloud ->
                lookedAtSmokeColor(
                    minecraft = minecraft,
                    cloud = cloud,
                    cameraPosition = cameraPos,
                    forwardX = forwardX,
                    forwardY = forwardY,
                    forwardZ = forwardZ,
                    currentGameTime = currentGameTime,
                    partialTick = partialTick,
                    maxDistanceSquared = maxDistanceSquared,
                )
            }
            .sortedBy { it.distanceSquared }
            .distinctBy { it.color }
            .map { it.color }
            .toList()
    }

    /**
     * Tests run cheapest first (range, then depth, then distance from the ray) and end with the
     * block raycast. Example with forward (0,0,1) and offset (3,0,4): distanceSquared 25, depth 4,
     * perpendicular squared 25-16=9. The cloud passes only if lookRadius is at least 3.
     */
    private fun lookedAtSmokeColor(
        minecraft: Minecraft,
        cloud: SmokeCloud,
        cameraPosition: Vec3,
        forwardX: Double,
        forwardY: Double,
        forwardZ: Double,
        currentGameTime: Long,
        partialTick: Double,
        maxDistanceSquared: Double,
    ): LookedAtSmokeColor? {
        val dx = cloud.x - cameraPosition.x
        val dy = cloud.y - cameraPosition.y
        val dz = cloud.z - cameraPosition.z
        val distanceSquared = dx * dx + dy * dy + dz * dz
        if (distanceSquared > maxDistanceSquared) {
            return null
        }

        // With a unit forward vector, depth is the distance along the view direction.
        val depth = dx * forwardX + dy * forwardY + dz * forwardZ
        if (depth <= MIN_LOOK_DEPTH_BLOCKS) {
            return null
        }
        // Floored at zero because rounding can make the difference slightly negative when the
        // cloud lies almost exactly on the ray.
        val perpendicularDistanceSquared = (distanceSquared - depth * depth).coerceAtLeast(0.0)
        val progress = cloud.visualProgress(currentGameTime, partialTick)
        val lookRadius = max(MIN_LOOK_RADIUS_BLOCKS, cloud.size * progress.sizeMultiplier * LOOK_RADIUS_SCALE)
        if (perpendicularDistanceSquared > lookRadius * lookRadius) {
            return null
        }
        if (!lineOfSightClear(minecraft, cameraPosition, cloud, distanceSquared, lookRadius)) {
            return null
        }

        return LookedAtSmokeColor(cloud.color, distanceSquared)
    }

    /**
     * Returns false without a level or a player. The ray runs from the camera to the cloud center
     * against block collision shapes and ignores fluids.
     */
    private fun lineOfSightClear(
        minecraft: Minecraft,
        cameraPosition: Vec3,
        cloud: SmokeCloud,
        distanceSquared: Double,
        lookRadius: Double,
    ): Boolean {
        val level = minecraft.level ?: return false
        val player = minecraft.player ?: return false
        val target = Vec3(cloud.x, cloud.y, cloud.z)
        val hit = level.clip(
            ClipContext(
                cameraPosition,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player,
            ),
        )
        // A miss means nothing solid lies between the camera and the cloud center.
        if (hit.type != HitResult.Type.BLOCK) {
            return true
        }

        // A block hit still counts as clear when it lies no nearer than lookRadius short of the
        // center, that is, inside the cloud's own extent. For example, at distance 10 with radius
        // 2, a hit at 8 or more passes and a hit at 7.9 fails.
        val distance = max(0.0, sqrt(distanceSquared.coerceAtLeast(0.0)) - lookRadius)
        return hit.location.distanceToSqr(cameraPosition) >= distance * distance
    }

    /**
     * valueX always leaves room for the label plus spacing. Both are zero for a blank label, so
     * the value then starts at position.x.
     */
    private fun drawOverlay(
        guiWidth: Int,
        guiHeight: Int,
        label: String,
        value: String,
        text: (text: String, x: Int, y: Int, scale: Double, color: Int) -> Unit,
        fill: (minX: Int, minY: Int, maxX: Int, maxY: Int, color: Int) -> Unit,
    ) {
        val settings = OpenFlaresClientConfig.values().smokeColorLabelOverlay
        val metrics = overlayMetrics(label, value, settings)
        val position = overlayPosition(guiWidth, guiHeight, metrics, settings.anchor, settings.offsetX, settings.offsetY)
        val valueX = position.x + metrics.labelWidth + metrics.spacing

        if (settings.backgroundEnabled) {
            // The padded background is clamped to the GUI bounds, so it can never start below 0 or
            // run past the screen edge.
            fill(
                max(0, position.x - BACKGROUND_PADDING_PIXELS),
                max(0, position.y - BACKGROUND_PADDING_PIXELS),
                min(guiWidth, position.x + metrics.width + BACKGROUND_PADDING_PIXELS),
                min(guiHeight, position.y + metrics.height + BACKGROUND_PADDING_PIXELS),
                BACKGROUND_COLOR,
            )
        }

        if (label.isNotBlank()) {
            // Centers each text vertically within the taller of the two lines. Integer division
            // rounds odd differences down.
            val labelY = position.y + max(0, (metrics.height - metrics.labelHeight) / 2)
            text(label, position.x, labelY, settings.labelFontScale, LABEL_TEXT_COLOR)
        }

        val valueY = position.y + max(0, (metrics.height - metrics.valueHeight) / 2)
        text(value, valueX, valueY, settings.valueFontScale, VALUE_TEXT_COLOR)
    }

    /**
     * Scaled sizes are rounded up so the box covers the scaled glyphs. Example: font width 40 at
     * scale 1.5 gives 60, and line height 9 at 1.5 gives 13.5, rounded to 14. A blank label adds
     * no width, height or spacing.
     */
    private fun overlayMetrics(
        label: String,
        value: String,
        settings: OpenFlaresClientConfig.SmokeColorLabelOverlaySettings,
    ): OverlayMetrics {
        val font = Minecraft.getInstance().font
        val labelWidth = if (label.isBlank()) {
            0
        } else {
            ceil(font.width(label) * settings.labelFontScale).toInt()
        }
        val labelHeight = if (label.isBlank()) {
            0
        } else {
            ceil(font.lineHeight * settings.labelFontScale).toInt()
        }
        val valueWidth = ceil(font.width(value) * settings.valueFontScale).toInt()
        val valueHeight = ceil(font.lineHeight * settings.valueFontScale).toInt()
        val spacing = if (labelWidth > 0) TEXT_SPACING_PIXELS else 0
        return OverlayMetrics(labelWidth, labelHeight, valueWidth, valueHeight, spacing)
    }

    /**
     * maxX and maxY are the room left after the box, floored at 0. Anchors pick 0, half or all of
     * that room, then the offset is added and the result clamped. Example: GUI width 320 and box
     * width 100 give maxX 220. CENTER gives 110, and an offset of 150 yields 260, which is clamped
     * to 220. A box wider than the screen is pinned to 0.
     */
    private fun overlayPosition(
        guiWidth: Int,
        guiHeight: Int,
        metrics: OverlayMetrics,
        anchor: OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor,
        offsetX: Int,
        offsetY: Int,
    ): OverlayPosition {
        val maxX = (guiWidth - metrics.width).coerceAtLeast(0)
        val maxY = (guiHeight - metrics.height).coerceAtLeast(0)
        val anchorX = when (anchor) {
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_LEFT -> 0
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_CENTER -> maxX / 2
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_RIGHT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_RIGHT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_RIGHT -> maxX
        }
        val anchorY = when (anchor) {
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_RIGHT -> 0
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_RIGHT -> maxY / 2
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_RIGHT -> maxY
        }
        return OverlayPosition(
            (anchorX + offsetX).coerceIn(0, maxX),
            (anchorY + offsetY).coerceIn(0, maxY),
        )
    }

    /**
     * Custom text is used as-is; a blank custom label hides the label and its spacing in
     * drawOverlay.
     */
    private fun overlayLabel(): String {
        val settings = OpenFlaresClientConfig.values().smokeColorLabelOverlay
        return if (settings.customLabelTextEnabled) {
            settings.labelText
        } else {
            Component.translatable("overlay.open_flares.smoke_color_label.label").string
        }
    }

    /**
     * Resolves the color's translation key in the current client language.
     */
    private fun colorName(color: FlareColor): String = Component.translatable(color.translationKey).string

    /**
     * distanceSquared is kept only to order colors nearest first.
     */
    private data class LookedAtSmokeColor(
        val color: FlareColor,
        val distanceSquared: Double,
    )

    /**
     * Sizes are in GUI pixels and already include the font scales. width lays label, spacing and
     * value side by side, and height is the taller of the two lines.
     */
    private data class OverlayMetrics(
        val labelWidth: Int,
        val labelHeight: Int,
        val valueWidth: Int,
        val valueHeight: Int,
        val spacing: Int,
    ) {
        val width: Int = labelWidth + spacing + valueWidth
        val height: Int = max(labelHeight, valueHeight)
    }

    private data class OverlayPosition(
        val x: Int,
        val y: Int,
    )
}
