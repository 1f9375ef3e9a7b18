/*
 * Checks the config layer against real files: each file test writes a TOML file into the Fabric
 * config folder, runs init, then compares the parsed values with the expected clamps and defaults
 * and reads back the rewritten file. Another test checks the syntax highlighter's token spans, and
 * the last checks the packaged build version.
 */
package evrelia.mods.openflares.config

import evrelia.mods.openflares.OpenFlaresBuildInfo
import evrelia.mods.openflares.config.OpenFlaresTomlSyntaxHighlighter.TokenKind
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OpenFlaresConfigTest {
    private val configDir = FabricLoader.getInstance().configDir

    @Test
    fun serverConfigIsClampedDefaultedAndRewrittenWithTheNewTimeoutKey() {
        // init reads this exact file from disk, so the name must match the one OpenFlaresConfig
        // loads.
        val path = configDir.resolve("open_flares-server.toml")
        Files.createDirectories(configDir)
        Files.writeString(
            path,
            """
            [flares]
            reload_duration_ticks = 99999
            projectile_speed_blocks_per_tick = -3.5   # below zero
            projectile_gravity_blocks_per_tick_squared = NaN
            smoke_cloud_size = Infinity
            max_active_flares_global = lots
            smoke_render_style = "open_flares_billboards"
            projectile_lifetime_ticks = 40
            smoke_far_line_of_sight_minimum_rays = 5
            smoke_far_line_of_sight_target_rays = 3
            smoke_far_line_of_sight_adaptive_degrade_tick_millis = 30.0
            smoke_far_line_of_sight_adaptive_recover_tick_millis = 40.0
            smoke_far_line_of_sight_culling_enabled = " FALSE "
            """.trimIndent(),
        )

        // init both parses and rewrites the file; the value checks and the file checks below
        // depend on each half.
        OpenFlaresConfig.init()
        val flares = OpenFlaresConfig.values().flares
        val defaults = OpenFlaresConfig.FlareSettings()
        // 99999 lies above the limit, so it lands on MAX_RELOAD_DURATION_TICKS rather than on the
        // default.
        assertEquals(OpenFlaresConfig.MAX_RELOAD_DURATION_TICKS, flares.reloadDurationTicks)
        // The reader drops the trailing comment, leaving -3.5, which is clamped up to 0.0.
        assertEquals(0.0, flares.projectileSpeedBlocksPerTick)
        // NaN here and Infinity on the next line fall back to their defaults rather than being
        // clamped.
        assertEquals(defaults.projectileGravityBlocksPerTickSquared, flares.projectileGravityBlocksPerTickSquared)
        assertEquals(defaults.smokeCloudSize, flares.smokeCloudSize)
        // "lots" is not a number, so the default is used; the per-player limit, absent from the
        // file, also stays at its default.
        assertEquals(defaults.maxActiveFlaresGlobal, flares.maxActiveFlaresGlobal)
        assertEquals(defaults.maxActiveFlaresPerPlayer, flares.maxActiveFlaresPerPlayer)
        assertEquals(FlareSmokeRenderStyle.fromConfigValue("open_flares_billboards"), flares.smokeRenderStyle)
        // The old key projectile_lifetime_ticks still feeds this field.
        assertEquals(40, flares.projectileLifetimeTicks)
        assertEquals(5, flares.smokeFarLineOfSightMinimumRays)
        // A target of 3 below the minimum of 5 is raised to 5.
        assertEquals(5, flares.smokeFarLineOfSightTargetRays)
        assertEquals(30.0, flares.smokeFarLineOfSightAdaptiveDegradeTickMillis)
        // Recover at 40 exceeds degrade at 30 and is brought down to 30.
        assertEquals(30.0, flares.smokeFarLineOfSightAdaptiveRecoverTickMillis)
        // Quoted, padded, upper-case text still reads as false.
        assertFalse(flares.smokeFarLineOfSightCullingEnabled)

        val rewritten = Files.readString(path)
        // The value read under the old key is written back only under the new key.
        assertTrue(rewritten.contains("projectile_flight_timeout_ticks = 40"))
        assertFalse(rewritten.lines().any { it.startsWith("projectile_lifetime_ticks") })
        // reloadRuntime reads the rewritten file again, so equality shows that the write
        // round-trips.
        assertEquals(flares, OpenFlaresConfig.reloadRuntime().flares)
    }

    @Test
    fun clientConfigReadsEnumsAnchorsAndQuotedTextAndClampsTheRest() {
        val path = configDir.resolve("open_flares-client.toml")
        Files.createDirectories(configDir)
        Files.writeString(
            path,
            """
            [flares]
            far_smoke_render_mode = "HUD_OVERLAY"
            far_smoke_render_distance_chunks = 4000
            [flare_gun_preference_overlay]
            label_text = "Say \"hi\" # not a comment" # a comment
            anchor = "top-left"
            offset_x = -9999
            label_font_scale = NaN
            [smoke_color_label_overlay]
            activation = "persistent_label"
            multiple_flares_strategy = "nonsense"
            """.trimIndent(),
        )

        OpenFlaresClientConfig.init()
        val values = OpenFlaresClientConfig.values()
        val defaults = OpenFlaresClientConfig.Values()
        assertEquals(OpenFlaresClientConfig.FarSmokeRenderMode.HUD_OVERLAY, values.flares.farSmokeRenderMode)
        // 4000 is above the limit and clamps to the maximum.
        assertEquals(OpenFlaresClientConfig.MAX_FLARE_SMOKE_RENDER_DISTANCE_CHUNKS, values.flares.farSmokeRenderDistanceChunks)
        val overlay = values.flareGunPreferenceOverlay
        // The escaped quote is unescaped and the # inside the quotes is kept; only the # after the
        // closing quote starts a comment.
        assertEquals("Say \"hi\" # not a comment", overlay.labelText)
        // The hyphenated "top-left" is accepted and, as the check further down shows, rewritten as
        // "top_left".
        assertEquals(OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor.TOP_LEFT, overlay.anchor)
        assertEquals(OpenFlaresClientConfig.MIN_FLARE_GUN_PREFERENCE_OVERLAY_OFFSET, overlay.offsetX)
        assertEquals(defaults.flareGunPreferenceOverlay.labelFontScale, overlay.labelFontScale)
        assertEquals(OpenFlaresClientConfig.SmokeColorLabelActivation.PERSISTENT_LABEL, values.smokeColorLabelOverlay.activation)
        // The unknown "nonsense" strategy falls back to the default.
        assertEquals(defaults.smokeColorLabelOverlay.multipleFlaresStrategy, values.smokeColorLabelOverlay.multipleFlaresStrategy)

        assertTrue(Files.readString(path).contains("anchor = \"top_left\""))
        assertEquals(values, OpenFlaresClientConfig.reload())
    }

    @Test
    fun highlighterMarksSectionsAssignmentsCommentsAndQuotedHashes() {
        // Maps each token to its source text and kind, so the expected lists show that whitespace
        // produces no token.
        fun kinds(line: String) = OpenFlaresTomlSyntaxHighlighter.highlight(line).map { line.substring(it.start, it.end) to it.kind }
        assertEquals(listOf("[flares]" to TokenKind.SECTION, "# x" to TokenKind.COMMENT), kinds("[flares] # x"))
        assertEquals(
            listOf("size" to TokenKind.KEY, "=" to TokenKind.EQUALS, "42" to TokenKind.NUMBER, "# n" to TokenKind.COMMENT),
            kinds("size = 42   # n"),
        )
        // A # inside quotes stays part of the STRING token rather than starting a COMMENT.
        assertEquals(
            listOf("text" to TokenKind.KEY, "=" to TokenKind.EQUALS, "\"a # b\"" to TokenKind.STRING),
            kinds("text = \"a # b\""),
        )
    }

    @Test
    fun buildIdComesFromThePackagedProperties() {
        assertNotEquals("unknown", OpenFlaresBuildInfo.version)
        // The version must start with three dot-separated numbers; anything may follow.
        assertTrue(OpenFlaresBuildInfo.version.matches(Regex("\\d+\\.\\d+\\.\\d+.*")))
    }
}
