/*
 * Checks the runner's start-up output, the server reload command with operator rights off and then
 * on, and a server config change reaching the client and its open settings screen, by matching the
 * lines the runner printed.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.config.OpenFlaresConfig
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ServerStartTest {
    @Test
    fun startWritesTheServerConfigAndSyncsItToTheJoiningClient() {
        val start = HostSession.startOutput
        assertTrue(start.first().startsWith("started open_flares "))
        assertTrue("config written: config/open_flares-server.toml" in start)
        assertTrue(Files.readString(Path.of("config/open_flares-server.toml")).contains("projectile_flight_timeout_ticks = 80"))
        assertTrue(start.any { it.startsWith("payload S2C to Player: ServerFlareConfigPayload(") && !it.endsWith("(no client)") })
    }

    @Test
    fun reloadCommandIsRefusedForAPlainPlayerAndSyncsEveryPlayerForAGamemaster() {
        // A node whose requirement the source fails is passed over like a missing word, so the
        // refused command reads as unknown.
        assertEquals(
            listOf("failure: Unknown or incomplete command: openflares reload server"),
            HostSession.run("op off", "command openflares reload server"),
        )
        val output = HostSession.run("join Alex 5 64 5", "op on", "command openflares reload server")
        assertTrue("feedback: Reloaded the OpenFlares server config. Players synced: 2." in output)
        // Alex may get the config both on joining and on reload, so his lines are left out and
        // counted as one; exactly one line, the one to Player, must remain.
        assertEquals(2, output.count { it.contains("ServerFlareConfigPayload(") && !it.contains("to Alex: ServerFlareConfigPayload") } + 1)
    }

    @Test
    fun syncedServerConfigIsAppliedByTheClientAndRefreshesAnOpenClientConfigScreen() {
        HostSession.run("config", "click Client Settings")
        val synced = HostSession.serverConfig("smoke_max_render_distance_chunks = 8")
        assertTrue(synced.any { it.startsWith("payload S2C to Player: ServerFlareConfigPayload(") && it.contains("smokeMaxRenderDistanceChunks=8,") })
        // The runner prints screen opened whenever the open screen object changes, so the settings
        // screen was replaced by a new one after the sync.
        assertTrue("screen opened: OpenFlares Client Settings" in synced)
        assertEquals(8, OpenFlaresConfig.values().flares.smokeMaxRenderDistanceChunks)
        HostSession.runner.minecraft.gui.setScreen(null)
        HostSession.serverConfig("smoke_max_render_distance_chunks = 32")
    }
}
