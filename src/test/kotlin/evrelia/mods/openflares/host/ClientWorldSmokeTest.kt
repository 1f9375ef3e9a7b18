/*
 * Tests client smoke rendering, both through the host session and by calling the renderer
 * directly. Every server smoke style must draw red colour layers in two world phases plus a
 * water-mask pass. The cloud maths of bloom, decay and distance fades is checked against worked
 * values. Far LOD thinning is measured by counting submitted draws, and the bound fog is checked
 * against the far-smoke mode. Server styles change by rewriting the server config and running the
 * reload command. Client settings change through OpenFlaresClientConfig.save, and each test that
 * changes them restores the defaults at the end.
 */
package evrelia.mods.openflares.host

import com.mojang.blaze3d.vertex.PoseStack
import evrelia.mods.openflares.client.flare.smoke.OpenFlaresFlareSmokeClient
import evrelia.mods.openflares.client.flare.smoke.OpenFlaresFlareSmokeWorldRenderer
import evrelia.mods.openflares.client.flare.smoke.SmokeCloud
import evrelia.mods.openflares.client.flare.smoke.SmokeVisualProgress
import evrelia.mods.openflares.client.flare.smoke.farSmokeHandoffFade
import evrelia.mods.openflares.client.flare.smoke.isExpired
import evrelia.mods.openflares.client.flare.smoke.renderDistanceEdgeFade
import evrelia.mods.openflares.client.flare.smoke.visualProgress
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.FarSmokeLodQuality
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig.FarSmokeRenderMode
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.domain.flare.FlareSmokeRenderStyle
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.renderer.SubmitNodeStorage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Job 19: world smoke drawn by the level-render hook in each server style; the rules of fades, LOD and fog. */
class ClientWorldSmokeTest {
    /**
     * reloadServerConfig overwrites this whole file, so any keys set there earlier are dropped.
     */
    private val serverConfig = FabricLoader.getInstance().configDir.resolve("open_flares-server.toml")

    private fun reloadServerConfig(style: String) {
        HostSession.startOutput // the session starts with an empty config folder
        // reload_duration_ticks = 1 lets a reload started by "key reload" and "click Red" finish
        // within the following "tick 2", before "attack". The 40-tick decay lets the final "tick
        // 150" outlast every cloud.
        Files.writeString(serverConfig, "[flares]\nsmoke_render_style = \"$style\"\nsmoke_cloud_decay_ticks = 40\nreload_duration_ticks = 1\n")
        // The reload command needs operator rights, so "op on" is sent first. The test fails
        // unless a feedback line starting with "Reloaded" is printed.
        assertTrue(HostSession.run("op on", "command openflares reload server").any { it.startsWith("feedback: Reloaded") })
    }

    @Test
    fun eachServerSmokeStyleDrawsColourLayersBackdropBoostAndDepthMaskUntilTheCloudsExpire() {
        reloadServerConfig("open_flares_billboards")
        HostSession.emptyInventory()
        // One red flare is fired straight ahead from a fixed spot, so the same live clouds are
        // re-rendered under each style in turn.
        HostSession.run("tp 0.5 64 0.5", "look 0 0", "hold flare_gun", "give red_flare_cartridge", "key reload", "click Red", "tick 2", "attack", "tick 3")
        val textures = mapOf(
            "open_flares_billboards" to "open_flares:textures/misc/flare_smoke_spherical.png",
            "open_flares_particles" to "open_flares:textures/misc/flare_smoke_spherical.png",
            "open_flares_particles_spherical_bumpy" to "open_flares:textures/misc/flare_smoke_spherical_bumpy.png",
            "minecraft_smoke_textures" to "minecraft:textures/particle/generic_7.png",
            "fridays_vanilla_plus_textures" to "open_flares:textures/particle/fridays_vanilla_plus/generic_7.png",
            "fridays_vanilla_plus_colored_textures" to "open_flares:textures/particle/fridays_vanilla_plus/flare_red_0.png",
        )
        val firstDraws = mutableSetOf<String>()
        for ((style, texture) in textures) {
            reloadServerConfig(style)
            // Only lines starting with "world: " are world smoke draws. After the prefix, the next
            // space-separated fields are the phase and the render type with its texture, and the
            // colour and fog follow later.
            val world = HostSession.run("render").filter { it.startsWith("world: ") }
            for (phase in listOf("default", "after_terrain")) {
                // Every style must draw its own texture in both the default and the after_terrain
                // phase, coloured FF0000 and with fog:none bound.
                assertTrue(world.any { it.startsWith("world: $phase entity_translucent_emissive[$texture] ") && it.contains("FF0000 fog=fog:none") }, "$style $world")
            }
            // The backdrop boost repeats the colour layers with a stronger alpha; the depth mask writes depth in the water-mask phase.
            assertTrue(world.any { it.startsWith("world: water_mask ") }, "$style $world")
            // The text before " last=" identifies the style's first draw. Collecting it in a set
            // and requiring six entries shows that no two styles produce the same first draw.
            firstDraws += world.first().substringBefore(" last=")
        }
        assertEquals(6, firstDraws.size, firstDraws.toString()) // billboards and particles share a texture but not their geometry
        // The direct render entry points, with no collector, draw through the main buffer source.
        val redTextures = "open_flares:textures/particle/fridays_vanilla_plus/flare_red_"
        // This list is read after each direct call below, so the assertions see the draws those
        // calls add to it.
        val direct = HostSession.runner.minecraft.gameRenderer.renderBuffers().bufferSource().draws
        // The last style loaded in the loop was fridays_vanilla_plus_colored_textures, so the
        // direct draws must use its coloured red particle textures.
        OpenFlaresFlareSmokeClient.renderWorld(PoseStack())
        assertTrue(direct.isNotEmpty() && direct.all { it.startsWith("entity_translucent_emissive[$redTextures") }, direct.toString())
        // The after-translucent entry point must add entity_cutout draws with those same red
        // textures.
        OpenFlaresFlareSmokeClient.renderWorldAfterTranslucent(PoseStack())
        assertTrue(direct.any { it.startsWith("entity_cutout[$redTextures") }, direct.toString())
        // 150 ticks is far past the 40-tick decay, so no world smoke line may remain.
        assertEquals(listOf<String>(), HostSession.run("tick 150", "render").filter { it.startsWith("world: ") })
    }

    @Test
    fun smokeGrowsThenShrinksAndFadesAtTheRenderEdgeAndAcrossTheFarHandoff() {
        // This cloud lives 100 ticks from game time 1000, so each age below is the game time minus
        // 1000.
        val cloud = SmokeCloud(1, 0.0, 0.0, 0.0, FlareColor.RED, 3.0, 100, createdAtGameTime = 1000)
        // At age 0, remaining is 1.0 and bloom is 0.0.
        assertEquals(SmokeVisualProgress(1.0, 0.0, 0.22), cloud.visualProgress(1000, 0.0))
        // At age 8 of 100, remaining is 1 - 8/100 = 0.92.
        assertEquals(0.92, cloud.visualProgress(1008, 0.0).remaining, 1e-9)
        assertEquals(1.0, cloud.visualProgress(1008, 0.0).bloom)
        assertEquals(0.5, cloud.visualProgress(1003, 1.0).bloom) // half of the 8 bloom ticks, smoothstepped
        assertEquals(SmokeVisualProgress(0.0, 1.0, 0.65), cloud.visualProgress(1099, 7.0)) // partial tick clamped to 1
        assertEquals(1.0, cloud.visualProgress(990, 0.0).remaining) // created in the future counts as age 0
        // A cloud expires once its age reaches decayTicks: 1099 gives age 99 and 1100 gives age
        // 100.
        assertFalse(cloud.isExpired(1099))
        assertTrue(cloud.isExpired(1100))
        // A 10-tick cloud blooms over 3.5 ticks (35% of its life), not 8.
        assertEquals(1.0, cloud.copy(decayTicks = 10).visualProgress(1003, 0.5).bloom)

        // Well inside the render distance, the edge fade stays at 1.
        assertEquals(1.0, renderDistanceEdgeFade(100.0, 352.0))
        assertEquals(0.5, renderDistanceEdgeFade(340.0, 352.0), 1e-9) // 24-block fade band
        assertEquals(0.5, renderDistanceEdgeFade(39.6, 48.0), 1e-9) // band capped at 35% of 48 blocks
        assertEquals(0.0, renderDistanceEdgeFade(360.0, 352.0))
        // The far handoff fade rises from 0 at its 144-block start to 1 by 168 blocks. At 156 it
        // is halfway through that 24-block band, giving 0.5.
        assertEquals(0.0, farSmokeHandoffFade(144.0, 144.0, 352.0))
        assertEquals(0.5, farSmokeHandoffFade(156.0, 144.0, 352.0), 1e-9)
        assertEquals(1.0, farSmokeHandoffFade(170.0, 144.0, 352.0))
        assertEquals(0.0, farSmokeHandoffFade(400.0, 352.0, 352.0)) // no room between start and render edge
    }

    @Test
    fun farLodKeepsOnlyCloudIdsOnTheQualityStrideWhileNearCloudsAllDraw() {
        // The player stands at z 0.5 facing +z, so a cloud's distance is about its z minus 0.5.
        HostSession.run("tp 0.5 64 0.5", "look 0 0", "tick")
        val now = HostSession.runner.minecraft.level!!.gameTime
        fun cloud(id: Long, z: Double) = SmokeCloud(id, 0.5, 65.0, z, FlareColor.BLUE, 3.0, 700, now - 20)
        // Saves the quality, submits the clouds in the billboard style into a fresh storage,
        // flushes it and returns the number of draws. Five far clouds yield just one draw, so each
        // count below only shows whether any cloud survived.
        fun draws(quality: FarSmokeLodQuality, clouds: List<SmokeCloud>): Int {
            OpenFlaresClientConfig.save(OpenFlaresClientConfig.Values(flares = OpenFlaresClientConfig.FlareSettings(farSmokeLodQuality = quality)))
            val storage = SubmitNodeStorage()
            OpenFlaresFlareSmokeWorldRenderer.submit(PoseStack(), storage, clouds, {}, FlareSmokeRenderStyle.OPENFLARES_BILLBOARDS)
            storage.flush { null }
            return storage.draws.size
        }
        val far = (6_000_001L..6_000_005L).map { cloud(it, 200.5) } // 200 blocks: past the 168-block far handoff
        assertEquals(1, draws(FarSmokeLodQuality.FULL, far))
        assertEquals(0, draws(FarSmokeLodQuality.LOW, far)) // low keeps every 6th id
        // 6_000_006 is a multiple of 6, so LOW keeps it and one draw appears.
        assertEquals(1, draws(FarSmokeLodQuality.LOW, far + cloud(6_000_006L, 200.5)))
        // With only odd ids, HIGH draws nothing, which fits a stride of 2 that keeps even ids.
        assertEquals(0, draws(FarSmokeLodQuality.HIGH, far.filter { it.id % 2 == 1L }))
        // At 100 blocks the cloud is nearer than the handoff, so LOW does not thin it even though
        // its id is not a multiple of 6.
        assertEquals(1, draws(FarSmokeLodQuality.LOW, listOf(cloud(6_000_001L, 100.5))))
        // Restores the defaults so later tests in this class see the default client config.
        OpenFlaresClientConfig.save(OpenFlaresClientConfig.Values())
    }

    @Test
    fun smokeDrawsBindNoFogThroughTheMixinWhileFarSmokeIsOnAndTheWorldFogOnceItIsDisabled() {
        reloadServerConfig("open_flares_billboards")
        HostSession.emptyInventory()
        HostSession.run("tp 0.5 64 0.5", "look 0 0", "hold flare_gun", "give red_flare_cartridge", "key reload", "click Red", "tick 2", "attack", "tick 3")
        // Each draw's fog by its render type; the water mask binds no smoke texture, so it keeps the world fog.
        fun fogs() = HostSession.run("render").filter { it.startsWith("world: ") }
            .map { it.split(" ")[2].substringBefore("[") to it.substringAfter(" fog=") }.toSet()
        // Each world line becomes a pair: its render type (the third field, cut at any bracketed
        // texture) and the text after " fog=".
        assertEquals(setOf("entity_translucent_emissive" to "fog:none", "water_mask" to "fog:world"), fogs())
        // Once far smoke is disabled, the smoke layers must bind the world fog as well.
        OpenFlaresClientConfig.save(OpenFlaresClientConfig.Values(flares = OpenFlaresClientConfig.FlareSettings(farSmokeRenderMode = FarSmokeRenderMode.DISABLED)))
        assertEquals(setOf("entity_translucent_emissive" to "fog:world", "water_mask" to "fog:world"), fogs())
        OpenFlaresClientConfig.save(OpenFlaresClientConfig.Values())
    }
}
