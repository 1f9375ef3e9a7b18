/*
 * Shows a pausing menu that explains client versus server settings inside a bordered text panel
 * and offers buttons to open each settings screen or go back. init places the buttons, and the
 * first two sit below the description block. Their position comes from the same descriptionY
 * arithmetic that extractRenderState uses to draw the text, so the buttons and the text stay
 * aligned. Each frame, the panel background is drawn first, then a one-pixel border, then the
 * centered lines. Closing hands control back to the parent screen.
 */
package evrelia.mods.openflares.client.config

import kotlin.math.max
import kotlin.math.min

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * parent is the screen restored by onClose; it may be null, and it is passed through to setScreen
 * unchanged.
 */
class OpenFlaresConfigHomeScreen(
    private val parent: Screen?,
) : Screen(Component.translatable("screen.open_flares.config.home.title")) {
    override fun init() {
        // Button width is the screen width minus 40, clamped to 140..220: a width of 200 gives
        // 160, 400 gives 220, and 150 gives 140.
        val buttonWidth = min(220, max(140, width - 40))
        val x = width / 2 - buttonWidth / 2
        // Computed once per init; the second button is offset by 28, which is BUTTON_HEIGHT 20
        // plus an 8-pixel gap.
        val firstButtonY = firstButtonY()
        addRenderableWidget(button(Component.translatable("screen.open_flares.config.home.client"), x, firstButtonY, buttonWidth) {
            OpenFlaresMinecraftClientScreens.setScreen(OpenFlaresConfigScreen(this))
        })
        addRenderableWidget(button(Component.translatable("screen.open_flares.config.home.server"), x, firstButtonY + 28, buttonWidth) {
            OpenFlaresMinecraftClientScreens.setScreen(OpenFlaresServerConfigScreen(this))
        })
        // The Done button is anchored 28 pixels above the bottom edge, independent of the
        // description layout.
        addRenderableWidget(button(Component.translatable("gui.done"), x, height - 28, buttonWidth) { onClose() })
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        // Base rendering runs first, so the title, panel and text below are drawn after it in the
        // same frame.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
        graphics.centeredText(font, title, width / 2, TITLE_Y, TITLE_COLOR)
        val lines = descriptionLines()
        val panel = descriptionPanel(lines)
        // The background is filled first, and the four one-pixel strips along the top, bottom,
        // left and right edges then overlay it as a border inside the panel rectangle.
        graphics.fill(panel.left, panel.top, panel.right, panel.bottom, DESCRIPTION_PANEL_BACKGROUND)
        graphics.fill(panel.left, panel.top, panel.right, panel.top + 1, DESCRIPTION_PANEL_BORDER)
        graphics.fill(panel.left, panel.bottom - 1, panel.right, panel.bottom, DESCRIPTION_PANEL_BORDER)
        graphics.fill(panel.left, panel.top, panel.left + 1, panel.bottom, DESCRIPTION_PANEL_BORDER)
        graphics.fill(panel.right - 1, panel.top, panel.right, panel.bottom, DESCRIPTION_PANEL_BORDER)
        lines.forEachIndexed { index, line ->
            graphics.centeredText(font, line, width / 2, descriptionY(index), DESCRIPTION_COLOR)
        }
    }

    override fun onClose() {
        OpenFlaresMinecraftClientScreens.setScreen(parent)
    }

    override fun isPauseScreen(): Boolean = true

    private fun button(message: Component, x: Int, y: Int, width: Int, onPress: () -> Unit): Button =
        Button.builder(message) { onPress() }
            .bounds(x, y, width, BUTTON_HEIGHT)
            .build()

    /**
     * With four lines, descriptionY(3) is 56 + 36 = 92, plus 20 gives 112. At height 240 the
     * result is max(112, 116) = 116; at height 200 it is 112, so the buttons never overlap the
     * text.
     */
    private fun firstButtonY(): Int =
        max(descriptionY(DESCRIPTION_LINE_KEYS.lastIndex) + DESCRIPTION_BUTTON_PADDING, height / 2 - 4)

    private fun descriptionLines(): List<Component> =
        DESCRIPTION_LINE_KEYS.map { Component.translatable(it) }

    private fun descriptionY(index: Int): Int =
        DESCRIPTION_TOP_Y + index * DESCRIPTION_LINE_HEIGHT

    private fun descriptionPanel(lines: List<Component>): DescriptionPanel {
        // The panel keeps a 12-pixel margin on each side and is never narrower than 1: a width of
        // 320 gives 296.
        val maxPanelWidth = (width - DESCRIPTION_PANEL_SCREEN_MARGIN * 2).coerceAtLeast(1)
        // An empty list yields 0, leaving only the padding and the minimum width.
        val lineWidth = lines.maxOfOrNull(font::width) ?: 0
        // Widest line plus 24, capped at maxPanelWidth, then raised to min(300, maxPanelWidth).
        // Because that floor never exceeds the cap, the result stays in range: a 200-pixel line
        // gives 300 on wide screens and 296 at width 320.
        val panelWidth = (lineWidth + DESCRIPTION_PANEL_HORIZONTAL_PADDING * 2)
            .coerceAtMost(maxPanelWidth)
            .coerceAtLeast(min(DESCRIPTION_PANEL_MIN_WIDTH, maxPanelWidth))
        val left = width / 2 - panelWidth / 2
        // top is 48, eight pixels above the first text line at DESCRIPTION_TOP_Y 56.
        val top = TITLE_Y + 16
        // With four lines, bottom = 92 + 9 + 8 = 109, the last line's baseline area plus the
        // vertical padding.
        val bottom = descriptionY(DESCRIPTION_LINE_KEYS.lastIndex) + DESCRIPTION_TEXT_HEIGHT + DESCRIPTION_PANEL_VERTICAL_PADDING
        return DescriptionPanel(left, top, left + panelWidth, bottom)
    }

    private data class DescriptionPanel(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
    )

    private companion object {
        /**
         * List order sets line order, and the last index drives both the panel bottom and the
         * first button's position.
         */
        val DESCRIPTION_LINE_KEYS = listOf(
            "screen.open_flares.config.home.description.client",
            "screen.open_flares.config.home.description.client_details",
            "screen.open_flares.config.home.description.server",
            "screen.open_flares.config.home.description.dedicated_server",
        )
        const val BUTTON_HEIGHT = 20
        const val TITLE_Y = 32
        const val DESCRIPTION_TOP_Y = TITLE_Y + 24
        const val DESCRIPTION_LINE_HEIGHT = 12
        const val DESCRIPTION_TEXT_HEIGHT = 9
        const val DESCRIPTION_BUTTON_PADDING = 20
        const val DESCRIPTION_PANEL_MIN_WIDTH = 300
        const val DESCRIPTION_PANEL_SCREEN_MARGIN = 12
        const val DESCRIPTION_PANEL_HORIZONTAL_PADDING = 12
        const val DESCRIPTION_PANEL_VERTICAL_PADDING = 8
        /**
         * The ARGB hex literals exceed the Int range as written, so toInt keeps the 32-bit
         * pattern.
         */
        const val TITLE_COLOR = 0xFFFFFFFF.toInt()
        const val DESCRIPTION_COLOR = 0xFFECECEC.toInt()
        const val DESCRIPTION_PANEL_BACKGROUND = 0xD0101010.toInt()
        const val DESCRIPTION_PANEL_BORDER = 0x88FFFFFF.toInt()
    }
}
