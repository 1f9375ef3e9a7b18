/*
 * Builds a paged, scrollable settings screen for the client config, with on/off toggles, value
 * cycles, numeric steppers with draggable bars, text fields, and one read-only server value. On
 * each `init` the config is reloaded from storage, all widgets are rebuilt in viewport-local
 * coordinates, and the current scroll offset is applied. Button changes and bar releases save
 * through `OpenFlaresClientConfig.save` and then replace the screen with a new instance that keeps
 * the page and scroll offset. Bar drags change only the in-memory `values` until the mouse is
 * released. Text edits save on each keystroke without a rebuild. Scrolling only moves the widgets
 * that were registered for it, and it hides and deactivates any widget that is not fully inside
 * the viewport.
 */
package evrelia.mods.openflares.client.config

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.ConfirmScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig

/**
 * The screen is recreated rather than edited in place: tabs, saves and refreshes all construct a
 * new instance, passing the same `parent` so that closing still returns to the original caller.
 * `initialScrollOffset` carries the scroll position across these rebuilds.
 */
class OpenFlaresConfigScreen(
    private val parent: Screen?,
    private val page: Page = Page.SMOKE,
    private val initialScrollOffset: Double = 0.0,
) : Screen(Component.translatable("screen.open_flares.config.title")) {
    /**
     * Text labels are drawn by hand in `extractRenderState` rather than as widgets, so this list
     * is repositioned by `updateScrollViewport` along with `scrollWidgets`.
     */
    private val labels = mutableListOf<LabelRow>()
    /**
     * Holds every widget that moves with scrolling, together with its viewport-local y and the
     * active state it should have when visible. Tabs and the bottom buttons are not in this list,
     * so they stay fixed.
     */
    private val scrollWidgets = mutableListOf<ScrollWidget>()
    /**
     * One entry per numeric value widget. It is used for hit-testing drags and for painting the
     * fill bar over the widget.
     */
    private val numberBars = mutableListOf<NumberBar>()
    /**
     * A freshly constructed `Values` serves as the set of defaults that each row compares against
     * and resets to.
     */
    private val defaults = OpenFlaresClientConfig.Values()
    /**
     * This is the working copy that the row updaters copy from. It is replaced on every save, and
     * also during a bar drag, where it is changed in memory only.
     */
    private var values = OpenFlaresClientConfig.values()
    private var scrollOffset = initialScrollOffset
    /**
     * Bottom edge of the lowest row in local coordinates. It is grown by `trackContentBottom` and
     * drives `maxScrollOffset`.
     */
    private var contentHeight = 0
    /**
     * The number bar under an in-progress primary-button drag, or null when no drag is in
     * progress.
     */
    private var activeNumberBar: NumberBar? = null

    /**
     * Each page has its own translation keys for the tab button and for the heading shown under
     * the screen title.
     */
    enum class Page(private val tabKey: String, private val titleKey: String) {
        SMOKE("screen.open_flares.config.tab.smoke", "screen.open_flares.config.page.smoke"),
        OVERLAY("screen.open_flares.config.tab.overlay", "screen.open_flares.config.page.overlay"),
        OVERLAY_LAYOUT("screen.open_flares.config.tab.overlay_layout", "screen.open_flares.config.page.overlay_layout"),
        ACCESSIBILITY("screen.open_flares.config.tab.accessibility", "screen.open_flares.config.page.accessibility"),
        ;

        fun tabTitle(): Component = Component.translatable(tabKey)

        fun title(): Component = Component.translatable(titleKey)
    }

    /**
     * `init` can run again on the same instance, for example after a resize. Every list and
     * counter is therefore cleared first, so that rows are not added twice and `contentHeight` is
     * not kept from an earlier layout.
     */
    override fun init() {
        labels.clear()
        scrollWidgets.clear()
        numberBars.clear()
        contentHeight = 0
        activeNumberBar = null
        // Reloading here means that each rebuilt screen shows what was actually stored, including
        // any changes made by `save`.
        values = OpenFlaresClientConfig.reload()
        addTabs()

        // Row positions are relative to the top of the scroll viewport.
        when (page) {
            Page.SMOKE -> addSmokeRows(0)
            Page.OVERLAY -> addOverlayRows(0)
            Page.OVERLAY_LAYOUT -> addOverlayLayoutRows(0)
            Page.ACCESSIBILITY -> addAccessibilityRows(0)
        }
        // The content height can change between layouts, because compact and desktop layouts use
        // different row steps. The carried-over offset is therefore clamped before it is applied.
        scrollOffset = scrollOffset.coerceIn(0.0, maxScrollOffset())
        updateScrollViewport()

        // The bottom buttons sit below `scrollViewportBottom` (height - 42) and are not
        // scrollable.
        val controlY = height - 32
        // Each button is half the free width, bounded to 80..148. For example, width 400 gives
        // (400 - 36) / 2 = 182, which is capped to 148. The two buttons plus the 12 px gap are
        // centred on width / 2.
        val resetWidth = minOf(148, maxOf(80, (width - 36) / 2))
        val gap = 12
        val groupLeft = width / 2 - resetWidth - gap / 2
        addConfigWidget(
            button(Component.translatable("screen.open_flares.config.reset"), groupLeft, controlY, resetWidth) {
                openFullResetConfirmation()
            },
        )
        addConfigWidget(
            button(Component.translatable("gui.done"), groupLeft + resetWidth + gap, controlY, resetWidth) {
                onClose()
            },
        )
    }

    /**
     * Each row reads its current value from `values` and its default from `defaults`. The trailing
     * lambda builds a full `Values` copy with that one field replaced.
     */
    private fun addSmokeRows(baseY: Int) {
        var y = baseY
        addBooleanRow(
            y,
            "screen.open_flares.config.flare_smoke_transparency_enabled",
            values.presentation.flareSmokeTransparencyEnabled,
            defaults.presentation.flareSmokeTransparencyEnabled,
        ) { enabled -> values.copy(presentation = values.presentation.copy(flareSmokeTransparencyEnabled = enabled)) }
        y += rowStep()
        addBooleanRow(
            y,
            "screen.open_flares.config.flare_smoke_stable_colors_enabled",
            values.presentation.flareSmokeStableColorsEnabled,
            defaults.presentation.flareSmokeStableColorsEnabled,
        ) { enabled -> values.copy(presentation = values.presentation.copy(flareSmokeStableColorsEnabled = enabled)) }
        y += rowStep()
        addCycleRow(
            y,
            "screen.open_flares.config.far_smoke_render_mode",
            values.flares.farSmokeRenderMode,
            defaults.flares.farSmokeRenderMode,
            ::farSmokeRenderModeLabel,
            { current -> OpenFlaresClientConfig.FarSmokeRenderMode.entries.nextEntry(current) },
        ) { mode -> values.copy(flares = values.flares.copy(farSmokeRenderMode = mode)) }
        y += rowStep()
        addCycleRow(
            y,
            "screen.open_flares.config.far_smoke_lod_quality",
            values.flares.farSmokeLodQuality,
            defaults.flares.farSmokeLodQuality,
            ::farSmokeLodQualityLabel,
            { current -> OpenFlaresClientConfig.FarSmokeLodQuality.entries.nextEntry(current) },
        ) { quality -> values.copy(flares = values.flares.copy(farSmokeLodQuality = quality)) }
        y += rowStep()
        // The client distance is limited to 0..128 in steps of 1. The next row shows the
        // server-side limit next to it.
        addIntRow(
            y,
            "screen.open_flares.config.far_smoke_render_distance_chunks",
            values.flares.farSmokeRenderDistanceChunks,
            defaults.flares.farSmokeRenderDistanceChunks,
            1,
            0,
            128,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(flares = values.flares.copy(farSmokeRenderDistanceChunks = value)) }
        y += rowStep()
        addSyncedServerSmokeDistanceRow(y)
    }

    private fun addOverlayRows(baseY: Int) {
        var y = baseY
        addBooleanRow(
            y,
            "screen.open_flares.config.preference_overlay_enabled",
            values.flareGunPreferenceOverlay.enabled,
            defaults.flareGunPreferenceOverlay.enabled,
        ) { enabled -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(enabled = enabled)) }
        y += rowStep()
        addBooleanRow(
            y,
            "screen.open_flares.config.preference_overlay_custom_label_text_enabled",
            values.flareGunPreferenceOverlay.customLabelTextEnabled,
            defaults.flareGunPreferenceOverlay.customLabelTextEnabled,
        ) { enabled ->
            values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(customLabelTextEnabled = enabled))
        }
        y += rowStep()
        // The label text field is editable only while the custom-label toggle above it is on.
        // Toggling that row saves and rebuilds the screen, so the field picks up the new state.
        addTextRow(
            y,
            "screen.open_flares.config.preference_overlay_label_text",
            values.flareGunPreferenceOverlay.labelText,
            defaults.flareGunPreferenceOverlay.labelText,
            values.flareGunPreferenceOverlay.customLabelTextEnabled,
        ) { labelText -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(labelText = labelText)) }
        y += rowStep()
        addCycleRow(
            y,
            "screen.open_flares.config.preference_overlay_anchor",
            values.flareGunPreferenceOverlay.anchor,
            defaults.flareGunPreferenceOverlay.anchor,
            ::anchorLabel,
            { current -> OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.entries.nextEntry(current) },
        ) { anchor -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(anchor = anchor)) }
        y += rowStep()
        // Overlay offsets are limited to -400..400, in steps of 1.
        addIntRow(
            y,
            "screen.open_flares.config.preference_overlay_offset_x",
            values.flareGunPreferenceOverlay.offsetX,
            defaults.flareGunPreferenceOverlay.offsetX,
            1,
            -400,
            400,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(offsetX = value)) }
        y += rowStep()
        addIntRow(
            y,
            "screen.open_flares.config.preference_overlay_offset_y",
            values.flareGunPreferenceOverlay.offsetY,
            defaults.flareGunPreferenceOverlay.offsetY,
            1,
            -400,
            400,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(offsetY = value)) }
    }

    private fun addOverlayLayoutRows(baseY: Int) {
        var y = baseY
        // Font scales move in steps of 0.05 within 0.25..2.0. Snapping is relative to `min`, so
        // valid values are 0.25 + k * 0.05.
        addDoubleRow(
            y,
            "screen.open_flares.config.preference_overlay_label_font_scale",
            values.flareGunPreferenceOverlay.labelFontScale,
            defaults.flareGunPreferenceOverlay.labelFontScale,
            0.05,
            0.25,
            2.0,
            ::decimalLabel,
        ) { value -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(labelFontScale = value)) }
        y += rowStep()
        addDoubleRow(
            y,
            "screen.open_flares.config.preference_overlay_value_font_scale",
            values.flareGunPreferenceOverlay.valueFontScale,
            defaults.flareGunPreferenceOverlay.valueFontScale,
            0.05,
            0.25,
            2.0,
            ::decimalLabel,
        ) { value -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(valueFontScale = value)) }
        y += rowStep()
        // The square size is limited to 1..32 and the padding to 0..24, both in whole steps.
        addIntRow(
            y,
            "screen.open_flares.config.preference_overlay_color_square_size",
            values.flareGunPreferenceOverlay.colorSquareSize,
            defaults.flareGunPreferenceOverlay.colorSquareSize,
            1,
            1,
            32,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(colorSquareSize = value)) }
        y += rowStep()
        addIntRow(
            y,
            "screen.open_flares.config.preference_overlay_color_square_padding",
            values.flareGunPreferenceOverlay.colorSquarePadding,
            defaults.flareGunPreferenceOverlay.colorSquarePadding,
            1,
            0,
            24,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(flareGunPreferenceOverlay = values.flareGunPreferenceOverlay.copy(colorSquarePadding = value)) }
    }

    /**
     * This page has the most rows (eleven), so it is the one most likely to overflow the viewport
     * and need the scrollbar.
     */
    private fun addAccessibilityRows(baseY: Int) {
        var y = baseY
        addCycleRow(
            y,
            "screen.open_flares.config.smoke_color_label_activation",
            values.smokeColorLabelOverlay.activation,
            defaults.smokeColorLabelOverlay.activation,
            ::smokeColorLabelActivationLabel,
            { current -> OpenFlaresClientConfig.SmokeColorLabelActivation.entries.nextEntry(current) },
        ) { activation -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(activation = activation)) }
        y += rowStep()
        addCycleRow(
            y,
            "screen.open_flares.config.smoke_color_label_multiple_flares_strategy",
            values.smokeColorLabelOverlay.multipleFlaresStrategy,
            defaults.smokeColorLabelOverlay.multipleFlaresStrategy,
            ::smokeColorLabelMultipleFlaresStrategyLabel,
            { current -> OpenFlaresClientConfig.SmokeColorLabelMultipleFlaresStrategy.entries.nextEntry(current) },
        ) { strategy ->
            values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(multipleFlaresStrategy = strategy))
        }
        y += rowStep()
        addBooleanRow(
            y,
            "screen.open_flares.config.smoke_color_label_background_enabled",
            values.smokeColorLabelOverlay.backgroundEnabled,
            defaults.smokeColorLabelOverlay.backgroundEnabled,
        ) { enabled -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(backgroundEnabled = enabled)) }
        y += rowStep()
        addBooleanRow(
            y,
            "screen.open_flares.config.smoke_color_label_custom_label_text_enabled",
            values.smokeColorLabelOverlay.customLabelTextEnabled,
            defaults.smokeColorLabelOverlay.customLabelTextEnabled,
        ) { enabled -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(customLabelTextEnabled = enabled)) }
        y += rowStep()
        addTextRow(
            y,
            "screen.open_flares.config.smoke_color_label_label_text",
            values.smokeColorLabelOverlay.labelText,
            defaults.smokeColorLabelOverlay.labelText,
            values.smokeColorLabelOverlay.customLabelTextEnabled,
        ) { labelText -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(labelText = labelText)) }
        y += rowStep()
        addCycleRow(
            y,
            "screen.open_flares.config.smoke_color_label_anchor",
            values.smokeColorLabelOverlay.anchor,
            defaults.smokeColorLabelOverlay.anchor,
            ::anchorLabel,
            { current -> OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.entries.nextEntry(current) },
        ) { anchor -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(anchor = anchor)) }
        y += rowStep()
        addIntRow(
            y,
            "screen.open_flares.config.smoke_color_label_offset_x",
            values.smokeColorLabelOverlay.offsetX,
            defaults.smokeColorLabelOverlay.offsetX,
            1,
            -400,
            400,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(offsetX = value)) }
        y += rowStep()
        addIntRow(
            y,
            "screen.open_flares.config.smoke_color_label_offset_y",
            values.smokeColorLabelOverlay.offsetY,
            defaults.smokeColorLabelOverlay.offsetY,
            1,
            -400,
            400,
            { value -> Component.literal(value.toString()) },
        ) { value -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(offsetY = value)) }
        y += rowStep()
        addDoubleRow(
            y,
            "screen.open_flares.config.smoke_color_label_label_font_scale",
            values.smokeColorLabelOverlay.labelFontScale,
            defaults.smokeColorLabelOverlay.labelFontScale,
            0.05,
            0.25,
            2.0,
            ::decimalLabel,
        ) { value -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(labelFontScale = value)) }
        y += rowStep()
        addDoubleRow(
            y,
            "screen.open_flares.config.smoke_color_label_value_font_scale",
            values.smokeColorLabelOverlay.valueFontScale,
            defaults.smokeColorLabelOverlay.valueFontScale,
            0.05,
            0.25,
            2.0,
            ::decimalLabel,
        ) { value -> values.copy(smokeColorLabelOverlay = values.smokeColorLabelOverlay.copy(valueFontScale = value)) }
    }

    /**
     * The number bars are drawn after the superclass call, so they paint over the value buttons.
     * Labels are drawn only when `updateScrollViewport` marked them fully inside the viewport.
     */
    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
        graphics.centeredText(font, title, width / 2, TITLE_Y, TITLE_COLOR)
        graphics.centeredText(font, page.title(), width / 2, pageTitleY(), MUTED_COLOR)
        renderNumberBars(graphics)
        labels.forEach { label ->
            if (label.visible) {
                graphics.text(font, label.component, label.x, label.y, LABEL_COLOR)
            }
        }
        renderScrollbar(graphics)
    }

    /**
     * Widgets get the scroll event first. The screen scrolls only when the pointer is inside the
     * viewport and the content overflows. One wheel notch up (scrollY = 1) moves the offset by
     * -24, which moves the content down.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true
        if (!insideScrollViewport(mouseX, mouseY) || maxScrollOffset() <= 0.0) return false
        scrollBy(-scrollY * SCROLL_STEP)
        return true
    }

    /**
     * A primary click on a number bar is taken before the superclass sees it, so the value
     * button's own (empty) press handler never runs. Instead, the click starts a drag and sets the
     * value to the clicked position.
     */
    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        if (event.button() == PRIMARY_MOUSE_BUTTON && startNumberBarDrag(event.x, event.y)) {
            return true
        }
        return super.mouseClicked(event, doubleClick)
    }

    /**
     * While a bar drag is active, every drag event is routed to that bar, even if the pointer has
     * left the widget.
     */
    override fun mouseDragged(event: MouseButtonEvent, dragX: Double, dragY: Double): Boolean {
        activeNumberBar?.let { numberBar ->
            updateNumberBarFromMouse(numberBar, event.x)
            return true
        }
        return super.mouseDragged(event, dragX, dragY)
    }

    /**
     * Releasing the primary button ends a bar drag, which saves the value and rebuilds the screen.
     * Other releases fall through to the superclass.
     */
    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        if (event.button() == PRIMARY_MOUSE_BUTTON && finishNumberBarDrag()) {
            return true
        }
        return super.mouseReleased(event)
    }

    /**
     * Changes are already saved as they happen, so closing only returns to the parent screen.
     */
    override fun onClose() {
        OpenFlaresMinecraftClientScreens.setScreen(parent)
    }

    override fun isPauseScreen(): Boolean = true

    /**
     * Tab width is the free width split four ways, bounded to 64..112. For example, width 400
     * gives (400 - 32 - 12) / 4 = 89. The row of tabs is then centred. The current page's tab is
     * disabled, and the others open a new screen at scroll offset 0.
     */
    private fun addTabs() {
        val pages = Page.entries
        val tabWidth = minOf(TAB_WIDTH, maxOf(64, (width - 32 - CONTROL_GAP * (pages.size - 1)) / pages.size))
        val tabY = tabY()
        val totalWidth = tabWidth * pages.size + CONTROL_GAP * (pages.size - 1)
        var x = width / 2 - totalWidth / 2
        pages.forEach { targetPage ->
            val tab = button(targetPage.tabTitle(), x, tabY, tabWidth) {
                OpenFlaresMinecraftClientScreens.setScreen(OpenFlaresConfigScreen(parent, targetPage))
            }
            tab.active = targetPage != page
            addConfigWidget(tab)
            x += tabWidth + CONTROL_GAP
        }
    }

    /**
     * The main button writes the negation of the value shown when the row was built. The reset
     * button writes the default and is disabled when the value already equals the default.
     */
    private fun addBooleanRow(
        y: Int,
        labelKey: String,
        value: Boolean,
        defaultValue: Boolean,
        updater: (Boolean) -> OpenFlaresClientConfig.Values,
    ) {
        addLabel(labelKey, y)
        addControlButton(
            y = y,
            labelKey = labelKey,
            value = booleanLabel(value),
            isDefault = value == defaultValue,
            resetter = { updater(defaultValue) },
        ) {
            saveAndRefresh(updater(!value))
        }
    }

    /**
     * `nextValue` gives the value to store on press; the callers pass `nextEntry`, which wraps
     * from the last entry back to the first.
     */
    private fun <T> addCycleRow(
        y: Int,
        labelKey: String,
        value: T,
        defaultValue: T,
        formatter: (T) -> Component,
        nextValue: (T) -> T,
        updater: (T) -> OpenFlaresClientConfig.Values,
    ) {
        addLabel(labelKey, y)
        addControlButton(
            y = y,
            labelKey = labelKey,
            value = formatter(value),
            isDefault = value == defaultValue,
            resetter = { updater(defaultValue) },
        ) {
            saveAndRefresh(updater(nextValue(value)))
        }
    }

    /**
     * Integer settings reuse the double-based number row. Values are rounded back with
     * `roundToInt` before formatting and storing. With an integral `min` and a step of 1, snapped
     * values are already whole, so the rounding does not shift them.
     */
    private fun addIntRow(
        y: Int,
        labelKey: String,
        value: Int,
        defaultValue: Int,
        step: Int,
        min: Int,
        max: Int,
        formatter: (Int) -> Component,
        updater: (Int) -> OpenFlaresClientConfig.Values,
    ) {
        addNumberRow(
            y = y,
            labelKey = labelKey,
            value = value.toDouble(),
            defaultValue = defaultValue.toDouble(),
            step = step.toDouble(),
            min = min.toDouble(),
            max = max.toDouble(),
            formatter = { displayValue -> formatter(displayValue.roundToInt()) },
            updater = { displayValue -> updater(displayValue.roundToInt()) },
        )
    }

    private fun addDoubleRow(
        y: Int,
        labelKey: String,
        value: Double,
        defaultValue: Double,
        step: Double,
        min: Double,
        max: Double,
        formatter: (Double) -> Component,
        updater: (Double) -> OpenFlaresClientConfig.Values,
    ) {
        addNumberRow(
            y = y,
            labelKey = labelKey,
            value = value,
            defaultValue = defaultValue,
            step = step,
            min = min,
            max = max,
            formatter = formatter,
            updater = updater,
        )
    }

    /**
     * The row is laid out left to right as reset, then the decrements (largest first), then the
     * value bar, then the increments (smallest first). On a desktop width of 380, the setting area
     * is 380 - 48 - 4 = 328. With two 42 px buttons on each side and 4 px gaps, that leaves 328 -
     * 168 - 16 = 144 for the value bar.
     */
    private fun addNumberRow(
        y: Int,
        labelKey: String,
        value: Double,
        defaultValue: Double,
        step: Double,
        min: Double,
        max: Double,
        formatter: (Double) -> Component,
        updater: (Double) -> OpenFlaresClientConfig.Values,
    ) {
        addLabel(labelKey, y)
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlX = settingControlsX(controlsX)
        val settingControlWidth = settingControlsWidth(controlsWidth)
        val localY = controlsY(y)
        val multipliers = incrementMultipliers(controlsWidth)
        val buttonWidth = incrementButtonWidth(controlsWidth)
        val tooltip = settingTooltip(labelKey)
        val valueWidth = (settingControlWidth - buttonWidth * multipliers.size * 2 - CONTROL_GAP * multipliers.size * 2)
            .coerceAtLeast(VALUE_BAR_MIN_WIDTH)
        // A stored value that is off-grid or out of range is shown snapped and clamped. For
        // example, 0.33 with min 0.25 and step 0.05 gives round(1.6) = 2, so 0.35 is shown.
        val currentValue = snap(value, min, step).coerceIn(min, max)
        val defaultSnappedValue = snap(defaultValue, min, step).coerceIn(min, max)
        var x = settingControlX

        multipliers.forEach { multiplier ->
            val decrement = -step * multiplier
            val decrementButton = button(incrementLabel(decrement), x, localY, buttonWidth) {
                // The target is computed from the value captured when the row was built. The
                // screen is rebuilt after every save, so the captured value stays current.
                // Overshooting is clamped: 0.35 - 20 * 0.05 becomes 0.25.
                applyNumberValueAndRefresh(currentValue + decrement, min, max, step, updater)
            }
            decrementButton.setTooltip(tooltip)
            // `active` must be set before `addScrollableWidget`, because that call records the
            // current state as the widget's base active flag.
            decrementButton.active = currentValue > min
            addScrollableWidget(decrementButton, localY)
            x += buttonWidth + CONTROL_GAP
        }

        // The value widget has no press action of its own. It is driven entirely through the
        // `NumberBar` registered below.
        val valueWidget = button(formatter(currentValue), x, localY, valueWidth) {}
        valueWidget.setTooltip(tooltip)
        addScrollableWidget(valueWidget, localY)
        numberBars.add(
            NumberBar(
                widget = valueWidget,
                min = min,
                max = max,
                step = step,
                currentValue = currentValue,
                formatter = formatter,
                updater = updater,
            ),
        )
        x += valueWidth + CONTROL_GAP

        multipliers.asReversed().forEach { multiplier ->
            val increment = step * multiplier
            val incrementButton = button(incrementLabel(increment), x, localY, buttonWidth) {
                applyNumberValueAndRefresh(currentValue + increment, min, max, step, updater)
            }
            incrementButton.setTooltip(tooltip)
            incrementButton.active = currentValue < max
            addScrollableWidget(incrementButton, localY)
            x += buttonWidth + CONTROL_GAP
        }

        // The reset comparison uses an epsilon, because snapped doubles such as 0.25 + k * 0.05
        // may not be bit-equal to the snapped default.
        addResetButton(
            localY = localY,
            controlsX = controlsX,
            controlsWidth = controlsWidth,
            isDefault = sameNumberValue(currentValue, defaultSnappedValue),
        ) {
            updater(defaultSnappedValue)
        }
        trackContentBottom(localY + BUTTON_HEIGHT)
    }

    private fun <T : AbstractWidget> addConfigWidget(widget: T): T = addRenderableWidget(widget)

    /**
     * The widget's `active` flag at this moment is stored as its base state.
     * `updateScrollViewport` later combines it with visibility, so any disabling must happen
     * before this call or go through `setScrollableWidgetBaseActive`.
     */
    private fun <T : AbstractWidget> addScrollableWidget(
        widget: T,
        localY: Int,
    ): T {
        scrollWidgets.add(ScrollWidget(widget, localY, widget.active))
        return addConfigWidget(widget)
    }

    private fun addResetButton(
        localY: Int,
        controlsX: Int,
        controlsWidth: Int,
        isDefault: Boolean,
        resetter: () -> OpenFlaresClientConfig.Values,
    ): Button {
        // The per-row reset button sits at the left edge of the control group. The setting
        // controls start to its right, after a gap.
        val resetButton = button(Component.translatable("screen.open_flares.config.reset"), controlsX, localY, RESET_BUTTON_WIDTH) {
            saveAndRefresh(resetter())
        }
        resetButton.active = !isDefault
        addScrollableWidget(resetButton, localY)
        return resetButton
    }

    /**
     * Used by the toggle and cycle rows: one full-width setting button next to the reset button.
     * The row's bottom edge is added to the content height so that scrolling can reach it.
     */
    private fun addControlButton(
        y: Int,
        labelKey: String,
        value: Component,
        isDefault: Boolean,
        resetter: () -> OpenFlaresClientConfig.Values,
        onPress: () -> Unit,
    ) {
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlWidth = settingControlsWidth(controlsWidth)
        val localY = controlsY(y)
        val settingButton = button(value, settingControlsX(controlsX), localY, settingControlWidth) {
            onPress()
        }
        settingButton.setTooltip(settingTooltip(labelKey))
        addScrollableWidget(settingButton, localY)
        addResetButton(localY, controlsX, controlsWidth, isDefault, resetter)
        trackContentBottom(localY + BUTTON_HEIGHT)
    }

    private fun addTextRow(
        y: Int,
        labelKey: String,
        value: String,
        defaultValue: String,
        editable: Boolean,
        updater: (String) -> OpenFlaresClientConfig.Values,
    ) {
        addLabel(labelKey, y)
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlWidth = settingControlsWidth(controlsWidth)
        val localY = controlsY(y)
        val textField = EditBox(
            font,
            settingControlsX(controlsX),
            localY,
            settingControlWidth,
            BUTTON_HEIGHT,
            Component.translatable(labelKey),
        )
        // The text is cut to the same limit as the field's maximum length, so stored text that is
        // longer than 96 characters is shown in shortened form.
        textField.setMaxLength(MAX_LABEL_TEXT_LENGTH)
        textField.setValue(value.take(MAX_LABEL_TEXT_LENGTH))
        textField.setEditable(editable)
        textField.setTextColor(TEXT_FIELD_COLOR)
        textField.setTextColorUneditable(TEXT_FIELD_DISABLED_COLOR)
        // Clearing `active` as well as `editable` stops the locked field from taking focus. It is
        // set before registration, so scrolling keeps it disabled.
        textField.active = editable
        textField.setTooltip(settingTooltip(labelKey))
        addScrollableWidget(textField, localY)
        val resetButton = addResetButton(
            localY = localY,
            controlsX = controlsX,
            controlsWidth = controlsWidth,
            isDefault = value == defaultValue,
        ) {
            updater(defaultValue)
        }
        // Each keystroke is saved immediately, but the screen is not rebuilt, so the field keeps
        // its focus and cursor. The reset button's enabled state is updated directly instead. The
        // responder is attached after the initial `setValue`, so it reacts to edits rather than to
        // the initial fill.
        textField.setResponder { labelText ->
            values = OpenFlaresClientConfig.save(updater(labelText))
            setScrollableWidgetBaseActive(resetButton, labelText != defaultValue)
        }
        trackContentBottom(localY + BUTTON_HEIGHT)
    }

    private fun addSyncedServerSmokeDistanceRow(y: Int) {
        val labelKey = "screen.open_flares.config.server_permitted_far_smoke_render_distance_chunks"
        // The Refresh button only rebuilds the screen, which reads the server value again through
        // `serverPermittedFarSmokeDistanceLabel`.
        addReadOnlyRefreshRow(y, labelKey, serverPermittedFarSmokeDistanceLabel(), ::refresh)
    }

    private fun addReadOnlyRefreshRow(
        y: Int,
        labelKey: String,
        value: Component,
        onRefresh: () -> Unit,
    ) {
        addLabel(labelKey, y)
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlX = settingControlsX(controlsX)
        val settingControlWidth = settingControlsWidth(controlsWidth)
        val localY = controlsY(y)
        // The refresh button takes a third of the setting width, bounded to 52..72. The value
        // display gets the rest, but never less than 64.
        val refreshWidth = minOf(REFRESH_BUTTON_WIDTH, maxOf(52, settingControlWidth / 3))
        val valueWidth = (settingControlWidth - refreshWidth - CONTROL_GAP).coerceAtLeast(READ_ONLY_VALUE_MIN_WIDTH)
        val tooltip = settingTooltip(labelKey)
        val valueButton = button(value, settingControlX, localY, valueWidth) {}
        // The value display is deactivated so that it cannot be pressed. Because this happens
        // before registration, it stays inactive after scrolling.
        valueButton.active = false
        valueButton.setTooltip(tooltip)
        addScrollableWidget(valueButton, localY)
        val refreshButton = button(
            Component.translatable("screen.open_flares.config.refresh"),
            settingControlX + valueWidth + CONTROL_GAP,
            localY,
            refreshWidth,
        ) {
            onRefresh()
        }
        refreshButton.setTooltip(Tooltip.create(Component.translatable("$labelKey.refresh.tooltip")))
        addScrollableWidget(refreshButton, localY)
        trackContentBottom(localY + BUTTON_HEIGHT)
    }

    /**
     * This updates both the stored base flag, so that later scrolling keeps it, and the live flag.
     * The live flag stays false while the widget is scrolled out of view.
     */
    private fun setScrollableWidgetBaseActive(
        widget: AbstractWidget,
        active: Boolean,
    ) {
        scrollWidgets.firstOrNull { it.widget == widget }?.baseActive = active
        widget.active = widget.visible && active
    }

    private fun settingTooltip(labelKey: String): Tooltip =
        Tooltip.create(Component.translatable("$labelKey.tooltip"))

    /**
     * In the compact layout, the label is centred above the controls and clamped to a 12 px
     * margin, and `controlsY` pushes the controls 13 px lower. In the desktop layout, the label
     * sits to the left on the same line, 6 px down, so that the 9 px text lines up with the 24 px
     * button.
     */
    private fun addLabel(
        key: String,
        y: Int,
    ) {
        val component = Component.translatable(key)
        if (compactLayout()) {
            val componentWidth = font.width(component)
            val labelX = (width / 2 - componentWidth / 2).coerceIn(12, maxOf(12, width - componentWidth - 12))
            labels.add(LabelRow(component, labelX, y))
        } else {
            labels.add(LabelRow(component, maxOf(12, width / 2 - 204), y + 6))
        }
    }

    private fun button(
        message: Component,
        x: Int,
        y: Int,
        width: Int,
        onPress: () -> Unit,
    ): Button = Button
        .builder(message) { onPress() }
        .bounds(x, y, width, BUTTON_HEIGHT)
        .build()

    /**
     * `save` returns the stored values, which are kept before the rebuild. The new screen then
     * reloads them in `init` anyway.
     */
    private fun saveAndRefresh(nextValues: OpenFlaresClientConfig.Values) {
        values = OpenFlaresClientConfig.save(nextValues)
        refresh()
    }

    /**
     * This replaces the screen with a fresh instance on the same page and at the current scroll
     * offset. All widget state is rebuilt from the reloaded config.
     */
    private fun refresh() {
        OpenFlaresMinecraftClientScreens.setScreen(OpenFlaresConfigScreen(parent, page, scrollOffset))
    }

    /**
     * The server limit is shown only on the smoke page, so other pages skip the rebuild.
     */
    private fun refreshSyncedServerSmokeLimit() {
        if (page == Page.SMOKE) {
            refresh()
        }
    }

    /**
     * Whether or not the reset is confirmed, the callback rebuilds this config screen rather than
     * returning to the confirmation's caller. A confirmed reset saves a fresh `Values()`, which
     * replaces every client setting with its default.
     */
    private fun openFullResetConfirmation() {
        OpenFlaresMinecraftClientScreens.setScreen(
            ConfirmScreen(
                { confirmed ->
                    if (confirmed) {
                        OpenFlaresClientConfig.save(OpenFlaresClientConfig.Values())
                    }
                    refresh()
                },
                Component.translatable("screen.open_flares.config.reset.client.confirm.title"),
                Component.translatable("screen.open_flares.config.reset.client.confirm.message"),
            ),
        )
    }

    private fun applyNumberValueAndRefresh(
        value: Double,
        min: Double,
        max: Double,
        step: Double,
        updater: (Double) -> OpenFlaresClientConfig.Values,
    ) {
        // Snapping happens before clamping, so a value outside the range ends on the boundary
        // rather than on a grid point beyond it.
        saveAndRefresh(updater(snap(value, min, step).coerceIn(min, max)))
    }

    /**
     * Only the first bar that is both visible and active under the pointer is used. The value
     * jumps to the click position right away, before any drag movement.
     */
    private fun startNumberBarDrag(mouseX: Double, mouseY: Double): Boolean {
        val numberBar = numberBars.firstOrNull { it.hitTest(mouseX, mouseY) } ?: return false
        activeNumberBar = numberBar
        updateNumberBarFromMouse(numberBar, mouseX)
        return true
    }

    /**
     * Repeated positions that snap to the same value are skipped. Moves update the displayed text
     * and the in-memory `values`, but nothing is saved until the drag ends.
     */
    private fun updateNumberBarFromMouse(numberBar: NumberBar, mouseX: Double) {
        val value = numberBar.valueFromMouseX(mouseX)
        if (value == numberBar.currentValue) return
        numberBar.currentValue = value
        numberBar.widget.message = numberBar.formatter(value)
        values = numberBar.updater(value)
    }

    /**
     * Clears the drag before saving. Saving rebuilds the screen, and the new instance starts with
     * no active bar anyway.
     */
    private fun finishNumberBarDrag(): Boolean {
        val numberBar = activeNumberBar ?: return false
        activeNumberBar = null
        saveAndRefresh(numberBar.updater(numberBar.currentValue))
        return true
    }

    /**
     * Returns early when clamping leaves the offset unchanged, for example when scrolling up at
     * offset 0, so the widgets are not repositioned for no change.
     */
    private fun scrollBy(delta: Double) {
        val nextOffset = (scrollOffset + delta).coerceIn(0.0, maxScrollOffset())
        if (nextOffset == scrollOffset) return
        scrollOffset = nextOffset
        updateScrollViewport()
    }

    /**
     * Screen y is the viewport top plus local y minus the offset. For example, top 88, local 34
     * and offset 24 give y 98. Items that are only partly inside the viewport are hidden rather
     * than clipped. Hidden widgets are also made inactive, so they cannot be clicked.
     */
    private fun updateScrollViewport() {
        val viewportTop = scrollViewportTop()
        val viewportBottom = scrollViewportBottom()
        labels.forEach { label ->
            label.y = (viewportTop + (label.localY - scrollOffset)).roundToInt()
            label.visible = label.y >= viewportTop && label.y + LABEL_HEIGHT <= viewportBottom
        }
        scrollWidgets.forEach { scrollWidget ->
            val y = (viewportTop + (scrollWidget.localY - scrollOffset)).roundToInt()
            scrollWidget.widget.y = y
            val visible = y >= viewportTop && y + scrollWidget.widget.height <= viewportBottom
            scrollWidget.widget.visible = visible
            scrollWidget.widget.active = visible && scrollWidget.baseActive
        }
    }

    private fun trackContentBottom(bottom: Int) {
        contentHeight = maxOf(contentHeight, bottom)
    }

    /**
     * For example, the eleven accessibility rows on a desktop layout end at local y 340 + 24 =
     * 364. A height of 480 gives a viewport from 88 to 438, which is 350 tall, so the maximum
     * offset is 14.
     */
    private fun maxScrollOffset(): Double = maxOf(0, contentHeight - scrollViewportHeight()).toDouble()

    private fun scrollViewportTop(): Int = if (compactLayout()) 78 else 88

    /**
     * The viewport bottom stops 42 px above the screen's bottom edge, which clears the bottom
     * buttons. It never rises above the top, so the viewport height is never negative.
     */
    private fun scrollViewportBottom(): Int = maxOf(scrollViewportTop(), height - 42)

    private fun scrollViewportHeight(): Int = scrollViewportBottom() - scrollViewportTop()

    private fun insideScrollViewport(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= 0.0 && mouseX < width && mouseY >= scrollViewportTop() && mouseY < scrollViewportBottom()

    /**
     * Returns null when there is nothing to scroll. The thumb size is the viewport's share of the
     * content: 350 * 350 / 364 = 336 in integer division, with a minimum of 20. Its position is
     * the thumb's free travel times offset / maxOffset.
     */
    private fun scrollbarMetrics(): ScrollbarMetrics? {
        val maxOffset = maxScrollOffset()
        val viewportHeight = scrollViewportHeight()
        if (maxOffset <= 0.0 || viewportHeight <= 0 || contentHeight <= 0) return null
        val trackHeight = viewportHeight
        val thumbHeight = (viewportHeight * viewportHeight / contentHeight)
            .coerceAtLeast(SCROLLBAR_MIN_THUMB_HEIGHT)
            .coerceAtMost(trackHeight)
        val thumbTravel = trackHeight - thumbHeight
        val thumbY = scrollViewportTop() + (thumbTravel * (scrollOffset / maxOffset)).roundToInt()
        return ScrollbarMetrics(
            x = width - SCROLLBAR_RIGHT_PADDING,
            trackY = scrollViewportTop(),
            thumbY = thumbY,
            trackHeight = trackHeight,
            thumbHeight = thumbHeight,
        )
    }

    /**
     * Each visible bar draws a dark track across the widget's inner width. On top of that it draws
     * a lighter fill whose length matches the value's position in min..max.
     */
    private fun renderNumberBars(graphics: GuiGraphicsExtractor) {
        numberBars.asSequence()
            .filter { it.widget.visible }
            .forEach { numberBar ->
                val metrics = numberBar.metrics()
                graphics.fill(metrics.trackX, metrics.trackY, metrics.trackRight, metrics.trackBottom, NUMBER_BAR_TRACK_COLOR)
                graphics.fill(metrics.trackX, metrics.trackY, metrics.filledRight, metrics.trackBottom, NUMBER_BAR_FILL_COLOR)
            }
    }

    private fun renderScrollbar(graphics: GuiGraphicsExtractor) {
        val metrics = scrollbarMetrics() ?: return
        graphics.fill(
            metrics.x,
            metrics.trackY,
            metrics.x + SCROLLBAR_WIDTH,
            metrics.trackY + metrics.trackHeight,
            SCROLLBAR_TRACK_COLOR,
        )
        graphics.fill(
            metrics.x,
            metrics.thumbY,
            metrics.x + SCROLLBAR_WIDTH,
            metrics.thumbY + metrics.thumbHeight,
            SCROLLBAR_THUMB_COLOR,
        )
    }

    /**
     * Desktop uses a fixed 380 px group. Compact uses the width minus 24 px margins, bounded to
     * 180..340.
     */
    private fun controlsWidth(): Int = if (compactLayout()) {
        maxOf(180, minOf(width - 24, COMPACT_CONTROL_GROUP_MAX_WIDTH))
    } else {
        DESKTOP_CONTROL_GROUP_WIDTH
    }

    private fun controlsX(controlsWidth: Int): Int = if (compactLayout()) {
        maxOf(12, width / 2 - controlsWidth / 2)
    } else {
        // On desktop the group starts 42 px right of centre, but is pulled left if that would
        // leave less than 12 px of margin on the right. For example, width 800 gives min(408, 442)
        // = 408.
        minOf(width - controlsWidth - 12, width / 2 + 42)
    }

    private fun settingControlsX(controlsX: Int): Int = controlsX + RESET_BUTTON_WIDTH + CONTROL_GAP

    /**
     * In the compact layout the controls sit 13 px below the row's y, leaving room for the label
     * drawn above them. The larger compact row step of 44 fits the label plus the 24 px buttons.
     */
    private fun controlsY(y: Int): Int = if (compactLayout()) {
        y + BUTTON_HEIGHT - 11
    } else {
        y
    }

    private fun settingControlsWidth(controlsWidth: Int): Int =
        (controlsWidth - RESET_BUTTON_WIDTH - CONTROL_GAP)
            .coerceAtLeast(MIN_SETTING_CONTROL_WIDTH)

    /**
     * Groups at least 336 px wide get both ±20 and ±1 step buttons. Narrower groups get only ±1.
     * For example, a compact screen 300 px wide has a 276 px group, so it shows one step button on
     * each side.
     */
    private fun incrementMultipliers(controlsWidth: Int): List<Int> = if (controlsWidth >= TWO_INCREMENT_CONTROL_WIDTH) {
        listOf(20, 1)
    } else {
        listOf(1)
    }

    private fun incrementButtonWidth(controlsWidth: Int): Int = if (controlsWidth >= TWO_INCREMENT_CONTROL_WIDTH) {
        WIDE_INCREMENT_BUTTON_WIDTH
    } else {
        NARROW_INCREMENT_BUTTON_WIDTH
    }

    private fun rowStep(): Int = if (compactLayout()) COMPACT_ROW_STEP else ROW_STEP

    private fun tabY(): Int = if (compactLayout()) 27 else 34

    private fun pageTitleY(): Int = if (compactLayout()) 58 else 66

    /**
     * This single width threshold switches every layout helper between the compact and desktop
     * positions.
     */
    private fun compactLayout(): Boolean = width < 560

    private fun sameNumberValue(left: Double, right: Double): Boolean = abs(left - right) <= NUMBER_VALUE_EPSILON

    /**
     * `localY` is the fixed position in content coordinates. `y` and `visible` are rewritten on
     * each scroll.
     */
    private data class LabelRow(
        val component: Component,
        val x: Int,
        val localY: Int,
        var y: Int = localY,
        var visible: Boolean = true,
    )

    /**
     * `currentValue` is changed during a drag, and `updater` reads the screen's current `values`
     * each time it is called. This lets the last drag position be saved on release.
     */
    private data class NumberBar(
        val widget: AbstractWidget,
        val min: Double,
        val max: Double,
        val step: Double,
        var currentValue: Double,
        val formatter: (Double) -> Component,
        val updater: (Double) -> OpenFlaresClientConfig.Values,
    ) {
        /**
         * Requires the widget to be both visible and active, so bars that are scrolled out of view
         * cannot start a drag.
         */
        fun hitTest(mouseX: Double, mouseY: Double): Boolean =
            widget.visible &&
                widget.active &&
                mouseX >= widget.x &&
                mouseX < widget.x + widget.width &&
                mouseY >= widget.y &&
                mouseY < widget.y + widget.height

        /**
         * The pointer's position across the inner track, clamped to 0..1, is mapped onto min..max
         * and then snapped. For example, for the 0..128 distance row, a pointer at the track
         * midpoint gives 64. The track width is at least 1, so the division cannot be by zero.
         */
        fun valueFromMouseX(mouseX: Double): Double {
            val trackLeft = widget.x + NUMBER_BAR_HORIZONTAL_PADDING
            val trackWidth = maxOf(1, widget.width - NUMBER_BAR_HORIZONTAL_PADDING * 2)
            val progress = ((mouseX - trackLeft) / trackWidth).coerceIn(0.0, 1.0)
            return snap(min + ((max - min) * progress), min, step).coerceIn(min, max)
        }

        /**
         * The track is a 4 px strip whose top is 5 px above the widget's bottom edge. A degenerate
         * range (max <= min) is shown as full, which avoids dividing by zero.
         */
        fun metrics(): NumberBarMetrics {
            val trackX = widget.x + NUMBER_BAR_HORIZONTAL_PADDING
            val trackRight = widget.x + widget.width - NUMBER_BAR_HORIZONTAL_PADDING
            val trackY = widget.y + widget.height - NUMBER_BAR_BOTTOM_PADDING
            val trackBottom = trackY + NUMBER_BAR_HEIGHT
            val progress = if (max <= min) 1.0 else ((currentValue - min) / (max - min)).coerceIn(0.0, 1.0)
            val filledRight = trackX + ((trackRight - trackX) * progress).roundToInt()
            return NumberBarMetrics(trackX, trackRight, trackY, trackBottom, filledRight)
        }
    }

    private data class NumberBarMetrics(
        val trackX: Int,
        val trackRight: Int,
        val trackY: Int,
        val trackBottom: Int,
        val filledRight: Int,
    )

    /**
     * `baseActive` is the enabled state the widget has when it is in view. The live `active` flag
     * is this value ANDed with visibility.
     */
    private data class ScrollWidget(
        val widget: AbstractWidget,
        val localY: Int,
        var baseActive: Boolean,
    )

    private data class ScrollbarMetrics(
        val x: Int,
        val trackY: Int,
        val thumbY: Int,
        val trackHeight: Int,
        val thumbHeight: Int,
    )

    companion object {
        private const val BUTTON_HEIGHT = 24
        private const val LABEL_HEIGHT = 9
        private const val ROW_STEP = 34
        private const val COMPACT_ROW_STEP = 44
        private const val TAB_WIDTH = 112
        private const val DESKTOP_CONTROL_GROUP_WIDTH = 380
        private const val COMPACT_CONTROL_GROUP_MAX_WIDTH = 340
        private const val VALUE_BAR_MIN_WIDTH = 72
        private const val MIN_SETTING_CONTROL_WIDTH = 96
        private const val READ_ONLY_VALUE_MIN_WIDTH = 64
        private const val RESET_BUTTON_WIDTH = 48
        private const val REFRESH_BUTTON_WIDTH = 72
        private const val WIDE_INCREMENT_BUTTON_WIDTH = 42
        private const val NARROW_INCREMENT_BUTTON_WIDTH = 34
        private const val TWO_INCREMENT_CONTROL_WIDTH = 336
        private const val MAX_LABEL_TEXT_LENGTH = 96
        private const val CONTROL_GAP = 4
        private const val TITLE_Y = 15
        private const val PRIMARY_MOUSE_BUTTON = 0
        private const val SCROLL_STEP = 24.0
        private const val SCROLLBAR_WIDTH = 4
        private const val SCROLLBAR_RIGHT_PADDING = 8
        private const val SCROLLBAR_MIN_THUMB_HEIGHT = 20
        private const val NUMBER_BAR_HEIGHT = 4
        private const val NUMBER_BAR_BOTTOM_PADDING = 5
        private const val NUMBER_BAR_HORIZONTAL_PADDING = 7
        private const val NUMBER_VALUE_EPSILON = 0.000000001

        private const val NUMBER_BAR_TRACK_COLOR = 0x66000000.toInt()
        private const val NUMBER_BAR_FILL_COLOR = 0xffd6f4ff.toInt()
        private const val SCROLLBAR_TRACK_COLOR = 0x38000000.toInt()
        private const val SCROLLBAR_THUMB_COLOR = 0xccffffff.toInt()
        private const val TEXT_FIELD_COLOR = 0xffe8f3ff.toInt()
        private const val TEXT_FIELD_DISABLED_COLOR = 0xff9ca3af.toInt()
        private const val LABEL_COLOR = 0xffe8f3ff.toInt()
        private const val MUTED_COLOR = 0xff9ca3af.toInt()
        private const val TITLE_COLOR = 0xffffffff.toInt()

        /**
         * This acts only if the current screen is a config screen, and even then it only rebuilds
         * on the smoke page.
         */
        fun refreshSyncedServerSmokeLimitIfOpen() {
            (OpenFlaresMinecraftClientScreens.currentScreen() as? OpenFlaresConfigScreen)?.refreshSyncedServerSmokeLimit()
        }

        private fun booleanLabel(value: Boolean): Component =
            Component.translatable(if (value) "options.on" else "options.off")

        /**
         * A missing client connection is shown as "not connected". Otherwise, the value comes from
         * the shared `OpenFlaresConfig` values at the time the row is built.
         */
        private fun serverPermittedFarSmokeDistanceLabel(): Component =
            if (Minecraft.getInstance().connection == null) {
                Component.translatable(
                    "screen.open_flares.config.server_permitted_far_smoke_render_distance_chunks.not_connected",
                )
            } else {
                Component.translatable(
                    "screen.open_flares.config.server_permitted_far_smoke_render_distance_chunks.value",
                    OpenFlaresConfig.values().flares.smokeMaxRenderDistanceChunks,
                )
            }

        private fun farSmokeRenderModeLabel(mode: OpenFlaresClientConfig.FarSmokeRenderMode): Component =
            Component.translatable("screen.open_flares.config.far_smoke_render_mode.${mode.configValue}")

        private fun farSmokeLodQualityLabel(quality: OpenFlaresClientConfig.FarSmokeLodQuality): Component =
            Component.translatable("screen.open_flares.config.far_smoke_lod_quality.${quality.configValue}")

        /**
         * Anchor keys come from the enum name, lowercased with `Locale.ROOT` so that the key does
         * not depend on the user's locale. The other formatters use each entry's `configValue`.
         */
        private fun anchorLabel(anchor: OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor): Component =
            Component.translatable("screen.open_flares.config.anchor.${anchor.name.lowercase(Locale.ROOT)}")

        private fun smokeColorLabelActivationLabel(activation: OpenFlaresClientConfig.SmokeColorLabelActivation): Component =
            Component.translatable("screen.open_flares.config.smoke_color_label_activation.${activation.configValue}")

        private fun smokeColorLabelMultipleFlaresStrategyLabel(
            strategy: OpenFlaresClientConfig.SmokeColorLabelMultipleFlaresStrategy,
        ): Component =
            Component.translatable("screen.open_flares.config.smoke_color_label_multiple_flares_strategy.${strategy.configValue}")

        /**
         * `Locale.ROOT` keeps the decimal separator as a dot, whatever the system locale is.
         */
        private fun decimalLabel(value: Double): Component =
            Component.literal(String.format(Locale.ROOT, "%.2f", value))

        private fun incrementLabel(value: Double): Component =
            Component.literal((if (value < 0.0) "-" else "+") + compactDecimal(abs(value)))

        /**
         * Whole numbers, within the epsilon, are printed without decimals, so 20 * 0.05 shows as
         * "1". Other values get at most two decimals with trailing zeros and any leading "0"
         * dropped, so 0.05 becomes ".05" and its button reads "+.05".
         */
        private fun compactDecimal(value: Double): String {
            val roundedInt = value.roundToInt()
            if (abs(value - roundedInt) < NUMBER_VALUE_EPSILON) return roundedInt.toString()
            return String.format(Locale.ROOT, "%.2f", value)
                .trimEnd('0')
                .trimEnd('.')
                .removePrefix("0")
        }

        /**
         * Values are rounded to the nearest multiple of `step` counted from `min`. A non-positive
         * step returns the value unchanged. Callers clamp afterwards, because rounding can step
         * past either end.
         */
        private fun snap(value: Double, min: Double, step: Double): Double {
            if (step <= 0.0) return value
            return min + (((value - min) / step).roundToInt() * step)
        }

        /**
         * `indexOf` gives -1 for a missing entry, which maps to the first entry. The last entry
         * wraps to index 0 through `mod`.
         */
        private fun <T> List<T>.nextEntry(current: T): T = this[(indexOf(current) + 1).mod(size)]
    }
}
