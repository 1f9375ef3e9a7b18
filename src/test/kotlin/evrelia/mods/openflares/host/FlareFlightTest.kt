/*
 * Tests firing and flight of flares on the server. Each case writes server config values, holds a
 * loaded gun and reads the smoke-cloud spawn payloads sent to the player as the flare's path.
 * Every case first resets all physics and limit keys from the defaults array, because
 * HostSession.serverConfig only rewrites the keys it is given. Firing must leave the gun
 * loaded-empty, and a refused shot must keep the cartridge. The path must show drag, gravity, the
 * terminal fall speed and the trail spacing, and the flare must stop at a block, a mob, or its
 * distance or time limit.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.domain.flare.FlareColor.RED
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState
import evrelia.mods.openflares.host.FlareSteps.clouds
import evrelia.mods.openflares.host.FlareSteps.gun
import evrelia.mods.openflares.host.FlareSteps.holdGun
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.block.state.BlockState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 6 and 7: firing with its limits and errors, and the flight of the flare until it stops. */
class FlareFlightTest {
    /**
     * These keys must already exist in the server config file, or serverConfig's require fails.
     */
    private val defaults = arrayOf(
        "projectile_gravity_blocks_per_tick_squared = 0.004", "projectile_drag_multiplier_per_tick = 0.998",
        "projectile_max_downward_velocity_blocks_per_tick = 1.5", "projectile_max_distance_blocks = 96.0",
        "projectile_flight_timeout_ticks = 80", "max_active_flares_per_player = 20", "max_active_flares_global = 256",
        "smoke_cloud_size = 3.0", "smoke_cloud_interval_ticks = 2", "entity_hit_damage_hearts = 0.5",
    )

    /** Fires a freshly loaded red flare straight ahead (+z) and returns the clouds of its whole flight. */
    private fun flight(vararg settings: String): List<net.minecraft.world.phys.Vec3> {
        // Overrides come after the defaults, so for a repeated key the override is the value left
        // in the file.
        HostSession.serverConfig(*defaults, *settings)
        holdGun(loaded = RED)
        // Sixty ticks cover every flight in these tests; only clouds sent to the local player are
        // kept.
        return clouds(HostSession.run("attack", "tick 60"))
    }

    @Test
    fun loadedGunFiresOnceThenIsLoadedEmptyAndAnUnloadedGunIsRefused() {
        HostSession.serverConfig(*defaults)
        holdGun(loaded = RED)
        val fired = HostSession.run("attack")
        assertTrue("overlay to Player: Fired a Red flare." in fired)
        assertTrue(fired.any { it.startsWith("sound: open_flares:flare_gun_fire PLAYERS") })
        // The shot itself spawns exactly one cloud, at z 3.
        assertEquals(listOf(3.0), clouds(fired).map { it.z })
        assertTrue(OpenFlaresFlareGunState.isLoadedEmpty(gun))
        assertTrue("overlay to Player: The loaded cartridge is spent. Reload before firing." in HostSession.run("tick 5", "attack"))
        // Unloading straight through the state API leaves nothing loaded, which is refused with a
        // different message than a spent cartridge.
        OpenFlaresFlareGunState.unload(gun)
        assertTrue("overlay to Player: The flare gun is not loaded." in HostSession.run("tick 5", "attack"))
    }

    @Test
    fun perPlayerAndGlobalLimitsRefuseAFlareAndKeepTheCartridgeLoaded() {
        HostSession.serverConfig(*defaults, "max_active_flares_per_player = 1")
        holdGun(loaded = RED)
        HostSession.run("attack", "tick 5")
        // Reloading through the state API skips the reload time, so only the per-player limit of
        // 1, with the first flare still active, can refuse this shot.
        OpenFlaresFlareGunState.load(gun, RED)
        assertTrue("overlay to Player: You have too many active flares. Wait for some to burn out." in HostSession.run("attack"))
        assertEquals(RED, OpenFlaresFlareGunState.loadedColor(gun))
        // The per-player limit now allows 2 but the global limit is 1, so the same active flare
        // trips the global limit instead.
        HostSession.serverConfig(*defaults, "max_active_flares_per_player = 2", "max_active_flares_global = 1")
        assertTrue("overlay to Player: Too many flares are active on the server. Wait for some to burn out." in HostSession.run("tick 5", "attack"))
        assertEquals(RED, OpenFlaresFlareGunState.loadedColor(gun))
    }

    @Test
    fun flareSlowsByDragFallsByGravityUpToTerminalVelocityAndLeavesSmoke() {
        // A cloud larger than each step puts exactly one trail cloud at the end of every tick's move.
        val path = flight(
            "projectile_gravity_blocks_per_tick_squared = 0.1", "projectile_drag_multiplier_per_tick = 0.5",
            "projectile_max_downward_velocity_blocks_per_tick = 0.12", "smoke_cloud_interval_ticks = 1", "smoke_cloud_size = 4.0",
        ).take(5)
        // Each entry is the change in y and in z between consecutive clouds.
        val steps = path.zipWithNext { a, b -> listOf(b.y - a.y, b.z - a.z) }
        // Speed 2 halves each tick under drag 0.5, so the z steps are 2, 1, 0.5 and 0.25. The fall
        // grows by 0.1 per tick (0, then 0.1), then is capped at 0.12.
        val expected = listOf(listOf(0.0, 2.0), listOf(-0.1, 1.0), listOf(-0.12, 0.5), listOf(-0.12, 0.25))
        expected.zip(steps).forEach { (want, got) -> want.zip(got).forEach { (w, g) -> assertEquals(w, g, 1e-9) } }
        // With the default size the trail fills the gaps: clouds never lie more than a cloud size apart.
        val trail = flight()
        // More than 30 clouds, each between 0 and 3.0 blocks (the default cloud size) past the
        // previous one.
        assertTrue(trail.size > 30 && trail.zipWithNext { a, b -> b.z - a.z }.all { it in 0.0..3.0 + 1e-9 })
    }

    @Test
    fun flareStopsAtTheFirstBlockOrMobHurtingTheMobAndAtItsDistanceAndTimeLimits() {
        val level = HostSession.runner.player.level()
        HostSession.run("block 0 65 10", "mob 0.5 64 12")
        // The block at z 10 stops the flare before it reaches the mob at z 12, so the last cloud
        // lies at z 10.
        assertEquals(10.0, flight("entity_hit_damage_hearts = 2.0").last().z, 1e-9)
        level.setBlockAndUpdate(BlockPos(0, 65, 10), BlockState.AIR)
        holdGun(loaded = RED)
        val hit = HostSession.run("attack", "tick 60")
        // 2.0 hearts is 4 health points, so the mob's health goes from 20 to 16.
        assertEquals(listOf("mob health 20.0 -> 16.0"), hit.filter { it.startsWith("mob health") })
        assertEquals(11.7, clouds(hit).last().z, 1e-6)
        // Removes the mob and every other non-player entity, so it cannot stop the flights that
        // follow.
        level.getAllEntities().filter { it !is Player }.forEach { it.discard() }

        // Launched at z 3 with speed 2: five blocks of path end near z 8, and two ticks of flight at z 3 + 2 + 2 * 0.998.
        assertEquals(8.0, flight("projectile_max_distance_blocks = 5.0").last().z, 1e-4)
        assertEquals(6.996, flight("projectile_flight_timeout_ticks = 2").last().z, 1e-9)
    }
}
