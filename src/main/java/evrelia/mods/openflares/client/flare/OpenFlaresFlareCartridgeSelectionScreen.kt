/*
 * Shows a centered column of buttons for choosing a flare cartridge colour for the given hand,
 * optionally led by an "unset" choice that sends a null colour. `init` lays the buttons out and
 * records one `AvailabilityRow` per colour button. `extractRenderState` then reads those rows each
 * frame to draw the player's cartridge count beside each colour. Clicking any button sends the
 * selection to the server, first starting a client-predicted reload when `reloadAfterSelection` is
 * set, and then closes the screen.
 */
package evrelia.mods.openflares.client.flare

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.client.openFlaresSetScreen
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.OpenFlaresNetworking

class OpenFlaresFlareCartridgeSelectionScreen(
    private val hand: InteractionHand,
    private val reloadAfterSelection: Boolean,
    private val allowUnset: Boolean,
    private val showColorChoices: Boolean,
) : Screen(screenTitle(reloadAfterSelection)) {
    private var titleY = 24
    /**
     * Filled only by `init` and only for colour buttons, never for the unset button, so the hints
     * line up with colour rows alone.
     */
    private val availabilityRows = mutableListOf<AvailabilityRow>()

    private data class AvailabilityRow(val color: FlareColor, val buttonLeft: Int, val buttonTop: Int)

    override fun init() {
        // `init` runs again whenever the screen is resized, so stale rows from the previous layout
        // must be dropped first.
        availabilityRows.clear()
        val options = if (showColorChoices) FlareColor.entries.size + if (allowUnset) 1 else 0 else 0
        val left = (width - BUTTON_WIDTH) / 2
        // Each extra button adds one `BUTTON_STEP` of 24 below the first 20-pixel button, so five
        // options give 20 + 4 × 24 = 116.
        val blockHeight = if (options <= 0) 0 else BUTTON_HEIGHT + ((options - 1).coerceAtLeast(0) * BUTTON_STEP)
        val availableTop = TITLE_Y + TITLE_BUTTON_PADDING
        val availableBottom = height - blockHeight - BOTTOM_PADDING
        // Center the button block vertically, but keep it below the title and above the bottom padding.
        val top = ((height - blockHeight) / 2).coerceIn(availableTop, maxOf(availableTop, availableBottom))
        titleY = TITLE_Y
        var row = 0
        // The unset button takes the first row, so `row` becomes 1 and every colour button shifts
        // down one step.
        if (showColorChoices && allowUnset) {
            addSelectionButton(left, top, Component.translatable("button.open_flares.flare_cartridge.unset"), null)
            row++
        }
        if (showColorChoices) {
            FlareColor.entries.forEachIndexed { index, color ->
                val buttonTop = top + ((row + index) * BUTTON_STEP)
                addSelectionButton(left, buttonTop, Component.translatable(color.translationKey), color)
                availabilityRows.add(AvailabilityRow(color, left, buttonTop))
            }
        }
    }

    override fun extractRenderState(
        graphics: GuiGraphicsExtractor,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
        graphics.centeredText(font, title, width / 2, titleY, TITLE_TEXT_COLOR)
        drawAvailabilityHints(
            { component, x, y, color -> graphics.text(font, component, x, y, color) },
            graphics::item,
        )
    }

    /**
     * Keeps the game running behind the screen rather than pausing it.
     */
    override fun isPauseScreen(): Boolean = false

    private fun addSelectionButton(left: Int, top: Int, label: Component, color: FlareColor?) {
        addRenderableWidget(Button.builder(label) {
            // The local prediction starts before the network request is sent; a null `color` means
            // the unset choice.
            if (reloadAfterSelection) {
                OpenFlaresFlareGunClient.startPredictedReloadIfLikelyAccepted(Minecraft.getInstance(), hand, color)
            }
            OpenFlaresNetworking.requestSelectFlareCartridge(hand, color, reloadAfterSelection)
            onClose()
        }.bounds(left, top, BUTTON_WIDTH, BUTTON_HEIGHT).build())
    }

    private fun drawAvailabilityHints(
        text: (Component, Int, Int, Int) -> Unit,
        item: (ItemStack, Int, Int) -> Unit,
    ) {
        // No hints are drawn without a client player or in instant-build (creative) mode, where
        // cartridge counts are not shown.
        val player = Minecraft.getInstance().player ?: return
        if (player.abilities.instabuild) {
            return
        }
        availabilityRows.forEach { row ->
            val count = countCartridges(row.color)
            val label = if (count > 0) {
                Component.literal(count.toString())
            } else {
                Component.translatable("screen.open_flares.flare_cartridge.count_unavailable")
            }
            val textX = availabilityX(row, label, count > 0)
            // Centres one text line inside the 20-pixel button; the 16-pixel icon at `buttonTop +
            // 2` is centred the same way.
            val textY = row.buttonTop + ((BUTTON_HEIGHT - font.lineHeight) / 2)
            if (count > 0) {
                item(ItemStack(OpenFlaresItems.flareCartridgeItem(row.color)), textX, row.buttonTop + 2)
                text(label, textX + ITEM_SIZE + ITEM_COUNT_PADDING, textY, COUNT_TEXT_COLOR)
            } else {
                text(label, textX, textY, UNAVAILABLE_TEXT_COLOR)
            }
        }
    }

    /**
     * Sums stack sizes over every inventory slot and is recomputed each frame for each colour; it
     * returns 0 when there is no player.
     */
    private fun countCartridges(color: FlareColor): Int {
        val player = Minecraft.getInstance().player ?: return 0
        val cartridgeItem = OpenFlaresItems.flareCartridgeItem(color)
        var total = 0
        for (slot in 0 until player.inventory.containerSize) {
            val stack = player.inventory.getItem(slot)
            if (!stack.isEmpty && stack.item == cartridgeItem) {
                total += stack.count
            }
        }
        return total
    }

    /**
     * Prefers placing the hint to the right of the button; with width 320 the button starts at 85,
     * so the hint starts at 85 + 150 + 8 = 243 if its content ends within 312.
     */
    private fun availabilityX(row: AvailabilityRow, label: Component, includeItem: Boolean): Int {
        val contentWidth = if (includeItem) {
            ITEM_SIZE + ITEM_COUNT_PADDING + font.width(label)
        } else {
            font.width(label)
        }
        val rightX = row.buttonLeft + BUTTON_WIDTH + AVAILABILITY_PADDING
        if (rightX + contentWidth <= width - SCREEN_SIDE_PADDING) {
            return rightX
        }
        // Otherwise the hint goes to the left of the button, clamped so it never starts closer
        // than 8 pixels to the left edge.
        val leftX = row.buttonLeft - AVAILABILITY_PADDING - contentWidth
        return leftX.coerceAtLeast(SCREEN_SIDE_PADDING)
    }

    companion object {
        private const val BUTTON_WIDTH = 150
        private const val BUTTON_HEIGHT = 20
        private const val BUTTON_STEP = BUTTON_HEIGHT + 4
        private const val TITLE_Y = 18
        private const val TITLE_BUTTON_PADDING = 24
        private const val BOTTOM_PADDING = 12
        private const val TITLE_TEXT_COLOR = 0xFFFFFFFF.toInt()
        private const val COUNT_TEXT_COLOR = 0xFFE8F3FF.toInt()
        private const val UNAVAILABLE_TEXT_COLOR = 0xFF9CA3AF.toInt()
        private const val ITEM_SIZE = 16
        private const val ITEM_COUNT_PADDING = 4
        private const val AVAILABILITY_PADDING = 8
        private const val SCREEN_SIDE_PADDING = 8

        fun open(
            hand: InteractionHand,
            reloadAfterSelection: Boolean,
            allowUnset: Boolean,
            showColorChoices: Boolean,
            allowUnload: Boolean,
        ) {
            Minecraft.getInstance().openFlaresSetScreen(
                OpenFlaresFlareCartridgeSelectionScreen(hand, reloadAfterSelection, allowUnset, showColorChoices),
            )
        }

        /**
         * Lives in the companion because it is evaluated in the superclass constructor call,
         * before any instance member exists.
         */
        private fun screenTitle(reloadAfterSelection: Boolean): Component = if (reloadAfterSelection) {
            Component.translatable("screen.open_flares.flare_gun_reload")
        } else {
            Component.translatable("screen.open_flares.flare_gun_reload_preference")
        }
    }
}
