package evrelia.mods.openflares.host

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
        assertEquals(
            listOf("failure: Unknown or incomplete command: openflares reload server"),
            HostSession.run("op off", "command openflares reload server"),
        )
        val output = HostSession.run("join Alex 5 64 5", "op on", "command openflares reload server")
        assertTrue("feedback: Reloaded the OpenFlares server config. Players synced: 2." in output)
        assertEquals(2, output.count { it.contains("ServerFlareConfigPayload(") && !it.contains("to Alex: ServerFlareConfigPayload") } + 1)
    }
}
