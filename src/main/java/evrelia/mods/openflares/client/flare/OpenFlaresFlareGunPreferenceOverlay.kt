/*
 * Draws a small HUD element for a held flare gun: a label followed by either a bordered square in
 * the gun's reload-preference color or the text "N/A" when no preference is set. render asks
 * visiblePreference whether anything should show, then drawOverlay measures the parts with
 * overlayMetrics, places the block with overlayPosition from the configured anchor and offsets,
 * and draws through two callbacks. The overlay settings are read from
 * OpenFlaresClientConfig.values() afresh on every render.
 */
package evrelia.mods.openflares.client.flare

import kotlin.math.ceil

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.world.item.ItemStack

import evrelia.mods.openflares.client.openFlaresHudHidden
import evrelia.mods.openflares.client.openFlaresScreen
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState

internal object OpenFlaresFlareGunPreferenceOverlay {
    val LAYER_ID: Identifier = Identifier.fromNamespaceAndPath("open_flares", "flare_gun_preference")

    private const val UNSET_TEXT = "N/A"
    /**
     * The border is one pixel on every side, which is why the metrics add twice this width to the
     * square size.
     */
    private const val COLOR_SQUARE_BORDER_WIDTH = 1
    private const val LABEL_TEXT_COLOR = 0xFFE8F3FF.toInt()
    private const val UNSET_TEXT_COLOR = 0xFFE8F3FF.toInt()
    private const val COLOR_SQUARE_BORDER = 0xCCF4F4F4.toInt()

    fun render(graphics: GuiGraphicsExtractor) {
        val minecraft = Minecraft.getInstance()
        // A null result hides the overlay entirely, while a VisiblePreference holding a null color
        // still draws the "N/A" placeholder.
        val preference = visiblePreference(minecraft) ?: return

        // Text and fills reach the graphics only through these lambdas, so the layout code never
        // touches the graphics object directly.
        drawOverlay(
            guiWidth = graphics.guiWidth(),
            guiHeight = graphics.guiHeight(),
            label = overlayLabel(),
            preference = preference.color,
            drawScaledText = { text, x, y, scale, color -> drawScaledText(graphics, text, x, y, scale, color) },
            fillPixel = { left, top, right, bottom, color -> graphics.fill(left, top, right, bottom, color) },
        )
    }

    private fun drawScaledText(graphics: GuiGraphicsExtractor, text: String, x: Int, y: Int, scale: Double, color: Int) {
        val pose = graphics.pose()
        // Pushing and popping keeps the translate and scale local to this one string. Drawing at
        // the origin after translating keeps x and y in unscaled GUI coordinates, and the false
        // flag turns off the drop shadow.
        pose.pushMatrix()
        pose.translate(x.toFloat(), y.toFloat())
        pose.scale(scale.toFloat(), scale.toFloat())
        graphics.text(Minecraft.getInstance().font, text, 0, 0, color, false)
        pose.popMatrix()
    }

    private fun drawOverlay(
        guiWidth: Int,
        guiHeight: Int,
        label: String,
        preference: FlareColor?,
        drawScaledText: (String, Int, Int, Double, Int) -> Unit,
        fillPixel: (Int, Int, Int, Int, Int) -> Unit,
    ) {
        val settings = OpenFlaresClientConfig.values().flareGunPreferenceOverlay
        val labelFontScale = settings.labelFontScale
        val valueFontScale = settings.valueFontScale
        val metrics = overlayMetrics(label, preference, settings)
        val position = overlayPosition(guiWidth, guiHeight, metrics, settings.anchor, settings.offsetX, settings.offsetY)
        val labelX = position.x
        // When the label is blank, both its width and the spacing are zero, so the value starts at
        // the overlay's left edge.
        val valueX = labelX + metrics.labelWidth + metrics.spacing

        if (label.isNotBlank()) {
            // Centers the label vertically within the taller of label and value, rounding down.
            // For example, a height of 10 and a label height of 7 give an offset of 1.
            val labelY = position.y + ((metrics.height - metrics.labelHeight) / 2).coerceAtLeast(0)
            drawScaledText(label, labelX, labelY, labelFontScale, LABEL_TEXT_COLOR)
        }
        if (preference == null) {
            val valueY = position.y + ((metrics.height - metrics.valueHeight) / 2).coerceAtLeast(0)
            drawScaledText(UNSET_TEXT, valueX, valueY, valueFontScale, UNSET_TEXT_COLOR)
            // Returning here skips both square fills.
            return
        }

        val squareSize = settings.colorSquareSize
        val squareY = position.y + ((metrics.height - metrics.valueHeight) / 2).coerceAtLeast(0)
        // The outer rectangle is the full square size plus two, and the inner fill then covers all
        // of it except a one-pixel ring. For example, a size of 8 gives a 10×10 border with the
        // color at offsets 1 through 9.
        fillPixel(valueX, squareY, valueX + metrics.valueWidth, squareY + metrics.valueHeight, COLOR_SQUARE_BORDER)
        fillPixel(
            valueX + COLOR_SQUARE_BORDER_WIDTH,
            squareY + COLOR_SQUARE_BORDER_WIDTH,
            valueX + COLOR_SQUARE_BORDER_WIDTH + squareSize,
            squareY + COLOR_SQUARE_BORDER_WIDTH + squareSize,
            preference.argbColor(),
        )
    }

    private fun overlayMetrics(
        label: String,
        preference: FlareColor?,
        settings: OpenFlaresClientConfig.FlareGunPreferenceOverlaySettings,
    ): OverlayMetrics {
        val font = Minecraft.getInstance().font
        // Scaled sizes are rounded up so layout never under-measures scaled text. For example, a
        // width of 37 at scale 0.75 gives 27.75, which becomes 28.
        val labelWidth = if (label.isBlank()) 0 else ceil(font.width(label) * settings.labelFontScale).toInt()
        val labelHeight = if (label.isBlank()) 0 else ceil(font.lineHeight * settings.labelFontScale).toInt()
        val valueWidth = if (preference == null) {
            ceil(font.width(UNSET_TEXT) * settings.valueFontScale).toInt()
        } else {
            settings.colorSquareSize + 2 * COLOR_SQUARE_BORDER_WIDTH
        }
        val valueHeight = if (preference == null) {
            ceil(font.lineHeight * settings.valueFontScale).toInt()
        } else {
            settings.colorSquareSize + 2 * COLOR_SQUARE_BORDER_WIDTH
        }
        // Padding between label and value applies only when there is a label to separate.
        val spacing = if (labelWidth > 0) settings.colorSquarePadding else 0
        return OverlayMetrics(labelWidth, labelHeight, valueWidth, valueHeight, spacing)
    }

    private fun overlayPosition(
        guiWidth: Int,
        guiHeight: Int,
        metrics: OverlayMetrics,
        anchor: OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor,
        offsetX: Int,
        offsetY: Int,
    ): OverlayPosition {
        // These are the largest origins that keep the whole block on screen. They fall to 0 when
        // the overlay is larger than the GUI.
        val maxLeft = (guiWidth - metrics.width).coerceAtLeast(0)
        val maxTop = (guiHeight - metrics.height).coerceAtLeast(0)
        val baseX = when (anchor) {
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_LEFT,
            -> 0
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_CENTER,
            -> maxLeft / 2
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_RIGHT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_RIGHT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_RIGHT,
            -> maxLeft
        }
        val baseY = when (anchor) {
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_RIGHT,
            -> 0
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.CENTER_RIGHT,
            -> maxTop / 2
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_LEFT,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_CENTER,
            OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.BOTTOM_RIGHT,
            -> maxTop
        }
        // Offsets are added after anchoring and then clamped, so they cannot push the block off
        // screen. For example, with a GUI width of 320, a block width of 50, TOP_RIGHT and offsetX
        // 10, x is 280, clamped to 270.
        return OverlayPosition(
            x = (baseX + offsetX).coerceIn(0, maxLeft),
            y = (baseY + offsetY).coerceIn(0, maxTop),
        )
    }

    private fun visiblePreference(minecraft: Minecraft): VisiblePreference? {
        val settings = OpenFlaresClientConfig.values().flareGunPreferenceOverlay
        // The overlay is hidden when it is disabled, when the HUD is hidden, or while
        // openFlaresScreen reports a screen.
        if (!settings.enabled || minecraft.openFlaresHudHidden() || minecraft.openFlaresScreen() != null) {
            return null
        }
        val player = minecraft.player ?: return null
        // When both hands hold a flare gun, the main hand wins.
        val stack = heldFlareGun(player.mainHandItem, player.offhandItem) ?: return null

        // A null preference from the gun state is kept inside the wrapper so the placeholder is
        // drawn.
        return VisiblePreference(OpenFlaresFlareGunState.reloadPreference(stack))
    }

    private fun heldFlareGun(mainHand: ItemStack, offHand: ItemStack): ItemStack? = when {
        OpenFlaresFlareGunState.isFlareGun(mainHand) -> mainHand
        OpenFlaresFlareGunState.isFlareGun(offHand) -> offHand
        else -> null
    }

    private fun overlayLabel(): String {
        val settings = OpenFlaresClientConfig.values().flareGunPreferenceOverlay
        // A custom label is used verbatim. If it is blank, the label and its spacing are dropped.
        return if (settings.customLabelTextEnabled) {
            settings.labelText
        } else {
            Component.translatable("overlay.open_flares.flare_gun_preference.label").string
        }
    }

    /**
     * Packs the smoke components into an opaque ARGB int. For example, red 255, green 128 and blue
     * 0 give 0xFFFF8000.
     */
    private fun FlareColor.argbColor(): Int =
        0xFF000000.toInt() or
            (smokeRed shl 16) or
            (smokeGreen shl 8) or
            smokeBlue

    private data class VisiblePreference(
        val color: FlareColor?,
    )

    private data class OverlayMetrics(
        val labelWidth: Int,
        val labelHeight: Int,
        val valueWidth: Int,
        val valueHeight: Int,
        val spacing: Int,
    ) {
        /**
         * The overall box is the label, spacing and value side by side, as tall as the taller
         * part. overlayPosition uses it for clamping.
         */
        val width: Int = labelWidth + spacing + valueWidth
        val height: Int = maxOf(labelHeight, valueHeight)
    }

    private data class OverlayPosition(
        val x: Int,
        val y: Int,
    )
}
