/*
 * Drives HUD and selection-screen scenarios through HostSession and compares its "hud:" and
 * "world:" output lines with exact coordinates, colours and texts. Client config changes go
 * through save with a modified default Values, as the config screen would do. Flares are fired
 * from fixed positions and yaws, so what counts as in view depends on the later look commands.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.FarSmokeRenderMode
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.FlareGunPreferenceOverlayAnchor
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.SmokeColorLabelActivation
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.SmokeColorLabelMultipleFlaresStrategy
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 17 and 18: the cartridge selection screen and the HUD overlays, placed and switched by the client config. */
class ClientHudTest {
    /**
     * Waiting 61 ticks covers the default 60-tick reload before the attack fires; the 6 ticks
     * after let the flare fly.
     */
    private fun fire(color: String, yaw: Int) {
        HostSession.emptyInventory()
        HostSession.run("tp 0.5 64 0.5", "look $yaw 0", "hold flare_gun", "give ${color}_flare_cartridge", "key reload",
            "click ${color.replaceFirstChar { it.uppercase() }}", "tick 61", "attack", "tick 6")
    }

    /** Saves the default client config changed by [change], as the config screen would. */
    private fun clientConfig(change: (OpenFlaresClientConfig.Values) -> OpenFlaresClientConfig.Values = { it }) {
        // Each call starts from a fresh default Values, so earlier changes never carry over, and a
        // call with no change restores the defaults.
        OpenFlaresClientConfig.save(change(OpenFlaresClientConfig.Values()))
    }

    private fun hudTexts(vararg events: String) = HostSession.run(*events).filter { it.startsWith("hud: text") }

    @Test
    fun selectionScreenListsCountsAndAClickSendsTheColourClosesAndStartsTheReloadBar() {
        HostSession.emptyInventory()
        val opened = HostSession.run("hold flare_gun", "give red_flare_cartridge 3", "key reload", "screen")
        assertTrue("screen opened: Choose a Cartridge to Load" in opened)
        // The six colours keep this fixed order whichever cartridge the player holds.
        assertEquals(listOf("Yellow", "Green", "Red", "Black", "Purple", "Blue"), opened.filter { it.startsWith("  [") }.map { it.substringAfter("[").substringBefore("]") })
        assertEquals(listOf("None left", "None left", "3", "None left", "None left", "None left"),
            opened.filter { it.startsWith("  text \"") && it.contains(" at 296,") || it.contains(" at 316,") }.map { it.substringAfter("\"").substringBefore("\"") })

        val clicked = HostSession.run("click Red", "hud")
        // The payload is the first line of output after the click.
        assertTrue(clicked[0].startsWith("payload C2S from Player: SelectFlareCartridgePayload(mainHand=true, color=RED, reloadAfterSelection=true)"))
        assertTrue("screen opened: none" in clicked)
        assertTrue("hud: fill 125,221..141,237 #7FFFFFFF" in clicked, clicked.toString())
        // After 30 ticks the bar's top edge moves from 221 to 228 while the bottom stays at 237.
        val half = HostSession.run("tick 30", "hud"); assertTrue("hud: fill 125,228..141,237 #7FFFFFFF" in half, half.toString())
    }

    @Test
    fun preferenceOverlayDrawsLabelAndColourSquareAnchoredOffsetAndClampedOnScreen() {
        HostSession.emptyInventory()
        HostSession.run("hold flare_gun", "key preference", "click Red")
        // The default overlay draws its label at scale 0.5, then a light border square and the red
        // fill inset by one pixel.
        assertEquals(
            listOf("hud: text \"Flare gun's color preference:\" at 294,233 scale 0.5 #FFE8F3FF", "hud: fill 383,231..392,240 #CCF4F4F4", "hud: fill 384,232..391,239 #FFFF364E"),
            HostSession.run("hud"),
        )
        // Offsets past the screen edge are clamped so the whole overlay stays visible.
        clientConfig { it.copy(flareGunPreferenceOverlay = it.flareGunPreferenceOverlay.copy(anchor = FlareGunPreferenceOverlayAnchor.TOP_LEFT, offsetX = -400, offsetY = -400, labelFontScale = 1.0, colorSquareSize = 12)) }
        // Both offsets of -400 are clamped to the top-left corner; with size 12 the fill is 12
        // pixels wide and the border adds one pixel on each side.
        assertEquals(
            listOf("hud: text \"Flare gun's color preference:\" at 0,2 #FFE8F3FF", "hud: fill 176,0..190,14 #CCF4F4F4", "hud: fill 177,1..189,13 #FFFF364E"),
            HostSession.run("hud").filter { it.startsWith("hud:") },
        )
        // This change starts from defaults, so the anchor is back to its default rather than
        // TOP_LEFT; the square ends at 418 instead of 383 because the offset of 400 is clamped at
        // the screen edge.
        clientConfig { it.copy(flareGunPreferenceOverlay = it.flareGunPreferenceOverlay.copy(offsetX = 400, offsetY = 400)) }
        assertTrue("hud: fill 418,231..427,240 #CCF4F4F4" in HostSession.run("hud"))
        clientConfig { it.copy(flareGunPreferenceOverlay = it.flareGunPreferenceOverlay.copy(anchor = FlareGunPreferenceOverlayAnchor.CENTER, offsetX = 0, offsetY = 0)) }
        assertTrue("hud: fill 253,115..262,124 #CCF4F4F4" in HostSession.run("hud"))
        clientConfig()
    }

    @Test
    fun smokeColourLabelPopsUpOrPersistsShowingTheClosestOrAllColoursAndFarSmokeGoesToTheHudInOverlayMode() {
        fire("red", 0)
        // Red lies straight ahead at yaw 0 and green at yaw 20, so looking at yaw 180 puts both
        // out of view.
        fire("green", 20)
        HostSession.emptyInventory()
        clientConfig { it.copy(smokeColorLabelOverlay = it.smokeColorLabelOverlay.copy(activation = SmokeColorLabelActivation.POP_UP_LABEL, multipleFlaresStrategy = SmokeColorLabelMultipleFlaresStrategy.LIST_ALL)) }
        // Pop-up mode shows nothing while no smoke is in view.
        assertEquals(listOf<String>(), hudTexts("look 180 0", "hud"))
        // LIST_ALL joins every colour in view into one label.
        assertEquals(listOf("hud: text \"Flare smoke color:\" at 141,13 scale 0.75 #FFE8F3FF", "hud: text \"Red, Green\" at 226,12 #FFFFFFFF"), hudTexts("look 0 0", "hud"))
        clientConfig { it.copy(smokeColorLabelOverlay = it.smokeColorLabelOverlay.copy(activation = SmokeColorLabelActivation.PERSISTENT_LABEL, multipleFlaresStrategy = SmokeColorLabelMultipleFlaresStrategy.SHOW_CLOSEST)) }
        assertEquals("hud: text \"Red\" at 247,12 #FFFFFFFF", hudTexts("hud").last())
        // Persistent mode keeps the label on screen and shows "None in view" when no smoke is
        // visible.
        assertEquals("hud: text \"None in view\" at 220,12 #FFFFFFFF", hudTexts("look 180 0", "hud").last())

        // From 200 blocks back the clouds lie past vanilla's chunks: drawn on the HUD in hud_overlay mode, as 3D LOD otherwise.
        clientConfig { it.copy(flares = it.flares.copy(farSmokeRenderMode = FarSmokeRenderMode.HUD_OVERLAY)) }
        val overlay = HostSession.run("tp 0.5 64 -200", "look 0 0", "hud", "render")
        // More than 20 red fills show that the far clouds are drawn on the HUD, with no world
        // draws.
        assertTrue(overlay.count { it.startsWith("hud: fill") && it.endsWith("FF0000") } > 20)
        assertTrue(overlay.none { it.startsWith("world:") })
        clientConfig()
        val lod = HostSession.run("hud", "render")
        // Back on the defaults, the same scene draws no HUD fills and renders the clouds in the
        // world with the red flare texture.
        assertTrue(lod.none { it.startsWith("hud: fill") } && lod.any { it.startsWith("world: default") && it.contains("flare_red_0.png") })
    }
}
