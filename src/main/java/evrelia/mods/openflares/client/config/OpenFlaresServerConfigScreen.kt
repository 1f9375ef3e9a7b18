/*
 * Builds a scrollable, paged editor for the server-side flare settings held in OpenFlaresConfig,
 * with one tab per Page and one row per setting. `init` reloads the current values, lays every row
 * out in content coordinates starting at 0, then clamps the scroll offset and moves the widgets
 * into the viewport. Numbers get step buttons and a draggable value bar, switches get a toggle,
 * and the smoke render style gets a radio group; every row also has its own reset button. Each
 * committed change is saved at once and the screen is then rebuilt as a fresh instance on the same
 * page and scroll offset, so widgets always reflect the saved values. During a bar drag only the
 * in-memory `values` changes, and the save happens when the mouse is released.
 */
package evrelia.mods.openflares.client.config

import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.ConfirmScreen
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle

/**
 * `page` picks which group of rows `init` builds, and `initialScrollOffset` lets a rebuilt screen
 * reopen at the previous scroll position; the offset is clamped in `init` once the content height
 * is known.
 */
class OpenFlaresServerConfigScreen(
    private val parent: Screen?,
    private val page: Page = Page.FLARE,
    initialScrollOffset: Double = 0.0,
) : Screen(Component.translatable("screen.open_flares.config.server.title")) {
    /**
     * A text line inside the scroll area: `localY` is its position in content coordinates, while
     * `y` and `visible` are recomputed from the scroll offset by `updateScrollViewport`.
     */
    private data class LabelRow(
        val component: Component,
        val x: Int,
        val localY: Int,
        val color: Int = LABEL_COLOR,
        var y: Int = localY,
        var visible: Boolean = true,
    )

    /**
     * Pairs a scrolled widget with its content-space Y and the `active` flag it had when
     * registered, so scrolling can disable it off-screen and restore that flag when it returns.
     */
    private data class ScrollWidget(
        val widget: AbstractWidget,
        val localY: Int,
        val baseActive: Boolean,
    )

    /**
     * Screen-space geometry of the scrollbar track and thumb, or absent when nothing needs
     * scrolling.
     */
    private data class ScrollbarMetrics(
        val x: Int,
        val trackY: Int,
        val thumbY: Int,
        val trackHeight: Int,
        val thumbHeight: Int,
    )

    /**
     * Ties a value button to the numeric range it edits, so a mouse X can be turned into a snapped
     * value and the fill drawn behind it; `currentValue` changes during a drag while the rest
     * stays fixed for the screen's lifetime.
     */
    private data class NumberBar(
        val widget: AbstractWidget,
        val min: Double,
        val max: Double,
        val step: Double,
        var currentValue: Double,
        val formatter: (Double) -> Component,
        val updater: (Double) -> OpenFlaresConfig.Values,
    ) {
        /**
         * Uses half-open bounds, so a point on the right or bottom edge misses. It also requires
         * the widget to be visible and active, which `updateScrollViewport` clears for rows
         * scrolled out of view.
         */
        fun hitTest(mouseX: Double, mouseY: Double): Boolean {
            return widget.visible &&
                widget.active &&
                mouseX >= widget.x.toDouble() &&
                mouseX < widget.x.toDouble() + widget.width.toDouble() &&
                mouseY >= widget.y.toDouble() &&
                mouseY < widget.y.toDouble() + widget.height.toDouble()
        }

        /**
         * Maps X linearly across the padded track and snaps to the step grid. Example: widget
         * x=100, width=200 gives left=107 and usable width 186; mouseX=200 is progress 93/186=0.5,
         * so range 0..20 with step 0.25 yields 10.0. Clicks left or right of the track clamp to
         * min or max.
         */
        fun valueFromMouseX(mouseX: Double): Double {
            val left = widget.x + NUMBER_BAR_HORIZONTAL_PADDING
            val width = (widget.width - NUMBER_BAR_HORIZONTAL_PADDING * 2).coerceAtLeast(1)
            val progress = ((mouseX - left) / width.toDouble()).coerceIn(0.0, 1.0)
            return snap(min + (max - min) * progress, min, step).coerceIn(min, max)
        }

        /**
         * Places a strip of height 4 near the bottom of the button: for a 24-pixel button at y,
         * the track spans y+19 to y+23. A range with `max <= min` is shown completely filled
         * rather than dividing by zero.
         */
        fun metrics(): NumberBarMetrics {
            val trackX = widget.x + NUMBER_BAR_HORIZONTAL_PADDING
            val trackRight = widget.x + widget.width - NUMBER_BAR_HORIZONTAL_PADDING
            val trackY = widget.y + widget.height - NUMBER_BAR_BOTTOM_PADDING
            val trackBottom = trackY + NUMBER_BAR_HEIGHT
            val progress = if (max <= min) {
                1.0
            } else {
                ((currentValue - min) / (max - min)).coerceIn(0.0, 1.0)
            }
            val filledRight = trackX + ((trackRight - trackX) * progress).roundToInt()
            return NumberBarMetrics(
                trackX = trackX,
                trackRight = trackRight,
                trackY = trackY,
                trackBottom = trackBottom,
                filledRight = filledRight,
            )
        }
    }

    /**
     * Pixel rectangle for one number bar's track and its filled part, as computed by
     * `NumberBar.metrics`.
     */
    private data class NumberBarMetrics(
        val trackX: Int,
        val trackRight: Int,
        val trackY: Int,
        val trackBottom: Int,
        val filledRight: Int,
    )

    /**
     * Each page carries two translation keys, one for its tab button and one for the subtitle
     * drawn under the screen title.
     */
    enum class Page(private val tabKey: String, private val titleKey: String) {
        FLARE("screen.open_flares.config.server.tab.flare", "screen.open_flares.config.server.page.flare"),
        PROJECTILE("screen.open_flares.config.server.tab.projectile", "screen.open_flares.config.server.page.projectile"),
        SMOKE("screen.open_flares.config.server.tab.smoke", "screen.open_flares.config.server.page.smoke"),
        LIMITS("screen.open_flares.config.server.tab.limits", "screen.open_flares.config.server.page.limits"),
        OCCLUSION("screen.open_flares.config.server.tab.occlusion", "screen.open_flares.config.server.page.occlusion"),
        ;

        fun tabTitle(): Component = Component.translatable(tabKey)

        fun title(): Component = Component.translatable(titleKey)
    }

    /**
     * The three lists are filled while rows are built in `init` and cleared at its start, so a
     * repeated `init` does not stack duplicate rows.
     */
    private val labels = mutableListOf<LabelRow>()
    private val scrollWidgets = mutableListOf<ScrollWidget>()
    private val numberBars = mutableListOf<NumberBar>()
    /**
     * A freshly constructed Values supplies the defaults that every reset button and the "is
     * default" checks compare against.
     */
    private val defaults = OpenFlaresConfig.Values()
    /**
     * Working copy of the settings. Row updaters read it when they run, so a drag updates it in
     * place before anything is saved.
     */
    private var values = OpenFlaresConfig.values()
    private var scrollOffset = initialScrollOffset
    /**
     * Largest content-space bottom seen while building rows; it drives the maximum scroll offset
     * and the scrollbar size.
     */
    private var contentHeight = 0
    /**
     * Set only between a primary click on a number bar and its release; while set, drag events
     * move that bar instead of reaching the widgets.
     */
    private var activeNumberBar: NumberBar? = null

    override fun init() {
        labels.clear()
        scrollWidgets.clear()
        numberBars.clear()
        contentHeight = 0
        activeNumberBar = null
        // Values are re-read on every `init`, so a screen rebuilt after a save shows what was
        // stored, including any changes the store made.
        values = OpenFlaresConfig.reloadRuntime()
        addTabs()

        // Rows are laid out in content coordinates starting at 0; `updateScrollViewport` later
        // adds the viewport top and subtracts the scroll offset.
        val rowY = 0
        when (page) {
            Page.FLARE -> addFlareRows(rowY)
            Page.PROJECTILE -> addProjectileRows(rowY)
            Page.SMOKE -> addSmokeRows(rowY)
            Page.LIMITS -> addLimitsRows(rowY)
            Page.OCCLUSION -> addOcclusionRows(rowY)
        }

        // Must run after the rows are built: until then `contentHeight` is 0, and the clamp would
        // discard an offset inherited from the previous screen.
        scrollOffset = scrollOffset.coerceIn(0.0, maxScrollOffset())
        updateScrollViewport()

        val bottomY = height - 32
        // Two buttons sized to half the width minus margins, within 80..148. Example: width 854
        // gives (818)/2=409, capped at 148, so Reset starts at 427-148-6=273 and Done at 433.
        val bottomButtonWidth = min(148, max(80, (width - 36) / 2))
        val gap = 12
        val centerX = width / 2
        // The bottom buttons are registered directly instead of as scroll widgets, so they stay
        // fixed at `height - 32` regardless of scrolling.
        addConfigWidget(
            button(
                Component.translatable("screen.open_flares.config.reset"),
                centerX - bottomButtonWidth - gap / 2,
                bottomY,
                bottomButtonWidth,
            ) {
                openFullResetConfirmation()
            },
        )
        addConfigWidget(button(Component.translatable("gui.done"), centerX + gap / 2, bottomY, bottomButtonWidth) { onClose() })
    }

    private fun addFlareRows(rowY: Int) {
        var y = rowY
        addIntRow(y, "screen.open_flares.config.server.reload_duration_ticks", values.flares.reloadDurationTicks, defaults.flares.reloadDurationTicks, 1, 0, 1200, { Component.literal(it.toString()) }) {
            // The updater reads `values` when it is invoked rather than when the row is built. A
            // reset or a drag therefore copies the latest working values and changes only this one
            // field.
            values.copy(flares = values.flares.copy(reloadDurationTicks = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.entity_hit_damage_hearts", values.flares.entityHitDamageHearts, defaults.flares.entityHitDamageHearts, 0.25, 0.0, 20.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(entityHitDamageHearts = it))
        }
    }

    private fun addProjectileRows(rowY: Int) {
        var y = rowY
        addDoubleRow(y, "screen.open_flares.config.server.projectile_start_offset_blocks", values.flares.projectileStartOffsetBlocks, defaults.flares.projectileStartOffsetBlocks, 0.25, 0.0, 16.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(projectileStartOffsetBlocks = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.projectile_speed_blocks_per_tick", values.flares.projectileSpeedBlocksPerTick, defaults.flares.projectileSpeedBlocksPerTick, 0.05, 0.0, 16.0, ::preciseDecimalLabel) {
            values.copy(flares = values.flares.copy(projectileSpeedBlocksPerTick = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.projectile_gravity_blocks_per_tick_squared", values.flares.projectileGravityBlocksPerTickSquared, defaults.flares.projectileGravityBlocksPerTickSquared, 0.001, 0.0, 1.0, ::preciseDecimalLabel) {
            values.copy(flares = values.flares.copy(projectileGravityBlocksPerTickSquared = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.projectile_drag_multiplier_per_tick", values.flares.projectileDragMultiplierPerTick, defaults.flares.projectileDragMultiplierPerTick, 0.001, 0.0, 1.0, ::preciseDecimalLabel) {
            values.copy(flares = values.flares.copy(projectileDragMultiplierPerTick = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.projectile_max_downward_velocity_blocks_per_tick", values.flares.projectileMaxDownwardVelocityBlocksPerTick, defaults.flares.projectileMaxDownwardVelocityBlocksPerTick, 0.05, 0.0, 16.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(projectileMaxDownwardVelocityBlocksPerTick = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.projectile_max_distance_blocks", values.flares.projectileMaxDistanceBlocks, defaults.flares.projectileMaxDistanceBlocks, 1.0, 1.0, 1024.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(projectileMaxDistanceBlocks = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.projectile_lifetime_ticks", values.flares.projectileLifetimeTicks, defaults.flares.projectileLifetimeTicks, 1, 1, 1200, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(projectileLifetimeTicks = it))
        }
    }

    private fun addSmokeRows(rowY: Int) {
        var y = rowY
        addDoubleRow(y, "screen.open_flares.config.server.smoke_cloud_size", values.flares.smokeCloudSize, defaults.flares.smokeCloudSize, 0.25, 0.5, 32.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(smokeCloudSize = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.smoke_cloud_decay_ticks", values.flares.smokeCloudDecayTicks, defaults.flares.smokeCloudDecayTicks, 1, 1, 2400, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(smokeCloudDecayTicks = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.smoke_cloud_interval_ticks", values.flares.smokeCloudIntervalTicks, defaults.flares.smokeCloudIntervalTicks, 1, 1, 200, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(smokeCloudIntervalTicks = it))
        }
        y += rowStep()
        // The radio group returns the Y of the next row with its own bottom padding already
        // included, so no extra `rowStep` follows it.
        y = addSmokeRenderStyleRows(y)
        addDoubleRow(y, "screen.open_flares.config.server.smoke_alpha_multiplier", values.flares.smokeAlphaMultiplier, defaults.flares.smokeAlphaMultiplier, 0.05, 0.1, 4.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(smokeAlphaMultiplier = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.smoke_translucent_backdrop_boost_multiplier", values.flares.smokeTranslucentBackdropBoostMultiplier, defaults.flares.smokeTranslucentBackdropBoostMultiplier, 0.05, 0.0, 3.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(smokeTranslucentBackdropBoostMultiplier = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.smoke_depth_mask_radius_multiplier", values.flares.smokeDepthMaskRadiusMultiplier, defaults.flares.smokeDepthMaskRadiusMultiplier, 0.05, 0.0, 1.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(smokeDepthMaskRadiusMultiplier = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.smoke_max_render_distance_chunks", values.flares.smokeMaxRenderDistanceChunks, defaults.flares.smokeMaxRenderDistanceChunks, 1, 1, 128, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(smokeMaxRenderDistanceChunks = it))
        }
    }

    private fun addLimitsRows(rowY: Int) {
        var y = rowY
        addIntRow(y, "screen.open_flares.config.server.max_active_flares_per_player", values.flares.maxActiveFlaresPerPlayer, defaults.flares.maxActiveFlaresPerPlayer, 1, 1, 64, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(maxActiveFlaresPerPlayer = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.max_active_flares_global", values.flares.maxActiveFlaresGlobal, defaults.flares.maxActiveFlaresGlobal, 1, 1, 1024, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(maxActiveFlaresGlobal = it))
        }
        y += rowStep()
        addBooleanRow(y, "screen.open_flares.config.server.smoke_network_client_preference_filtering_enabled", values.flares.smokeNetworkClientPreferenceFilteringEnabled, defaults.flares.smokeNetworkClientPreferenceFilteringEnabled) {
            values.copy(flares = values.flares.copy(smokeNetworkClientPreferenceFilteringEnabled = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.max_smoke_packets_per_server_tick", values.flares.maxSmokePacketsPerServerTick, defaults.flares.maxSmokePacketsPerServerTick, 16, 0, 16384, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(maxSmokePacketsPerServerTick = it))
        }
    }

    private fun addOcclusionRows(rowY: Int) {
        var y = rowY
        addBooleanRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_culling_enabled", values.flares.smokeFarLineOfSightCullingEnabled, defaults.flares.smokeFarLineOfSightCullingEnabled) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightCullingEnabled = it))
        }
        y += rowStep()
        // Values on this row are whole multiples of 4 from 0, so they are shown rounded to an
        // integer instead of with decimals.
        addDoubleRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_pre_horizon_blocks", values.flares.smokeFarLineOfSightPreHorizonBlocks, defaults.flares.smokeFarLineOfSightPreHorizonBlocks, 4.0, 0.0, 512.0, { Component.literal(it.roundToInt().toString()) }) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightPreHorizonBlocks = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_minimum_rays", values.flares.smokeFarLineOfSightMinimumRays, defaults.flares.smokeFarLineOfSightMinimumRays, 1, 1, 9, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightMinimumRays = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_target_rays", values.flares.smokeFarLineOfSightTargetRays, defaults.flares.smokeFarLineOfSightTargetRays, 1, 1, 9, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightTargetRays = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.max_smoke_line_of_sight_ray_casts_per_server_tick", values.flares.maxSmokeLineOfSightRayCastsPerServerTick, defaults.flares.maxSmokeLineOfSightRayCastsPerServerTick, 16, 0, 16384, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(maxSmokeLineOfSightRayCastsPerServerTick = it))
        }
        y += rowStep()
        addBooleanRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_load_missing_chunks", values.flares.smokeFarLineOfSightLoadMissingChunks, defaults.flares.smokeFarLineOfSightLoadMissingChunks) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightLoadMissingChunks = it))
        }
        y += rowStep()
        addIntRow(y, "screen.open_flares.config.server.max_smoke_line_of_sight_chunk_loads_per_server_tick", values.flares.maxSmokeLineOfSightChunkLoadsPerServerTick, defaults.flares.maxSmokeLineOfSightChunkLoadsPerServerTick, 16, 0, 4096, { Component.literal(it.toString()) }) {
            values.copy(flares = values.flares.copy(maxSmokeLineOfSightChunkLoadsPerServerTick = it))
        }
        y += rowStep()
        addBooleanRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_adaptive_enabled", values.flares.smokeFarLineOfSightAdaptiveEnabled, defaults.flares.smokeFarLineOfSightAdaptiveEnabled) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightAdaptiveEnabled = it))
        }
        y += rowStep()
        addDoubleRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_adaptive_degrade_tick_millis", values.flares.smokeFarLineOfSightAdaptiveDegradeTickMillis, defaults.flares.smokeFarLineOfSightAdaptiveDegradeTickMillis, 1.0, 1.0, 1000.0, ::decimalLabel) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightAdaptiveDegradeTickMillis = it))
        }
        y += rowStep()
        // The recover threshold is capped by the current degrade threshold.
        addDoubleRow(y, "screen.open_flares.config.server.smoke_far_line_of_sight_adaptive_recover_tick_millis", values.flares.smokeFarLineOfSightAdaptiveRecoverTickMillis, defaults.flares.smokeFarLineOfSightAdaptiveRecoverTickMillis, 1.0, 1.0, values.flares.smokeFarLineOfSightAdaptiveDegradeTickMillis, ::decimalLabel) {
            values.copy(flares = values.flares.copy(smokeFarLineOfSightAdaptiveRecoverTickMillis = it))
        }
    }

    /**
     * Draw order matters: the superclass draws the widgets first, then the bar fills are painted
     * over the value buttons, then the labels, and the scrollbar is drawn last so it lies over
     * everything.
     */
    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partialTick: Float) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
        graphics.centeredText(font, title, width / 2, TITLE_Y, TITLE_COLOR)
        graphics.centeredText(font, page.title(), width / 2, pageTitleY(), MUTED_COLOR)
        renderNumberBars(graphics)
        labels.forEach { row ->
            if (row.visible) {
                graphics.text(font, row.component, row.x, row.y, row.color)
            }
        }
        renderScrollbar(graphics)
    }

    /**
     * Widgets get the first chance at the wheel. Otherwise scrolling only happens over the
     * viewport band and only when the content overflows. A positive `scrollY` (wheel up) moves
     * toward the top, by 24 pixels per notch.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true
        }
        if (!insideScrollViewport(mouseX, mouseY) || maxScrollOffset() <= 0.0) {
            return false
        }
        scrollBy(-scrollY * SCROLL_STEP)
        return true
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        // A primary click on a number bar is consumed before the superclass sees it, so the value
        // button's own empty action never runs for it and the click starts a drag instead.
        if (event.button() == PRIMARY_MOUSE_BUTTON && startNumberBarDrag(event.x(), event.y())) {
            return true
        }
        return super.mouseClicked(event, doubleClick)
    }

    override fun mouseDragged(event: MouseButtonEvent, dragX: Double, dragY: Double): Boolean {
        // Only the X position matters during a drag. Vertical movement never switches to another
        // bar, because the bar was fixed at click time.
        val activeBar = activeNumberBar
        if (activeBar != null) {
            updateNumberBarFromMouse(activeBar, event.x())
            return true
        }
        return super.mouseDragged(event, dragX, dragY)
    }

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        // Ending the drag is what saves the value. A release of any other button, or a release
        // with no active bar, goes to the superclass.
        if (event.button() == PRIMARY_MOUSE_BUTTON && finishNumberBarDrag()) {
            return true
        }
        return super.mouseReleased(event)
    }

    override fun onClose() {
        // Closing hands control back to the screen that opened this one, which may be null.
        OpenFlaresMinecraftClientScreens.setScreen(parent)
    }

    override fun isPauseScreen(): Boolean {
        return true
    }

    /**
     * Fits five tabs plus four gaps into the width less 32, within 64..86 each. Example: width 854
     * gives (854-32-16)/5=161, capped to 86, so the total is 446 and the row starts at
     * 427-223=204. Width 400 gives 352/5=70 per tab.
     */
    private fun addTabs() {
        val tabWidth = min(TAB_WIDTH, max(64, (width - 32 - CONTROL_GAP * (Page.entries.size - 1)) / Page.entries.size))
        val totalWidth = tabWidth * Page.entries.size + CONTROL_GAP * (Page.entries.size - 1)
        var x = width / 2 - totalWidth / 2
        Page.entries.forEach { targetPage ->
            addConfigWidget(
                button(targetPage.tabTitle(), x, tabY(), tabWidth) {
                    // Switching tabs builds a new screen for the target page without passing a
                    // scroll offset, so it opens at the top.
                    OpenFlaresMinecraftClientScreens.setScreen(OpenFlaresServerConfigScreen(parent, targetPage))
                },
            ).apply {
                // The tab for the page already shown is disabled. Tabs are not scroll widgets, so
                // setting `active` after registration is not overwritten by scrolling.
                active = targetPage != page
            }
            x += tabWidth + CONTROL_GAP
        }
    }

    /**
     * A switch row: the button shows On or Off, and pressing it saves the negated value right
     * away. The reset lambda builds the default-valued settings only when the reset button is
     * pressed.
     */
    private fun addBooleanRow(y: Int, labelKey: String, value: Boolean, defaultValue: Boolean, updater: (Boolean) -> OpenFlaresConfig.Values) {
        addLabel(labelKey, y)
        val reset = {
            updater(defaultValue)
        }
        addControlButton(y, labelKey, booleanLabel(value), value == defaultValue, reset, {
            saveAndRefresh(updater(!value))
        })
    }

    private fun <T> addCycleRow(
        y: Int,
        labelKey: String,
        value: T,
        defaultValue: T,
        formatter: (T) -> Component,
        nextValue: (T) -> T,
        updater: (T) -> OpenFlaresConfig.Values,
    ) {
        addLabel(labelKey, y)
        val reset = {
            updater(defaultValue)
        }
        addControlButton(y, labelKey, formatter(value), value == defaultValue, reset, {
            saveAndRefresh(updater(nextValue(value)))
        })
    }

    /**
     * Integer settings reuse the double row. The formatter and updater round back to Int, so
     * accumulated floating-point error in a snapped value such as 0.1*3 can't leak a fractional
     * setting.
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
        updater: (Int) -> OpenFlaresConfig.Values,
    ) {
        addNumberRow(
            y = y,
            labelKey = labelKey,
            value = value.toDouble(),
            defaultValue = defaultValue.toDouble(),
            step = step.toDouble(),
            min = min.toDouble(),
            max = max.toDouble(),
            formatter = { formatter(it.roundToInt()) },
            updater = { updater(it.roundToInt()) },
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
        updater: (Double) -> OpenFlaresConfig.Values,
    ) {
        addNumberRow(y, labelKey, value, defaultValue, step, min, max, formatter, updater)
    }

    /**
     * Lays out one numeric row as: reset button, decrement buttons, value bar, then increment
     * buttons. Each step button saves immediately, while the bar is edited by dragging. All
     * positions are content-space Y values, which later pass through `updateScrollViewport`.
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
        updater: (Double) -> OpenFlaresConfig.Values,
    ) {
        addLabel(labelKey, y)
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlsX = settingControlsX(controlsX)
        val settingControlsWidth = settingControlsWidth(controlsWidth)
        val controlsY = controlsY(y)
        val increments = incrementDeltas(step, controlsWidth)
        val incrementButtonWidth = incrementButtonWidth(controlsWidth)
        val tooltip = settingTooltip(labelKey)
        // Space left for the value bar after all step buttons and their gaps. Example: desktop
        // width 380 gives setting width 328, minus 4 buttons of 42 and 4 gaps of 4, so the bar is
        // 144 wide; it never goes below 72.
        val valueWidth = (
            settingControlsWidth -
                incrementButtonWidth * increments.size * 2 -
                CONTROL_GAP * (increments.size * 2)
            ).coerceAtLeast(VALUE_BAR_MIN_WIDTH)

        // The stored value is shown snapped to the grid from `min`, e.g. 1.3 with min 0.5 and step
        // 0.25 shows 1.25. It is only saved that way once the user changes it.
        val snappedValue = snap(value, min, step).coerceIn(min, max)
        val snappedDefaultValue = snap(defaultValue, min, step).coerceIn(min, max)
        var x = settingControlsX
        // Decrement buttons on the left, largest step first.
        increments.forEach { delta ->
            val button = button(
                incrementLabel(-delta),
                x,
                controlsY,
                incrementButtonWidth,
            ) {
                // The target is re-snapped and clamped when applied. For example, value 3 with a
                // -20 step on range 0..1200 saves 0 rather than -17.
                applyNumberValueAndRefresh(snappedValue + -delta, min, max, step, updater)
            }
            button.setTooltip(tooltip)
            // The `active` state must be set before `addScrollableWidget` records it as the base
            // state. The same holds for the increment buttons and the reset button.
            button.active = snappedValue > min
            addScrollableWidget(button, controlsY)
            x += incrementButtonWidth + CONTROL_GAP
        }

        // The value button has no action of its own; clicks on it are caught by `mouseClicked` and
        // turned into a drag of the bar registered next.
        val valueButton = button(formatter(snappedValue), x, controlsY, valueWidth) {}
        valueButton.setTooltip(tooltip)
        addScrollableWidget(valueButton, controlsY)
        numberBars += NumberBar(
            widget = valueButton,
            min = min,
            max = max,
            step = step,
            currentValue = snappedValue,
            formatter = formatter,
            updater = updater,
        )
        x += valueWidth + CONTROL_GAP

        // Increment buttons on the right, mirrored so the largest step is outermost.
        increments.asReversed().forEach { delta ->
            val button = button(
                incrementLabel(delta),
                x,
                controlsY,
                incrementButtonWidth,
            ) {
                applyNumberValueAndRefresh(snappedValue + delta, min, max, step, updater)
            }
            button.setTooltip(tooltip)
            button.active = snappedValue < max
            addScrollableWidget(button, controlsY)
            x += incrementButtonWidth + CONTROL_GAP
        }

        // Reset restores the snapped default, and "is default" compares snapped values within
        // 1e-9, so a default that lies off the step grid still counts as already reset.
        val reset = {
            updater(snappedDefaultValue)
        }
        addResetButton(
            localY = controlsY,
            controlsX = controlsX,
            controlsWidth = controlsWidth,
            isDefault = sameNumberValue(snappedValue, snappedDefaultValue),
            resetter = reset,
        )
        // Rows grow the scroll content only through these bottoms, so a control added without
        // calling this would lie beyond `maxScrollOffset`.
        trackContentBottom(controlsY + BUTTON_HEIGHT)
    }

    /**
     * Builds one radio option per FlareSmokeRenderStyle entry, each followed by two description
     * lines. It returns the content Y where the next row should start.
     */
    private fun addSmokeRenderStyleRows(y: Int): Int {
        val labelKey = "screen.open_flares.config.server.smoke_render_style"
        addLabel(labelKey, y)
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlsX = settingControlsX(controlsX)
        val settingControlsWidth = settingControlsWidth(controlsWidth)
        val localY = controlsY(y)

        val reset = {
            values.copy(
                flares = values.flares.copy(
                    smokeRenderStyle = defaults.flares.smokeRenderStyle,
                ),
            )
        }
        addResetButton(
            localY = localY,
            controlsX = controlsX,
            controlsWidth = controlsWidth,
            isDefault = values.flares.smokeRenderStyle == defaults.flares.smokeRenderStyle,
            resetter = reset,
        )

        var optionY = localY
        FlareSmokeRenderStyle.entries.forEach { style ->
            val selected = style == values.flares.smokeRenderStyle
            val styleLabelKey = "$labelKey.${style.configValue}"
            val button = button(radioLabel(selected, smokeRenderStyleLabel(style)), settingControlsX, optionY, settingControlsWidth) {
                // Pressing the already selected option does nothing, so it neither saves nor
                // rebuilds the screen.
                if (!selected) {
                    saveAndRefresh(
                        values.copy(
                            flares = values.flares.copy(
                                smokeRenderStyle = style,
                            ),
                        ),
                    )
                }
            }
            button.setTooltip(Tooltip.create(Component.translatable("$styleLabelKey.tooltip")))
            addScrollableWidget(button, optionY)
            val descriptionLines = smokeRenderStyleDescriptionLines(style)
            val descriptionTop = optionY + BUTTON_HEIGHT + RADIO_DESCRIPTION_TOP_PADDING
            descriptionLines.forEachIndexed { index, description ->
                labels += LabelRow(
                    description,
                    x = settingControlsX + RADIO_DESCRIPTION_INDENT,
                    localY = descriptionTop + index * RADIO_DESCRIPTION_LINE_STEP,
                    color = DESCRIPTION_COLOR,
                )
            }
            // Each option takes 24 + 4 + 2*10 + 8 = 56 pixels, so N options occupy 56N below the
            // group's control Y.
            optionY += BUTTON_HEIGHT + RADIO_DESCRIPTION_TOP_PADDING +
                descriptionLines.size * RADIO_DESCRIPTION_LINE_STEP +
                RADIO_OPTION_BOTTOM_PADDING
        }

        trackContentBottom(optionY)
        // The next row starts 56N + 10 below `y`. In the compact layout the 13-pixel control
        // offset is not included in this result.
        return y + (optionY - localY) + RADIO_GROUP_BOTTOM_PADDING
    }

    private fun <T : AbstractWidget> addConfigWidget(widget: T): T = addRenderableWidget(widget)

    /**
     * Registers a widget as both rendered and scroll-managed. The widget's current `active`
     * becomes its base state, which scrolling restores whenever the widget is back in view.
     */
    private fun <T : AbstractWidget> addScrollableWidget(widget: T, localY: Int): T {
        scrollWidgets += ScrollWidget(widget, localY, widget.active)
        return addConfigWidget(widget)
    }

    /**
     * The reset button sits at the left of the control group and is disabled when the setting
     * already equals its default. Pressing it saves the settings returned by `resetter` and
     * rebuilds the screen.
     */
    private fun addResetButton(localY: Int, controlsX: Int, controlsWidth: Int, isDefault: Boolean, resetter: () -> OpenFlaresConfig.Values) {
        val resetButton = button(
            Component.translatable("screen.open_flares.config.reset"),
            controlsX,
            localY,
            RESET_BUTTON_WIDTH,
        ) {
            saveAndRefresh(resetter())
        }
        resetButton.active = !isDefault
        addScrollableWidget(resetButton, localY)
    }

    /**
     * Shared layout for single-button rows: one full-width setting button next to a reset button,
     * both at the row's control Y.
     */
    private fun addControlButton(y: Int, labelKey: String, value: Component, isDefault: Boolean, resetter: () -> OpenFlaresConfig.Values, onPress: () -> Unit) {
        val controlsWidth = controlsWidth()
        val controlsX = controlsX(controlsWidth)
        val settingControlsWidth = settingControlsWidth(controlsWidth)
        val localY = controlsY(y)
        val button = button(value, settingControlsX(controlsX), localY, settingControlsWidth) {
            onPress()
        }
        button.setTooltip(settingTooltip(labelKey))
        addScrollableWidget(button, localY)

        addResetButton(
            localY = localY,
            controlsX = controlsX,
            controlsWidth = controlsWidth,
            isDefault = isDefault,
            resetter = resetter,
        )
        trackContentBottom(localY + BUTTON_HEIGHT)
    }

    /**
     * Tooltip text comes from the row's label key with ".tooltip" appended.
     */
    private fun settingTooltip(labelKey: String): Tooltip = Tooltip.create(Component.translatable("$labelKey.tooltip"))

    /**
     * Each style has exactly two description lines, and the per-option height computed in
     * `addSmokeRenderStyleRows` depends on that count.
     */
    private fun smokeRenderStyleDescriptionLines(style: FlareSmokeRenderStyle): List<Component> =
        listOf(
            Component.translatable("screen.open_flares.config.server.smoke_render_style.${style.configValue}.description.1"),
            Component.translatable("screen.open_flares.config.server.smoke_render_style.${style.configValue}.description.2"),
        )

    /**
     * In the compact layout the label is centered on its own line above the controls, which
     * `controlsY` pushes 13 lower. On desktop it sits to the left of the controls on the same row.
     */
    private fun addLabel(key: String, y: Int) {
        val component = Component.translatable(key)
        if (compactLayout()) {
            val textWidth = font.width(component)
            // Example: width 400 and text 150 wide gives 200-75=125, inside 12..238. Text wider
            // than the width minus 24 is pinned to x=12.
            val x = (width / 2 - textWidth / 2).coerceIn(12, max(12, width - textWidth - 12))
            labels += LabelRow(component, x, y)
        } else {
            // The desktop label starts 204 left of center but never closer than 12 to the edge. It
            // is 6 lower so it lines up with the 24-pixel button beside it.
            labels += LabelRow(component, max(12, width / 2 - 204), y + 6)
        }
    }

    /**
     * Every button here shares the same 24-pixel height, which the row and scroll arithmetic
     * assume through BUTTON_HEIGHT.
     */
    private fun button(message: Component, x: Int, y: Int, width: Int, onPress: () -> Unit): Button {
        return Button.builder(message) {
            onPress()
        }.bounds(x, y, width, BUTTON_HEIGHT).build()
    }

    private fun saveAndRefresh(nextValues: OpenFlaresConfig.Values) {
        // The result of `save` becomes the working values before the screen is rebuilt.
        values = OpenFlaresConfig.save(nextValues)
        refresh()
    }

    private fun refresh() {
        // Rebuilding instead of patching widgets in place keeps every row, enabled state and reset
        // button consistent with the saved values. The current scroll offset is passed along so
        // the view does not jump.
        OpenFlaresMinecraftClientScreens.setScreen(OpenFlaresServerConfigScreen(parent, page, scrollOffset))
    }

    /**
     * Resetting everything asks for confirmation first. Both answers lead to `refresh`, so the
     * user returns to this page at the same scroll offset either way.
     */
    private fun openFullResetConfirmation() {
        OpenFlaresMinecraftClientScreens.setScreen(
            ConfirmScreen(
                { confirmed ->
                    if (confirmed) {
                        // On confirmation all server settings are replaced by a fresh Values,
                        // meaning every default at once.
                        OpenFlaresConfig.save(OpenFlaresConfig.Values())
                    }
                    refresh()
                },
                Component.translatable("screen.open_flares.config.reset.server.confirm.title"),
                Component.translatable("screen.open_flares.config.reset.server.confirm.message"),
            ),
        )
    }

    private fun applyNumberValueAndRefresh(
        value: Double,
        min: Double,
        max: Double,
        step: Double,
        updater: (Double) -> OpenFlaresConfig.Values,
    ) {
        // Applies the step-grid snap and the range clamp before the updater sees the value, then
        // saves and rebuilds.
        saveAndRefresh(updater(snap(value, min, step).coerceIn(min, max)))
    }

    private fun startNumberBarDrag(mouseX: Double, mouseY: Double): Boolean {
        // The first bar in creation order whose bounds contain the point wins. Off-screen bars
        // never match, because scrolling deactivates them.
        val bar = numberBars.firstOrNull { it.hitTest(mouseX, mouseY) } ?: return false
        activeNumberBar = bar
        // Applying the position at click time makes a click without movement jump to that value;
        // releasing the button then saves it.
        updateNumberBarFromMouse(bar, mouseX)
        return true
    }

    // Updates the value in memory while dragging; it is saved when the drag ends.
    private fun updateNumberBarFromMouse(bar: NumberBar, mouseX: Double) {
        val nextValue = bar.valueFromMouseX(mouseX)
        // Skips work when the snapped value has not changed, which happens for most small mouse
        // moves when the step is coarse.
        if (nextValue == bar.currentValue) {
            return
        }
        bar.currentValue = nextValue
        bar.widget.setMessage(bar.formatter(nextValue))
        // Keeping `values` current means that if anything else copies the working settings
        // mid-drag, it includes the dragged value.
        values = bar.updater(nextValue)
    }

    private fun finishNumberBarDrag(): Boolean {
        val bar = activeNumberBar ?: return false
        activeNumberBar = null
        // The drag is cleared before saving, and the save happens exactly once per drag however
        // many move events occurred.
        saveAndRefresh(bar.updater(bar.currentValue))
        return true
    }

    private fun scrollBy(delta: Double) {
        // Clamps to 0..max. If that leaves the offset unchanged, for example when scrolling up at
        // the top, nothing is repositioned.
        val nextOffset = (scrollOffset + delta).coerceIn(0.0, maxScrollOffset())
        if (nextOffset == scrollOffset) {
            return
        }
        scrollOffset = nextOffset
        updateScrollViewport()
    }

    /**
     * Converts every content-space Y to screen space. Items are shown only when completely inside
     * the viewport, so partly clipped rows are hidden rather than drawn over the tabs or bottom
     * buttons.
     */
    private fun updateScrollViewport() {
        val top = scrollViewportTop()
        val bottom = scrollViewportBottom()
        labels.forEach { row ->
            row.y = top + (row.localY - scrollOffset).roundToInt()
            row.visible = row.y >= top && row.y + LABEL_HEIGHT <= bottom
        }
        scrollWidgets.forEach { scrollWidget ->
            val widgetY = top + (scrollWidget.localY - scrollOffset).roundToInt()
            scrollWidget.widget.y = widgetY
            val visible = widgetY >= top && widgetY + scrollWidget.widget.height <= bottom
            scrollWidget.widget.visible = visible
            // Hidden widgets are also deactivated, so they can't be clicked. A widget whose base
            // state was disabled stays disabled even when it is visible.
            scrollWidget.widget.active = visible && scrollWidget.baseActive
        }
    }

    private fun trackContentBottom(bottom: Int) {
        // Keeps the largest bottom seen, so rows may be added in any order.
        contentHeight = max(contentHeight, bottom)
    }

    /**
     * Example: content 600 tall in a 350-pixel viewport allows scrolling by 250; content shorter
     * than the viewport gives 0.
     */
    private fun maxScrollOffset(): Double =
        max(0, contentHeight - scrollViewportHeight()).toDouble()

    /**
     * The viewport starts below the tabs and page title, which sit higher in the compact layout.
     */
    private fun scrollViewportTop(): Int =
        if (compactLayout()) 78 else 88

    /**
     * Ends 42 pixels above the bottom to leave room for the Reset and Done buttons. On very short
     * windows it collapses to zero height rather than going negative.
     */
    private fun scrollViewportBottom(): Int =
        max(scrollViewportTop(), height - 42)

    private fun scrollViewportHeight(): Int =
        scrollViewportBottom() - scrollViewportTop()

    /**
     * Only the vertical band matters in practice, since any X inside the screen qualifies.
     */
    private fun insideScrollViewport(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= 0.0 &&
            mouseX < width.toDouble() &&
            mouseY >= scrollViewportTop().toDouble() &&
            mouseY < scrollViewportBottom().toDouble()

    /**
     * Returns null when nothing can scroll, so no scrollbar is drawn and division by zero is
     * avoided.
     */
    private fun scrollbarMetrics(): ScrollbarMetrics? {
        val maxScroll = maxScrollOffset()
        val viewportHeight = scrollViewportHeight()
        if (maxScroll <= 0.0 || viewportHeight <= 0 || contentHeight <= 0) {
            return null
        }
        val trackHeight = viewportHeight
        // The thumb's share of the track matches the viewport's share of the content, with a
        // minimum of 20. Example: viewport 350 and content 600 give 350*350/600=204.
        val thumbHeight = max(
            SCROLLBAR_MIN_THUMB_HEIGHT,
            viewportHeight * viewportHeight / contentHeight,
        ).coerceAtMost(trackHeight)
        val travel = trackHeight - thumbHeight
        // Continuing that example, travel is 350-204=146, so a scroll offset of 125 out of 250
        // places the thumb 73 below the viewport top.
        val thumbY = scrollViewportTop() + (travel * (scrollOffset / maxScroll)).roundToInt()
        return ScrollbarMetrics(
            x = width - SCROLLBAR_RIGHT_PADDING,
            trackY = scrollViewportTop(),
            thumbY = thumbY,
            trackHeight = trackHeight,
            thumbHeight = thumbHeight,
        )
    }

    private fun renderNumberBars(graphics: GuiGraphicsExtractor) {
        // Only visible bars are painted, so rows scrolled out of view leave no stray strips.
        numberBars.asSequence()
            .filter { it.widget.visible }
            .forEach { bar ->
                val metrics = bar.metrics()
                graphics.fill(
                    metrics.trackX,
                    metrics.trackY,
                    metrics.trackRight,
                    metrics.trackBottom,
                    NUMBER_BAR_TRACK_COLOR,
                )
                graphics.fill(
                    metrics.trackX,
                    metrics.trackY,
                    metrics.filledRight,
                    metrics.trackBottom,
                    NUMBER_BAR_FILL_COLOR,
                )
            }
    }

    /**
     * The track is drawn first and the thumb over it, both as flat fills at the right edge of the
     * screen.
     */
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

    private fun controlsWidth(): Int = if (compactLayout()) {
        // Example: width 400 gives min(376, 340)=340; width 300 gives 276; the group never drops
        // below 180.
        max(180, min(width - 24, COMPACT_CONTROL_GROUP_MAX_WIDTH))
    } else {
        DESKTOP_CONTROL_GROUP_WIDTH
    }

    private fun controlsX(controlsWidth: Int): Int = if (compactLayout()) {
        max(12, width / 2 - controlsWidth / 2)
    } else {
        // Desktop places the group 42 right of center unless that would pass the right margin.
        // Example: width 854 gives min(462, 469)=462, so the setting controls start at 462+52=514.
        min(width - controlsWidth - 12, width / 2 + 42)
    }

    private fun settingControlsX(controlsX: Int): Int = controlsX + RESET_BUTTON_WIDTH + CONTROL_GAP

    /**
     * In the compact layout controls sit 13 below their row's Y, leaving the line above for the
     * centered label.
     */
    private fun controlsY(y: Int): Int = if (compactLayout()) y + 13 else y

    /**
     * The reset button and one gap are taken off the group width, with a floor of 96. Desktop:
     * 380-48-4=328.
     */
    private fun settingControlsWidth(controlsWidth: Int): Int =
        (controlsWidth - RESET_BUTTON_WIDTH - CONTROL_GAP).coerceAtLeast(MIN_SETTING_CONTROL_WIDTH)

    /**
     * Wide groups get the coarsest and finest deltas on each side; narrower ones get only the
     * finest. Example: step 1 gives [20, 1], so the row reads -20, -1, bar, +1, +20.
     */
    private fun incrementDeltas(step: Double, controlsWidth: Int): List<Double> {
        val nice = niceIncrementDeltas(step)
        return if (controlsWidth >= TWO_INCREMENT_CONTROL_WIDTH) {
            listOf(nice.first(), nice.last())
        } else {
            listOf(nice.last())
        }
    }

    private fun niceIncrementDeltas(step: Double): List<Double> =
        when {
            // Exact comparison works because rows pass these steps as the same literals. Any other
            // step falls to the generic 20x and 5x rule.
            step == 0.001 -> listOf(0.1, 0.01, step)
            step == 0.05 -> listOf(1.0, 0.25, step)
            step == 0.25 -> listOf(5.0, 1.0, step)
            step == 16.0 -> listOf(1024.0, 256.0, step)
            else -> listOf(step * 20.0, step * 5.0, step)
        }

    private fun incrementButtonWidth(controlsWidth: Int): Int =
        if (controlsWidth >= TWO_INCREMENT_CONTROL_WIDTH) WIDE_INCREMENT_BUTTON_WIDTH else NARROW_INCREMENT_BUTTON_WIDTH

    /**
     * Compact rows are 10 taller than desktop rows, which makes room for the label line above the
     * controls.
     */
    private fun rowStep(): Int = if (compactLayout()) COMPACT_ROW_STEP else ROW_STEP

    private fun tabY(): Int = if (compactLayout()) 27 else TABS_Y

    private fun pageTitleY(): Int = if (compactLayout()) 58 else SUBTITLE_Y

    /**
     * The single threshold that switches between the stacked layout and the side-by-side layout.
     */
    private fun compactLayout(): Boolean = width < 560

    /**
     * Doubles built through snapping can differ in the last bits, so equality is checked within
     * 1e-9.
     */
    private fun sameNumberValue(left: Double, right: Double): Boolean =
        abs(left - right) <= NUMBER_VALUE_EPSILON

    companion object {
        private const val TITLE_Y = 15

        private const val SUBTITLE_Y = 66

        private const val TABS_Y = 34

        private const val TAB_WIDTH = 86

        private const val ROW_STEP = 34

        private const val COMPACT_ROW_STEP = 44

        private const val DESKTOP_CONTROL_GROUP_WIDTH = 380

        /**
         * A group at least this wide shows two step buttons on each side of the value bar.
         */
        private const val TWO_INCREMENT_CONTROL_WIDTH = 336

        private const val COMPACT_CONTROL_GROUP_MAX_WIDTH = 340

        private const val RESET_BUTTON_WIDTH = 48

        private const val WIDE_INCREMENT_BUTTON_WIDTH = 42

        private const val NARROW_INCREMENT_BUTTON_WIDTH = 34

        private const val VALUE_BAR_MIN_WIDTH = 72

        private const val MIN_SETTING_CONTROL_WIDTH = 96

        private const val CONTROL_GAP = 4

        private const val SCROLL_STEP = 24.0

        private const val SCROLLBAR_WIDTH = 4

        private const val SCROLLBAR_RIGHT_PADDING = 8

        private const val SCROLLBAR_MIN_THUMB_HEIGHT = 20

        private const val LABEL_HEIGHT = 9

        private const val NUMBER_BAR_HEIGHT = 4

        private const val NUMBER_BAR_BOTTOM_PADDING = 5

        private const val NUMBER_BAR_HORIZONTAL_PADDING = 7

        /**
         * Shared tolerance for value comparison and for detecting whole numbers in
         * `compactDecimal`.
         */
        private const val NUMBER_VALUE_EPSILON = 1.0e-9

        private const val RADIO_DESCRIPTION_INDENT = 8

        private const val RADIO_DESCRIPTION_TOP_PADDING = 4

        private const val RADIO_DESCRIPTION_LINE_STEP = 10

        private const val RADIO_OPTION_BOTTOM_PADDING = 8

        private const val RADIO_GROUP_BOTTOM_PADDING = 10

        private const val PRIMARY_MOUSE_BUTTON = 0

        private const val BUTTON_HEIGHT = 24

        /**
         * Hex literals above Int.MAX_VALUE are Long in Kotlin, hence `toInt()`; the track color
         * below fits in Int without it.
         */
        private const val NUMBER_BAR_TRACK_COLOR = 0x66000000.toInt()

        private const val NUMBER_BAR_FILL_COLOR = 0xFFD6F4FF.toInt()

        private const val SCROLLBAR_TRACK_COLOR = 0x38000000

        private const val SCROLLBAR_THUMB_COLOR = 0xCCFFFFFF.toInt()

        private const val TITLE_COLOR = 0xFFFFFFFF.toInt()

        private const val LABEL_COLOR = 0xFFE8F3FF.toInt()

        private const val DESCRIPTION_COLOR = 0xFFB8C0CC.toInt()

        private const val MUTED_COLOR = 0xFF9CA3AF.toInt()

        private fun booleanLabel(value: Boolean): Component =
            Component.translatable(if (value) "options.on" else "options.off")

        private fun smokeRenderStyleLabel(style: FlareSmokeRenderStyle): Component =
            Component.translatable("screen.open_flares.config.server.smoke_render_style.${style.configValue}")

        private fun radioLabel(selected: Boolean, label: Component): Component =
            Component.literal(if (selected) "(*) " else "( ) ").append(label)

        private fun decimalLabel(value: Double): Component =
            Component.literal(String.format(Locale.ROOT, "%.2f", value))

        private fun preciseDecimalLabel(value: Double): Component =
            Component.literal(String.format(Locale.ROOT, "%.3f", value))

        /**
         * The sign is taken from the value and the magnitude is shortened, so -0.25 becomes
         * "-.25".
         */
        private fun incrementLabel(value: Double): Component =
            Component.literal((if (value < 0.0) "-" else "+") + compactDecimal(abs(value)))

        // Shortest decimal form, e.g. "5", ".25", ".001".
        private fun compactDecimal(value: Double): String {
            // Whole numbers print without decimals, e.g. 5.0 becomes "5". Other values go through
            // four decimals with trailing zeros stripped: 0.25 becomes "0.2500", then "0.25", then
            // ".25".
            val roundedInt = value.roundToInt()
            if (abs(value - roundedInt) < NUMBER_VALUE_EPSILON) {
                return roundedInt.toString()
            }
            return String.format(Locale.ROOT, "%.4f", value)
                .trimEnd('0')
                .trimEnd('.')
                .removePrefix("0")
        }

        private fun snap(value: Double, min: Double, step: Double): Double {
            // A non-positive step disables snapping and returns the value unchanged.
            if (step <= 0.0) {
                return value
            }
            // Rounds to the nearest grid point counted from `min`. Example: value 1.3, min 0.5,
            // step 0.25 gives 3.2 steps, rounded to 3, so the result is 1.25. Callers clamp the
            // result to the range afterwards.
            return min + ((value - min) / step).roundToInt() * step
        }

        private fun <T> nextEntry(entries: List<T>, current: T): T =
            entries[(entries.indexOf(current) + 1).mod(entries.size)]
    }
}
