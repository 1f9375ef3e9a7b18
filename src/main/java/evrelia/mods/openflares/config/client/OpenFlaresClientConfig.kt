/*
 * Loads the client's presentation settings from a TOML file in the Fabric config directory into an
 * immutable Values snapshot, clamps numeric fields into fixed ranges, and writes the result back
 * so the file mirrors what the client uses. readValues turns a flat map of dotted "section.key"
 * strings into typed fields, falling back field by field to the defaults of a fresh Values().
 * sanitizeForRuntime then bounds the numbers, and writeValues serializes each section with its
 * comments. init, reload and save all follow the same order: build values, sanitize, store them in
 * the volatile currentValues, then write. Other code reads the stored snapshot through values().
 */
package evrelia.mods.openflares.config.client

import java.nio.file.Path
import java.util.Locale
import net.fabricmc.loader.api.FabricLoader
import evrelia.mods.openflares.OpenFlares
import evrelia.mods.openflares.config.OpenFlaresToml

/**
 * Reads, sanitizes and writes the local client-only presentation settings.
 */
object OpenFlaresClientConfig {
    /**
     * Joined onto the Fabric config directory by configPath.
     */
    private const val CONFIG_FILE_NAME = "open_flares-client.toml"

    /**
     * Far-smoke rendering choice; configValue is the exact lowercase text read from the file and
     * written back to it by writeValues.
     */
    enum class FarSmokeRenderMode(val configValue: String) {
        HUD_OVERLAY("hud_overlay"),
        LOD_3D("lod_3d"),
        DISABLED("disabled");

        companion object {
            /**
             * Matches after trimming and lowercasing, so " LOD_3D " resolves to LOD_3D; null or
             * any unknown text returns null, which readValues replaces with the default.
             */
            fun fromConfigValue(value: String?): FarSmokeRenderMode? {
                val normalized = value?.trim()?.lowercase(Locale.ROOT)
                return entries.firstOrNull { it.configValue == normalized }
            }
        }
    }

    /**
     * LOD quality levels, each stored in the file as its lowercase configValue.
     */
    enum class FarSmokeLodQuality(val configValue: String) {
        LOW("low"),
        MEDIUM("medium"),
        HIGH("high"),
        FULL("full");

        companion object {
            /**
             * Same lookup rule as the render mode: a trimmed, case-insensitive match on
             * configValue, with null when the text is absent or unrecognized.
             */
            fun fromConfigValue(value: String?): FarSmokeLodQuality? {
                val normalized = value?.trim()?.lowercase(Locale.ROOT)
                return entries.firstOrNull { it.configValue == normalized }
            }
        }
    }

    /**
     * Nine screen anchors shared by both HUD overlays; unlike the other enums it has no
     * configValue and is stored as its lowercased name.
     */
    enum class FlareGunPreferenceOverlayAnchor {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER_LEFT,
        CENTER,
        CENTER_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT;

        companion object {
            fun fromConfigValue(value: String?): FlareGunPreferenceOverlayAnchor? {
                // Hyphens become underscores before lowercasing, so "Bottom-Right" normalizes to
                // "bottom_right" and matches BOTTOM_RIGHT; writeValues always writes the
                // underscore form.
                val normalized = value?.trim()?.replace('-', '_')?.lowercase(Locale.ROOT)
                return entries.firstOrNull { it.name.lowercase(Locale.ROOT) == normalized }
            }
        }
    }

    /** When the client shows the color label for the looked-at flare smoke. */
    enum class SmokeColorLabelActivation(val configValue: String) {
        OFF("off"),
        POP_UP_LABEL("pop_up_label"),
        PERSISTENT_LABEL("persistent_label");

        companion object {
            /**
             * A trimmed, case-insensitive match on configValue; unknown text yields null, and
             * readValues then keeps the default of OFF.
             */
            fun fromConfigValue(value: String?): SmokeColorLabelActivation? {
                val normalized = value?.trim()?.lowercase(Locale.ROOT)
                return entries.firstOrNull { it.configValue == normalized }
            }
        }
    }

    /**
     * Stored as its configValue and resolved with the same trimmed, case-insensitive lookup as the
     * other enums.
     */
    enum class SmokeColorLabelMultipleFlaresStrategy(val configValue: String) {
        SHOW_CLOSEST("show_closest"),
        LIST_ALL("list_all");

        companion object {
            fun fromConfigValue(value: String?): SmokeColorLabelMultipleFlaresStrategy? {
                val normalized = value?.trim()?.lowercase(Locale.ROOT)
                return entries.firstOrNull { it.configValue == normalized }
            }
        }
    }

    /**
     * Two world-smoke toggles, both on by default.
     */
    data class PresentationSettings(
        val flareSmokeTransparencyEnabled: Boolean = true,
        val flareSmokeStableColorsEnabled: Boolean = true,
    )

    /**
     * The default distance of 22 already lies inside the 0..128 range that sanitizeForRuntime
     * enforces.
     */
    data class FlareSettings(
        val farSmokeRenderMode: FarSmokeRenderMode = FarSmokeRenderMode.LOD_3D,
        val farSmokeLodQuality: FarSmokeLodQuality = FarSmokeLodQuality.FULL,
        val farSmokeRenderDistanceChunks: Int = 22,
    )

    /**
     * These defaults are also the fallbacks that readValues and sanitizeForRuntime use, since both
     * build a fresh Values() to read them; changing a default here changes both.
     */
    data class FlareGunPreferenceOverlaySettings(
        val enabled: Boolean = true,
        val customLabelTextEnabled: Boolean = false,
        val labelText: String = "Flare gun's color preference:",
        val anchor: FlareGunPreferenceOverlayAnchor = FlareGunPreferenceOverlayAnchor.BOTTOM_RIGHT,
        val offsetX: Int = -35,
        val offsetY: Int = 47,
        val labelFontScale: Double = 0.5,
        val valueFontScale: Double = 1.0,
        val colorSquareSize: Int = 7,
        val colorSquarePadding: Int = 2,
    )

    /**
     * Shares the anchor enum and the offset and font-scale bounds with the flare gun overlay but
     * has no color square fields, so sanitizeForRuntime clamps only its offsets and font scales.
     */
    data class SmokeColorLabelOverlaySettings(
        val activation: SmokeColorLabelActivation = SmokeColorLabelActivation.OFF,
        val multipleFlaresStrategy: SmokeColorLabelMultipleFlaresStrategy =
            SmokeColorLabelMultipleFlaresStrategy.SHOW_CLOSEST,
        val backgroundEnabled: Boolean = false,
        val customLabelTextEnabled: Boolean = false,
        val labelText: String = "Flare smoke color:",
        val anchor: FlareGunPreferenceOverlayAnchor = FlareGunPreferenceOverlayAnchor.TOP_CENTER,
        val offsetX: Int = 0,
        val offsetY: Int = 12,
        val labelFontScale: Double = 0.75,
        val valueFontScale: Double = 1.0,
    )

    /**
     * The whole settings snapshot; every field is a val of an immutable type, so changes are made
     * by building a new snapshot with copy rather than editing one in place.
     */
    data class Values(
        val presentation: PresentationSettings = PresentationSettings(),
        val flares: FlareSettings = FlareSettings(),
        val flareGunPreferenceOverlay: FlareGunPreferenceOverlaySettings =
            FlareGunPreferenceOverlaySettings(),
        val smokeColorLabelOverlay: SmokeColorLabelOverlaySettings = SmokeColorLabelOverlaySettings(),
    )

    /**
     * Volatile so that a snapshot assigned by init, reload or save is visible to threads calling
     * values(); the object is always replaced whole, never edited.
     */
    @Volatile
    private var currentValues: Values = Values()

    /**
     * Before init runs, this returns a plain Values() holding only the defaults.
     */
    fun values(): Values = currentValues

    fun init() {
        // Sanitizing before the assignment keeps out-of-range numbers away from any reader of
        // values().
        currentValues = sanitizeForRuntime(readValues())
        // Writing back what was just read fills in missing keys, replaces unparsable entries with
        // their defaults and stores clamped numbers, so the file on disk matches the runtime
        // values.
        writeValues(currentValues)
    }

    /**
     * Takes the same steps as init, but returns the new snapshot so the caller can refresh from
     * it.
     */
    fun reload(): Values {
        currentValues = sanitizeForRuntime(readValues())
        writeValues(currentValues)
        return currentValues
    }

    /**
     * The returned snapshot may differ from the argument: an offset of 500 comes back as 400, so
     * callers should use the return value rather than what they passed in.
     */
    fun save(values: Values): Values {
        currentValues = sanitizeForRuntime(values)
        writeValues(currentValues)
        return currentValues
    }

    /**
     * Each field falls back on its own, so one bad entry resets only that field; no range checks
     * happen here, since sanitizeForRuntime does them afterward.
     */
    private fun readValues(): Values {
        val defaults = Values()
        // Keys in this map take the form "section.key", built from the section and key names that
        // writeValues emits; renaming one side without the other makes that setting reset to its
        // default on every load.
        val values = OpenFlaresToml.read(configPath())
        return Values(
            presentation = PresentationSettings(
                flareSmokeTransparencyEnabled = readBoolean(
                    values,
                    "presentation.flare_smoke_transparency_enabled",
                    defaults.presentation.flareSmokeTransparencyEnabled,
                ),
                flareSmokeStableColorsEnabled = readBoolean(
                    values,
                    "presentation.flare_smoke_stable_colors_enabled",
                    defaults.presentation.flareSmokeStableColorsEnabled,
                ),
            ),
            flares = FlareSettings(
                farSmokeRenderMode = FarSmokeRenderMode.fromConfigValue(values["flares.far_smoke_render_mode"])
                    ?: defaults.flares.farSmokeRenderMode,
                farSmokeLodQuality = FarSmokeLodQuality.fromConfigValue(values["flares.far_smoke_lod_quality"])
                    ?: defaults.flares.farSmokeLodQuality,
                farSmokeRenderDistanceChunks = readInt(
                    values,
                    "flares.far_smoke_render_distance_chunks",
                    defaults.flares.farSmokeRenderDistanceChunks,
                ),
            ),
            flareGunPreferenceOverlay = FlareGunPreferenceOverlaySettings(
                enabled = readBoolean(
                    values,
                    "flare_gun_preference_overlay.enabled",
                    defaults.flareGunPreferenceOverlay.enabled,
                ),
                customLabelTextEnabled = readBoolean(
                    values,
                    "flare_gun_preference_overlay.custom_label_text_enabled",
                    defaults.flareGunPreferenceOverlay.customLabelTextEnabled,
                ),
                labelText = values["flare_gun_preference_overlay.label_text"]
                    ?: defaults.flareGunPreferenceOverlay.labelText,
                anchor = FlareGunPreferenceOverlayAnchor.fromConfigValue(
                    values["flare_gun_preference_overlay.anchor"],
                ) ?: defaults.flareGunPreferenceOverlay.anchor,
                offsetX = readInt(
                    values,
                    "flare_gun_preference_overlay.offset_x",
                    defaults.flareGunPreferenceOverlay.offsetX,
                ),
                offsetY = readInt(
                    values,
                    "flare_gun_preference_overlay.offset_y",
                    defaults.flareGunPreferenceOverlay.offsetY,
                ),
                labelFontScale = readDouble(
                    values,
                    "flare_gun_preference_overlay.label_font_scale",
                    defaults.flareGunPreferenceOverlay.labelFontScale,
                ),
                valueFontScale = readDouble(
                    values,
                    "flare_gun_preference_overlay.value_font_scale",
                    defaults.flareGunPreferenceOverlay.valueFontScale,
                ),
                colorSquareSize = readInt(
                    values,
                    "flare_gun_preference_overlay.color_square_size",
                    defaults.flareGunPreferenceOverlay.colorSquareSize,
                ),
                colorSquarePadding = readInt(
                    values,
                    "flare_gun_preference_overlay.color_square_padding",
                    defaults.flareGunPreferenceOverlay.colorSquarePadding,
                ),
            ),
            smokeColorLabelOverlay = SmokeColorLabelOverlaySettings(
                activation = SmokeColorLabelActivation.fromConfigValue(
                    values["smoke_color_label_overlay.activation"],
                ) ?: defaults.smokeColorLabelOverlay.activation,
                multipleFlaresStrategy = SmokeColorLabelMultipleFlaresStrategy.fromConfigValue(
                    values["smoke_color_label_overlay.multiple_flares_strategy"],
                ) ?: defaults.smokeColorLabelOverlay.multipleFlaresStrategy,
                backgroundEnabled = readBoolean(
                    values,
                    "smoke_color_label_overlay.background_enabled",
                    defaults.smokeColorLabelOverlay.backgroundEnabled,
                ),
                customLabelTextEnabled = readBoolean(
                    values,
                    "smoke_color_label_overlay.custom_label_text_enabled",
                    defaults.smokeColorLabelOverlay.customLabelTextEnabled,
                ),
                labelText = values["smoke_color_label_overlay.label_text"]
                    ?: defaults.smokeColorLabelOverlay.labelText,
                anchor = FlareGunPreferenceOverlayAnchor.fromConfigValue(
                    values["smoke_color_label_overlay.anchor"],
                ) ?: defaults.smokeColorLabelOverlay.anchor,
                offsetX = readInt(
                    values,
                    "smoke_color_label_overlay.offset_x",
                    defaults.smokeColorLabelOverlay.offsetX,
                ),
                offsetY = readInt(
                    values,
                    "smoke_color_label_overlay.offset_y",
                    defaults.smokeColorLabelOverlay.offsetY,
                ),
                labelFontScale = readDouble(
                    values,
                    "smoke_color_label_overlay.label_font_scale",
                    defaults.smokeColorLabelOverlay.labelFontScale,
                ),
                valueFontScale = readDouble(
                    values,
                    "smoke_color_label_overlay.value_font_scale",
                    defaults.smokeColorLabelOverlay.valueFontScale,
                ),
            ),
        )
    }

    /**
     * Only numeric fields are clamped; enums, booleans and label texts pass through unchanged. For
     * example, a render distance of 200 becomes 128 and one of -5 becomes 0.
     */
    internal fun sanitizeForRuntime(values: Values): Values {
        // Used only as the fallbacks for non-finite font scales.
        val defaults = Values()
        val overlay = values.flareGunPreferenceOverlay
        val smokeColorLabelOverlay = values.smokeColorLabelOverlay
        // copy keeps presentation and every unlisted field exactly as given.
        return values.copy(
            flares = values.flares.copy(
                farSmokeRenderDistanceChunks = values.flares.farSmokeRenderDistanceChunks
                    .coerceIn(MIN_FLARE_SMOKE_RENDER_DISTANCE_CHUNKS, MAX_FLARE_SMOKE_RENDER_DISTANCE_CHUNKS),
            ),
            flareGunPreferenceOverlay = overlay.copy(
                offsetX = overlay.offsetX
                    .coerceIn(MIN_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET, MAX_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET),
                offsetY = overlay.offsetY
                    .coerceIn(MIN_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET, MAX_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET),
                labelFontScale = overlay.labelFontScale.coerceFiniteIn(
                    minimumValue = MIN_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    maximumValue = MAX_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    default = defaults.flareGunPreferenceOverlay.labelFontScale,
                ),
                valueFontScale = overlay.valueFontScale.coerceFiniteIn(
                    minimumValue = MIN_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    maximumValue = MAX_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    default = defaults.flareGunPreferenceOverlay.valueFontScale,
                ),
                colorSquareSize = overlay.colorSquareSize.coerceIn(
                    minimumValue = MIN_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_SIZE,
                    maximumValue = MAX_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_SIZE,
                ),
                colorSquarePadding = overlay.colorSquarePadding.coerceIn(
                    minimumValue = MIN_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_PADDING,
                    maximumValue = MAX_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_PADDING,
                ),
            ),
            smokeColorLabelOverlay = smokeColorLabelOverlay.copy(
                offsetX = smokeColorLabelOverlay.offsetX
                    .coerceIn(MIN_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET, MAX_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET),
                offsetY = smokeColorLabelOverlay.offsetY
                    .coerceIn(MIN_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET, MAX_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET),
                labelFontScale = smokeColorLabelOverlay.labelFontScale.coerceFiniteIn(
                    minimumValue = MIN_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    maximumValue = MAX_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    default = defaults.smokeColorLabelOverlay.labelFontScale,
                ),
                valueFontScale = smokeColorLabelOverlay.valueFontScale.coerceFiniteIn(
                    minimumValue = MIN_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    maximumValue = MAX_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE,
                    default = defaults.smokeColorLabelOverlay.valueFontScale,
                ),
            ),
        )
    }

    /**
     * Enum fields are written as their configValue and anchors as lowercased names, the forms the
     * fromConfigValue lookups accept, so a written file reads back to the same values.
     */
    private fun writeValues(values: Values) {
        val anchorName = values.flareGunPreferenceOverlay.anchor.name.lowercase(Locale.ROOT)
        val smokeAnchorName = values.smokeColorLabelOverlay.anchor.name.lowercase(Locale.ROOT)
        // Receives the header, the sections in the order listed, and a callback that passes its
        // messages to the mod logger at warn level.
        OpenFlaresToml.write(
            path = configPath(),
            header = "OpenFlares client config",
            sections = listOf(
                OpenFlaresToml.Section(
                    "presentation",
                    listOf(
                        "flare_smoke_transparency_enabled" to values.presentation.flareSmokeTransparencyEnabled,
                        "flare_smoke_stable_colors_enabled" to values.presentation.flareSmokeStableColorsEnabled,
                    ),
                    valueComments = mapOf(
                        "flare_smoke_transparency_enabled" to listOf("Whether world smoke uses translucent alpha."),
                        "flare_smoke_stable_colors_enabled" to listOf("Whether world smoke keeps flare colors stable against lighting and view-angle tinting."),
                    ),
                    introComment = listOf("Local visual presentation toggles."),
                ),
                OpenFlaresToml.Section(
                    "flares",
                    listOf(
                        "far_smoke_render_mode" to values.flares.farSmokeRenderMode.configValue,
                        "far_smoke_lod_quality" to values.flares.farSmokeLodQuality.configValue,
                        "far_smoke_render_distance_chunks" to values.flares.farSmokeRenderDistanceChunks,
                    ),
                    valueComments = mapOf(
                        "far_smoke_render_mode" to listOf(
                            "Far smoke rendering mode. Options: lod_3d, disabled, hud_overlay.",
                            "hud_overlay is legacy/experimental; lod_3d is recommended.",
                        ),
                        "far_smoke_lod_quality" to listOf("LOD quality. Options: low, medium, high, full."),
                        "far_smoke_render_distance_chunks" to listOf("Preferred far-smoke distance in chunks before server clamping."),
                    ),
                    introComment = listOf(
                        "Local smoke renderer preferences.",
                        "The server still caps smoke distance and packet fanout.",
                    ),
                ),
                OpenFlaresToml.Section(
                    "flare_gun_preference_overlay",
                    listOf(
                        "enabled" to values.flareGunPreferenceOverlay.enabled,
                        "custom_label_text_enabled" to values.flareGunPreferenceOverlay.customLabelTextEnabled,
                        "label_text" to values.flareGunPreferenceOverlay.labelText,
                        "anchor" to anchorName,
                        "offset_x" to values.flareGunPreferenceOverlay.offsetX,
                        "offset_y" to values.flareGunPreferenceOverlay.offsetY,
                        "label_font_scale" to values.flareGunPreferenceOverlay.labelFontScale,
                        "value_font_scale" to values.flareGunPreferenceOverlay.valueFontScale,
                        "color_square_size" to values.flareGunPreferenceOverlay.colorSquareSize,
                        "color_square_padding" to values.flareGunPreferenceOverlay.colorSquarePadding,
                    ),
                    valueComments = mapOf(
                        "enabled" to listOf("Visibility", "Whether the reload preference overlay is shown."),
                        "custom_label_text_enabled" to listOf("Label text", "Use label_text instead of the built-in translated label."),
                        "label_text" to listOf("Custom label text when custom_label_text_enabled is true."),
                        "anchor" to listOf(
                            "Layout",
                            "Screen anchor. Options: top_left, top_center, top_right, center_left, center,",
                            "center_right, bottom_left, bottom_center, bottom_right.",
                        ),
                        "offset_x" to listOf("Horizontal offset from the selected anchor."),
                        "offset_y" to listOf("Vertical offset from the selected anchor."),
                        "label_font_scale" to listOf("Sizing", "Scale for the label text."),
                        "value_font_scale" to listOf("Scale for the selected-color value text."),
                        "color_square_size" to listOf("Size of the selected-color square, in screen pixels."),
                        "color_square_padding" to listOf("Spacing between the label/value text and the color square."),
                    ),
                    introComment = listOf("Local HUD overlay shown while holding a flare gun."),
                    blankLineBeforeKeys = setOf("custom_label_text_enabled", "anchor", "label_font_scale"),
                ),
                OpenFlaresToml.Section(
                    "smoke_color_label_overlay",
                    listOf(
                        "activation" to values.smokeColorLabelOverlay.activation.configValue,
                        "multiple_flares_strategy" to values.smokeColorLabelOverlay.multipleFlaresStrategy.configValue,
                        "background_enabled" to values.smokeColorLabelOverlay.backgroundEnabled,
                        "custom_label_text_enabled" to values.smokeColorLabelOverlay.customLabelTextEnabled,
                        "label_text" to values.smokeColorLabelOverlay.labelText,
                        "anchor" to smokeAnchorName,
                        "offset_x" to values.smokeColorLabelOverlay.offsetX,
                        "offset_y" to values.smokeColorLabelOverlay.offsetY,
                        "label_font_scale" to values.smokeColorLabelOverlay.labelFontScale,
                        "value_font_scale" to values.smokeColorLabelOverlay.valueFontScale,
                    ),
                    valueComments = mapOf(
                        "activation" to listOf("Visibility", "Options: off, pop_up_label, persistent_label."),
                        "multiple_flares_strategy" to listOf("Look target resolution", "Options: show_closest, list_all."),
                        "background_enabled" to listOf("Readability", "Whether to draw a dark background rectangle behind the text label."),
                        "custom_label_text_enabled" to listOf("Label text", "Use label_text instead of the built-in translated label."),
                        "label_text" to listOf("Custom label text when custom_label_text_enabled is true."),
                        "anchor" to listOf(
                            "Layout",
                            "Screen anchor. Options: top_left, top_center, top_right, center_left, center,",
                            "center_right, bottom_left, bottom_center, bottom_right.",
                        ),
                        "offset_x" to listOf("Horizontal offset from the selected anchor."),
                        "offset_y" to listOf("Vertical offset from the selected anchor."),
                        "label_font_scale" to listOf("Sizing", "Scale for the label text."),
                        "value_font_scale" to listOf("Scale for the displayed flare smoke color text."),
                    ),
                    introComment = listOf("Local accessibility HUD overlay for naming the color of flare smoke being looked at."),
                    blankLineBeforeKeys = setOf(
                        "multiple_flares_strategy",
                        "background_enabled",
                        "custom_label_text_enabled",
                        "anchor",
                        "label_font_scale",
                    ),
                ),
            ),
            logError = { message -> OpenFlares.LOGGER.warn(message) },
        )
    }

    /**
     * The path is resolved again on every call rather than cached.
     */
    private fun configPath(): Path = configDirectory().resolve(CONFIG_FILE_NAME)

    /**
     * Fabric's config directory for the running game instance.
     */
    private fun configDirectory(): Path = FabricLoader.getInstance().configDir

    /**
     * Render distance bounds in chunks, applied by sanitizeForRuntime; 0 is an allowed value.
     */
    const val MIN_FLARE_SMOKE_RENDER_DISTANCE_CHUNKS = 0
    const val MAX_FLARE_SMOKE_RENDER_DISTANCE_CHUNKS = 128
    /**
     * Offset bounds applied to offsetX and offsetY of both overlays.
     */
    const val MIN_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET = -400
    const val MAX_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET = 400
    /**
     * Font scale bounds for the label and value scales of both overlays.
     */
    const val MIN_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE = 0.25
    const val MAX_FLARE_GUN_PREFERENCE_OVERLAY_FONT_SCALE = 2.0
    /**
     * Color square bounds, which apply only to the flare gun overlay.
     */
    const val MIN_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_SIZE = 1
    const val MAX_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_SIZE = 32
    /**
     * Padding may be 0, unlike the square size, whose minimum is 1.
     */
    const val MIN_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_PADDING = 0
    const val MAX_FLARE_GUN_PREFERENCE_OVERLAY_COLOR_SQUARE_PADDING = 24

    /**
     * toIntOrNull neither trims nor accepts decimals or values beyond Int range, so " 5", "22.5"
     * and "3000000000" all give the default instead of being clamped.
     */
    private fun readInt(values: Map<String, String>, key: String, default: Int): Int =
        values[key]?.toIntOrNull() ?: default

    private fun readDouble(values: Map<String, String>, key: String, default: Double): Double =
        values[key]?.toDoubleOrNull() ?: default

    /** Clamps finite values into range; NaN and infinities fall back to the clamped default. */
    private fun Double.coerceFiniteIn(
        minimumValue: Double,
        maximumValue: Double,
        default: Double,
    ): Double = if (kotlin.math.abs(this) <= Double.MAX_VALUE) {
        // Reached only when abs(this) <= Double.MAX_VALUE holds, which is false for NaN, since any
        // comparison with NaN is false, and false for both infinities. For example, with bounds
        // 0.25..2.0, 3.0 becomes 2.0 and 0.1 becomes 0.25.
        coerceIn(minimumValue, maximumValue)
    } else {
        // The default is clamped as well, so NaN for a label scale yields 0.5, and a default set
        // outside the bounds would still land inside them.
        default.coerceIn(minimumValue, maximumValue)
    }

    private fun readBoolean(values: Map<String, String>, key: String, default: Boolean): Boolean {
        // Trims and ignores case, so " TRUE " reads as true; anything else, such as "yes" or "1",
        // keeps the default.
        return when (values[key]?.trim()?.lowercase(Locale.ROOT)) {
            "true" -> true
            "false" -> false
            else -> default
        }
    }
}
