/*
 * Tests which players receive smoke clouds and when they lose them, applying the clouds and culls
 * helpers to the lines HostSession.run returns. Most tests join a second player, Alex, who has no
 * client, fire the held gun, then change distance, blocks, membership or server state; Alex leaves
 * at the end. The last test stops the server, edits the config file and raises the Fabric start
 * event itself.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor.BLUE
import evrelia.mods.openflares.domain.flare.FlareColor.RED
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState
import evrelia.mods.openflares.host.FlareSteps.clouds
import evrelia.mods.openflares.host.FlareSteps.culls
import evrelia.mods.openflares.host.FlareSteps.gun
import evrelia.mods.openflares.host.FlareSteps.holdGun
import evrelia.mods.openflares.network.OpenFlaresClientFlareSettings
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 9, 10 and 12: smoke sent and culled per player, client settings sync, per-player and server state lifetimes. */
class SmokeSyncTest {
    private val runner = HostSession.runner

    @Test
    fun smokeIsCulledBeyondThePlayersSyncedSmokeDistanceWhileAPlayerWithoutSettingsGetsTheServerCap() {
        holdGun(loaded = RED)
        // Alex has no client, so it never sends its settings and gets smoke up to the server cap (32 chunks).
        val fired = HostSession.run("join Alex 0.5 64 -400", "attack", "tick 4")
        assertNull(OpenFlaresClientFlareSettings.smokeRenderDistanceChunks(runner.server.playerList.players.last()))
        // Alex must receive every cloud that clouds(fired) finds.
        assertTrue(clouds(fired).isNotEmpty() && clouds(fired, "Alex").containsAll(clouds(fired)))
        // The local client synced 22 chunks (352 blocks): standing beside Alex, the player loses the smoke.
        val moved = HostSession.run("tp 0.5 64 -400", "tick")
        assertTrue(culls(moved, "Player") >= clouds(fired).size)
        assertEquals(0, culls(moved, "Alex"))
        HostSession.run("tp 0.5 64 0.5", "leave Alex")
    }

    @Test
    fun smokeHiddenBehindOpaqueBlocksIsCulledForAFarPlayer() {
        holdGun(loaded = RED)
        val fired = HostSession.run("join Alex 0.5 64 300", "attack", "tick 2")
        assertTrue(clouds(fired).isNotEmpty() && clouds(fired, "Alex").containsAll(clouds(fired)))
        // 77 stone blocks, x -3 to 3 by y 60 to 70, set at z 200 across the sight line from Alex
        // at z 300.
        val wall = (-3..3).flatMap { x -> (60..70).map { y -> BlockPos(x, y, 200) } }
        wall.forEach { HostSession.run("block ${it.x} ${it.y} ${it.z}") }
        val hidden = HostSession.run("tick 4")
        assertTrue(culls(hidden, "Alex") >= clouds(fired).size && clouds(hidden, "Alex").isEmpty())
        // The near player keeps the smoke with nothing culled, so the cull for Alex comes from the
        // wall.
        assertTrue(clouds(hidden).isNotEmpty() && culls(hidden, "Player") == 0)
        wall.forEach { runner.player.level().setBlockAndUpdate(it, BlockState.AIR) }
        HostSession.run("leave Alex")
    }

    @Test
    fun clientSendsItsRenderDistancesWhenTheyChangeAndTheServerKeepsThem() {
        HostSession.run("tick 25")
        runner.minecraft.options.renderDistance = 6
        // The changed render distance goes out on the next tick together with the smoke distance
        // of 22 chunks, and the server keeps both.
        val changed = HostSession.run("tick")
        assertTrue("payload C2S from Player: ClientFlareSettingsPayload(smokeRenderDistanceChunks=22, vanillaRenderDistanceChunks=6) [2 bytes]" in changed)
        assertEquals(6, OpenFlaresClientFlareSettings.vanillaRenderDistanceChunks(runner.player))
        assertEquals(22, OpenFlaresClientFlareSettings.smokeRenderDistanceChunks(runner.player))
        // Nothing changed, so no settings are sent on the following tick.
        assertTrue(HostSession.run("tick").none { it.contains("ClientFlareSettingsPayload") })
        runner.minecraft.options.renderDistance = 12
        HostSession.run("tick 25")
    }

    @Test
    fun playerStateIsDroppedOnLeaveSoARejoiningPlayerIsSentTheSmokeAgain() {
        holdGun(loaded = RED)
        val fired = clouds(HostSession.run("join Alex 0.5 64 10", "attack", "tick 2"))
        val alex = runner.server.playerList.players.last()
        // Settings are stored for Alex directly, since he has no client, so leaving can be seen to
        // remove them.
        OpenFlaresClientFlareSettings.update(alex, 8, 8)
        HostSession.run("leave Alex", "tick")
        assertNull(OpenFlaresClientFlareSettings.smokeRenderDistanceChunks(alex))
        assertTrue(fired.isNotEmpty() && clouds(HostSession.run("join Alex 0.5 64 10", "tick"), "Alex").containsAll(fired))
        HostSession.run("leave Alex")
    }

    @Test
    fun serverStopClearsFlaresReloadsAndSmokeAndServerStartRereadsTheConfig() {
        holdGun(loaded = RED, preference = BLUE)
        HostSession.run("give blue_flare_cartridge", "attack", "tick 5", "key reload", "tick 5")
        runner.stop()
        val afterStop = HostSession.run("tick 70")
        assertTrue(clouds(afterStop).isEmpty() && culls(afterStop, "Player") == 0)
        // Worked through: the key event adds 1 tick, then 5 and 70 more, so 76 ticks have passed
        // since the reload key, more than the 60 set in the config file; a reload that outlived
        // the stop would have loaded blue.
        assertNull(OpenFlaresFlareGunState.loadedColor(gun))

        val file = Path.of("config/open_flares-server.toml")
        Files.writeString(file, Files.readString(file).replace("reload_duration_ticks = 60", "reload_duration_ticks = 7"))
        // Raising the start event by hand makes the mod read the file again, as the 7 below shows.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(runner.server)
        assertEquals(7, OpenFlaresConfig.values().flares.reloadDurationTicks)
        OpenFlaresFlareGunState.load(gun, RED)
        // A cloud id 0 after the restart shows that cloud ids start again from 0 after the stop.
        assertTrue(HostSession.run("attack").any { it.contains("SpawnFlareSmokeCloudPayload(cloudId=0,") })
        HostSession.serverConfig("reload_duration_ticks = 60")
    }
}
