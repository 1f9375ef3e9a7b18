/*
 * Drives the config screens through HostSession's scripted events and checks the saved client and
 * server TOML files after each click. One test also checks the running server's values and an
 * outgoing reload payload. Each test opens its screens from the home screen and, by the end, has
 * reset the values it changed.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.config.OpenFlaresConfig
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job 20 and the server config sync: the Mod Menu home screen, the client and server config screens and their files. */
class ClientConfigScreenTest {
    private val configDir = FabricLoader.getInstance().configDir

    /**
     * Reads the file fresh on each call, so every check sees the latest save.
     */
    private fun file(name: String) = Files.readString(configDir.resolve("open_flares-$name.toml"))

    /**
     * Keeps only the button lines of the session output, which are indented and bracketed.
     */
    private fun buttons(vararg events: String) = HostSession.run(*events).filter { it.startsWith("  [") }

    @Test
    fun clientScreenRowsSaveEveryKindOfChangeToTheFile() {
        val home = HostSession.run("config", "screen")
        assertTrue("screen opened: OpenFlares Settings" in home && home.any { it.startsWith("  [Client Settings]") } && home.any { it.startsWith("  [Server Settings]") })
        HostSession.run("click Client Settings")
        // boolean row, then its own reset
        HostSession.run("click options.on")
        assertTrue(file("client").contains("flare_smoke_transparency_enabled = false"))
        // After the toggle, the row shows an off button and its own Reset.
        assertTrue(buttons("screen").containsAll(listOf("  [options.off] at 95,91", "  [Reset] at 43,91")))
        HostSession.run("click Reset")
        assertTrue(file("client").contains("flare_smoke_transparency_enabled = true"))
        // cycle and number rows further down the page
        HostSession.run("scroll 10", "click Full", "click +20", "click -1")
        // The render distance starts at the default 22: +20 gives 42, then -1 gives 41.
        assertTrue(file("client").contains("far_smoke_lod_quality = \"low\"") && file("client").contains("far_smoke_render_distance_chunks = 41"))
        // full reset asks first; "no" keeps the file
        assertTrue("screen opened: Reset all client settings?" in HostSession.run("scroll -10", "click Reset"))
        HostSession.run("click gui.no")
        // Answering no leaves 41 in the file.
        assertTrue(file("client").contains("far_smoke_render_distance_chunks = 41"))
        HostSession.run("scroll -10", "click Reset", "click gui.yes")
        // Confirming the full reset returns the distance to its default of 22.
        assertTrue(file("client").contains("far_smoke_render_distance_chunks = 22"))
        // page tab, then a text row that is editable once its custom-label switch is on
        HostSession.run("click Overlay", "click options.off", "scroll 1", "type Aim here")
        assertTrue(file("client").contains("label_text = \"Aim here\""))
        // The two done clicks leave the client page and then the home screen.
        HostSession.run("click gui.done", "click gui.done")
    }

    @Test
    fun numberRowsClampAtTheirLimitsAndSnapToTheirStep() {
        HostSession.startOutput
        // 0.53 is deliberately off the 0.05 grid.
        Files.writeString(configDir.resolve("open_flares-client.toml"), "[flare_gun_preference_overlay]\nlabel_font_scale = 0.53\n")
        HostSession.run("config", "click Client Settings", "click Overlay Layout")
        assertTrue(buttons("screen").contains("  [0.55] at 187,91")) // shown on the 0.05 grid
        // -1 from 0.55 would give -0.45, so the value clamps to the 0.25 minimum and the -1 button
        // turns inactive.
        assertTrue(buttons("click -1", "screen").containsAll(listOf("  [-1] inactive at 95,91", "  [0.25] at 187,91")))
        assertTrue(file("client").contains("label_font_scale = 0.25"))
        HostSession.run("click 0.25") // a click on the bar's middle (1.125) picks the nearest step
        // 1.125 lies halfway between 1.10 and 1.15 and lands on 1.15, so a tie rounds up.
        assertTrue(file("client").contains("label_font_scale = 1.15"))
        HostSession.run("click Reset", "click gui.yes", "click gui.done", "click gui.done")
    }

    @Test
    fun serverScreenSavesToTheServerFileAndTheRunningServer() {
        // An empty inventory leaves the given cartridge as the only one to load.
        HostSession.emptyInventory()
        HostSession.run("config", "click Server Settings", "click +20")
        // +20 raises the default 60 to 80.
        assertTrue(file("server").contains("reload_duration_ticks = 80"))
        // The running server already holds 80 without a reload command.
        assertEquals(80, OpenFlaresConfig.values().flares.reloadDurationTicks)
        val reload = HostSession.run("click gui.done", "click gui.done", "hold flare_gun", "give red_flare_cartridge", "key reload", "click Red")
        // The reload payload carries the new 80-tick duration, so the saved value reaches
        // gameplay.
        assertTrue(reload.any { it.startsWith("payload S2C to Player: ObservedFlareReloadPayload(") && it.contains("durationTicks=80)") }, reload.toString())
        HostSession.run("config", "click Server Settings", "click Reset", "click gui.done", "click gui.done")
        // Reset brings the value back to 60, so later tests start from defaults.
        assertTrue(file("server").contains("reload_duration_ticks = 60"))
    }

    @Test
    fun reloadingTheServerConfigRefreshesTheServerPermittedSmokeDistanceOnAnOpenClientScreen() {
        HostSession.run("config", "click Client Settings", "scroll 10")
        // The server's permitted distance shows as an inactive button.
        assertTrue(buttons("screen").any { it.startsWith("  [32 chunks] inactive") })
        Files.writeString(configDir.resolve("open_flares-server.toml"), "[flares]\nsmoke_max_render_distance_chunks = 10\n")
        // The reload command needs operator rights, so op is turned on first.
        val reloaded = HostSession.run("op on", "command openflares reload server", "screen")
        assertTrue(reloaded.any { it.startsWith("  [10 chunks] inactive") }, reloaded.toString())
        Files.delete(configDir.resolve("open_flares-server.toml"))
        // Deleting the file and reloading puts the server back on its defaults.
        HostSession.run("command openflares reload server", "click gui.done", "click gui.done")
    }
}
