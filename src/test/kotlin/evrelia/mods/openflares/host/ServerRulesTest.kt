/*
 * Tests the server-side limits of the mod on the runner held by HostSession, which the host test
 * classes here share. The line-of-sight and ray-count tests set blocks or the server's average
 * tick time directly and call the visibility objects. The packet-budget and throttle tests send
 * text events through HostSession.run and read the printed lines it returns. Because the runner is
 * shared, most tests take away the blocks, players or log lines they add.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle
import evrelia.mods.openflares.host.FlareSteps.clouds
import evrelia.mods.openflares.host.FlareSteps.holdGun
import evrelia.mods.openflares.network.OpenFlaresServerRequestThrottles
import evrelia.mods.openflares.network.OpenFlaresServerRequestThrottles.RequestKind
import evrelia.mods.openflares.network.catalog.OpenFlaresPayloadCatalog
import evrelia.mods.openflares.network.payload.ChangeFlareGunReloadPreferencePayload
import evrelia.mods.openflares.network.payload.ClientFlareSettingsPayload
import evrelia.mods.openflares.network.payload.CullFlareSmokeCloudsPayload
import evrelia.mods.openflares.network.payload.FireFlareGunPayload
import evrelia.mods.openflares.network.payload.ObservedFlareReloadPayload
import evrelia.mods.openflares.network.payload.OpenFlareCartridgeSelectionPayload
import evrelia.mods.openflares.network.payload.ReloadFlareGunPayload
import evrelia.mods.openflares.network.payload.SelectFlareCartridgePayload
import evrelia.mods.openflares.network.payload.ServerFlareConfigPayload
import evrelia.mods.openflares.network.payload.SpawnFlareSmokeCloudPayload
import evrelia.mods.openflares.network.payload.UnloadFlareGunPayload
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresFarSmokeVisibility
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresSmokeLineOfSightChunkLoadBudget
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresSmokeLineOfSightDetail
import evrelia.mods.openflares.network.publish.visibility.OpenFlaresSmokeLineOfSightRayBudget
import java.util.UUID
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.block.state.BlockState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules jobs 9 and 12 rest on: line of sight, adaptive ray count, packet budget, throttles; and the payload codecs. */
class ServerRulesTest {
    private val runner = HostSession.runner

    @Test
    fun lineOfSightNeedsTheCentreRayAndAMajorityAndCountsUndecidedRaysAsVisible() {
        val player = runner.player
        val level = player.level()
        val eye = player.eyePosition
        // Far beyond the no-ray distance (10 chunks - 32 blocks); size 20 puts the 3 rays 6 above and 3.8 below the centre.
        fun visible(): Boolean {
            // A fresh ray budget for every call stops earlier calls from using up the rays; the
            // chunk-load budget is not reset, which the first assertion depends on.
            OpenFlaresSmokeLineOfSightRayBudget.resetTick()
            return OpenFlaresFarSmokeVisibility.shouldSendSmoke(level, player, eye.x, eye.y, eye.z + 300, 20.0)
        }
        // One block at x 0, z 250, on the straight path to the smoke from an eye at x 0.5, where
        // the runner joins the player; passing AIR removes it.
        fun wall(y: Int, state: BlockState = BlockState.STONE) = level.setBlockAndUpdate(BlockPos(0, y, 250), state)

        // Going by the assertion messages, y 65 is where the centre ray crosses z 250, while 70
        // and 62 each block one outer ray.
        wall(65)
        // Chunks past z 175 are not loaded; with no chunk load left the ray cannot be judged.
        while (OpenFlaresSmokeLineOfSightChunkLoadBudget.tryAcquire()) continue
        assertTrue(visible())
        OpenFlaresSmokeLineOfSightChunkLoadBudget.resetTick()
        assertFalse(visible(), "the blocked centre ray hides the smoke although two of three rays are clear")
        wall(65, BlockState.AIR)
        wall(70)
        assertTrue(visible(), "two of three rays clear")
        // With both outer rays blocked only the centre is clear, 1 of 3, so the majority rule
        // hides the smoke.
        wall(62)
        assertFalse(visible(), "one of three rays clear")
        // The ray budget is drained, and the call below is made directly rather than through
        // visible() so the budget is not reset; with no ray to cast, the smoke is sent although
        // two rays are blocked.
        while (OpenFlaresSmokeLineOfSightRayBudget.tryAcquire()) continue
        assertTrue(OpenFlaresFarSmokeVisibility.shouldSendSmoke(level, player, eye.x, eye.y, eye.z + 300, 20.0), "no ray left")
        wall(70, BlockState.AIR)
        wall(62, BlockState.AIR)
    }

    @Test
    fun rayCountFallsBackAtTheDegradeTimeAndRecoversOnlyAtTheRecoverTime() {
        val server = runner.server
        // Defaults: 3 target rays, 1 minimum ray, degrade at 45 ms, recover at 40 ms.
        val rays = listOf(44, 45, 41, 40, 44, 45, 5).map { millis ->
            server.averageTickTimeNanos = millis * 1_000_000L
            // rayCount reads the average tick time set just before it, and the expected list shows
            // it also depends on its previous answer, so the input order matters.
            OpenFlaresSmokeLineOfSightDetail.rayCount(server)
        }
        // Traced: 44 ms keeps 3 (under 45); 45 drops to 1; 41 stays at 1, still above 40; 40
        // restores 3; 44 keeps 3; 45 drops again; 5 restores 3. The 5 ms stays on the server, and
        // the runner's tick averages on from it.
        assertEquals(listOf(3, 1, 1, 3, 3, 1, 3), rays)
    }

    @Test
    fun packetBudgetSpreadsSmokeOverTicksWithoutLosingClouds() {
        HostSession.serverConfig("max_smoke_packets_per_server_tick = 1")
        holdGun(loaded = FlareColor.RED)
        val perTick = (listOf("attack") + List(100) { "tick" }).map { clouds(HostSession.run(it)) }
        assertTrue(perTick.all { it.size <= 1 })
        HostSession.serverConfig("max_smoke_packets_per_server_tick = 2048")
        holdGun(loaded = FlareColor.RED)
        val unlimited = clouds(HostSession.run("attack", "tick 100"))
        // Over 40 clouds uncapped and the same set when capped shows the budget only delays
        // clouds; comparing sets ignores the order they came in.
        assertTrue(unlimited.size > 40 && perTick.flatten().toSet() == unlimited.toSet())
    }

    @Test
    fun requestsOfAKindAreThrottledPerPlayerUntilTheirCooldownHasPassed() {
        holdGun(loaded = FlareColor.RED)
        val twice = HostSession.run("attack", "attack")
        // Both fire payloads are in the output, so the missing spent reply below comes from the
        // server dropping the second request.
        assertEquals(2, twice.count { it.contains("FireFlareGunPayload") })
        assertTrue(twice.none { it.contains("spent") }, "the second fire in the same tick is dropped unanswered")

        val player = runner.player
        // The 25 ticks let the window of the attacks above pass before the direct calls; Alex
        // joins so windows can be compared between players.
        HostSession.run("tick 25", "join Alex 0 64 0")
        val alex = runner.server.playerList.players.last()
        assertTrue(OpenFlaresServerRequestThrottles.accept(player, RequestKind.FIRE_FLARE_GUN))
        assertFalse(OpenFlaresServerRequestThrottles.accept(player, RequestKind.FIRE_FLARE_GUN))
        assertTrue(OpenFlaresServerRequestThrottles.accept(player, RequestKind.UNLOAD_FLARE_GUN))
        assertTrue(OpenFlaresServerRequestThrottles.accept(alex, RequestKind.FIRE_FLARE_GUN))
        // Worked through: the fire accepted above is still blocked 3 ticks later, and one more
        // tick, 4 in all, opens the window.
        HostSession.run("tick 3")
        assertFalse(OpenFlaresServerRequestThrottles.accept(player, RequestKind.FIRE_FLARE_GUN))
        HostSession.run("tick")
        assertTrue(OpenFlaresServerRequestThrottles.accept(player, RequestKind.FIRE_FLARE_GUN))
        // A respawned player is a new object with the same UUID whose tick count starts again at 0.
        assertTrue(OpenFlaresServerRequestThrottles.accept(ServerPlayer(runner.server, player.level(), "Player"), RequestKind.FIRE_FLARE_GUN))
        // Leaving forgets the player's windows.
        HostSession.run("leave Alex", "tick")
        HostSession.run("join Alex 0 64 0")
        assertTrue(OpenFlaresServerRequestThrottles.accept(runner.server.playerList.players.last(), RequestKind.FIRE_FLARE_GUN))
        HostSession.run("leave Alex")
    }

    @Test
    fun everyCataloguedPayloadSurvivesItsRegisteredCodec() {
        // Every FlareSettings field is set explicitly, so the config payload carries a known value
        // for each, and the last assertion checks them all after the codec.
        val flares = OpenFlaresConfig.FlareSettings(
            reloadDurationTicks = 1200, projectileStartOffsetBlocks = 0.25, projectileSpeedBlocksPerTick = 16.0,
            projectileGravityBlocksPerTickSquared = 1.0e-5, projectileDragMultiplierPerTick = 0.5, projectileMaxDownwardVelocityBlocksPerTick = 0.0,
            projectileMaxDistanceBlocks = 1024.0, projectileLifetimeTicks = 1, maxActiveFlaresPerPlayer = 64, maxActiveFlaresGlobal = 1,
            smokeCloudSize = 0.5, smokeCloudDecayTicks = 2400, smokeCloudIntervalTicks = 200, smokeRenderStyle = FlareSmokeRenderStyle.entries.first(),
            smokeAlphaMultiplier = 0.1, smokeTranslucentBackdropBoostMultiplier = 3.0, smokeDepthMaskRadiusMultiplier = 1.0,
            smokeMaxRenderDistanceChunks = 128, smokeNetworkClientPreferenceFilteringEnabled = false, entityHitDamageHearts = 20.0,
        )
        val payloads = listOf(
            SelectFlareCartridgePayload(false, null, true),
            SelectFlareCartridgePayload(true, FlareColor.entries.last(), false),
            ReloadFlareGunPayload(false, "Strg+Ü"),
            ChangeFlareGunReloadPreferencePayload(false),
            FireFlareGunPayload(false),
            UnloadFlareGunPayload(false),
            ClientFlareSettingsPayload(0, 128),
            OpenFlareCartridgeSelectionPayload(false, true, false, true, true),
            ServerFlareConfigPayload.fromValues(OpenFlaresConfig.Values(flares)),
            ObservedFlareReloadPayload(UUID.randomUUID(), true, UUID.randomUUID().toString(), Long.MAX_VALUE, 1200),
            SpawnFlareSmokeCloudPayload(Long.MAX_VALUE, -5L, -3.0e7, -64.5, 1.0e-9, FlareColor.entries.first(), 32.0, 2400),
            CullFlareSmokeCloudsPayload(-1L),
        )
        val clientbound = OpenFlaresPayloadCatalog.clientbound.map { it.type }
        // Set equality needs at least one payload of every catalogued type and none of another
        // type; the two SelectFlareCartridgePayloads count once.
        assertEquals((OpenFlaresPayloadCatalog.serverbound.map { it.type } + clientbound).toSet(), payloads.map { it.type() }.toSet())
        // transfer gets true for a clientbound type and false otherwise; the payload it returns
        // must equal the input, so this relies on each payload's equals.
        for (payload in payloads) assertEquals(payload, PayloadTypeRegistry.transfer(payload.type() in clientbound, payload, "codec", ""))
        assertEquals(OpenFlaresConfig.Values(flares), (payloads[8] as ServerFlareConfigPayload).toValues())
        PayloadTypeRegistry.SENT_LOG.clear()
    }
}
