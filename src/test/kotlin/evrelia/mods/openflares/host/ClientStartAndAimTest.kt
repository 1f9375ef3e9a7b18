/*
 * Checks the client side of the host session. Starting it must write the client TOML config and
 * register three key mappings in the mod's category. Holding use with a flare gun must narrow the
 * field of view, make the runner report vanilla item use as skipped, and move and rotate the held
 * gun. All of this returns to rest on release. Both tests match the exact text lines the runner
 * prints.
 */
package evrelia.mods.openflares.host

import java.nio.file.Files
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper
import net.fabricmc.loader.api.FabricLoader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClientStartAndAimTest {
    @Test
    fun clientEntrypointWritesTheClientConfigAndRegistersRPUInTheModCategory() {
        // startOutput is taken once, when HostSession first loads, so this check only sees lines
        // printed while the runner started.
        assertTrue("config written: config/open_flares-client.toml" in HostSession.startOutput)
        val file = Files.readString(FabricLoader.getInstance().configDir.resolve("open_flares-client.toml"))
        assertTrue(file.contains("far_smoke_render_distance_chunks = 22") && file.contains("[smoke_color_label_overlay]"))
        // The whole list is compared in order, so an extra mapping or a changed default key fails
        // the test.
        assertEquals(
            listOf(
                "key.open_flares.flare_gun_reload R open_flares:open_flares",
                "key.open_flares.flare_gun_reload_preference P open_flares:open_flares",
                "key.open_flares.flare_gun_unload U open_flares:open_flares",
            ),
            KeyMappingHelper.registered().map { "${it.name} ${it.translatedKeyMessage.string} ${it.category.id}" },
        )
    }

    @Test
    fun holdingUseWithAFlareGunZoomsSkipsVanillaUseAndMovesTheHeldGun() {
        HostSession.emptyInventory()
        // The bare-hand run is the control: the field of view stays at 70 and no skip line is
        // printed.
        val bareHand = HostSession.run("hold air", "use on", "tick 5", "fov", "use off", "tick 5")
        assertTrue("fov: 70.0 (game renderer 70.0)" in bareHand && "vanilla item use skipped" !in bareHand, bareHand.toString())
        HostSession.run("hold flare_gun")
        assertEquals(listOf("vanilla item use skipped"), HostSession.run("use on"))
        val aimed = HostSession.run("tick 5", "fov", "render")
        // Group 1 is the reported field of view and group 2 the game renderer's; they must match
        // and be below 60.
        val zoomed = Regex("fov: ([0-9.]+) \\(game renderer ([0-9.]+)\\)").find(aimed.first())!!.groupValues
        assertTrue(zoomed[1].toFloat() < 60f && zoomed[1] == zoomed[2], aimed.first())
        assertTrue(aimed.last().startsWith("held item: 1 open_flares:flare_gun") && aimed.last().endsWith("at -0.420 0.300 -0.420 rotated -8.1 -7.9 -1.1"), aimed.last())
        // After release, both values and the held-item transform must be back to exactly their
        // resting values.
        val released = HostSession.run("use off", "tick 6", "fov", "render")
        assertEquals("fov: 70.0 (game renderer 70.0)", released.first())
        assertTrue(released.last().endsWith("at 0.000 0.000 0.000 rotated 0.0 0.0 0.0"), released.last())
    }
}
