/*
 * Tests the flare gun's reload, reload-preference, unload and observed-reload flows and how the
 * item looks. It drives the host session with key, click and tick events and reads the overlay,
 * payload, sound and inventory lines it prints. Each test starts from holdGun, then sets the
 * loaded colour and the preference directly through OpenFlaresFlareGunState. A reload here takes
 * 60 ticks, consumes a cartridge when it completes, and returns or drops any cartridge it
 * replaces.
 */
package evrelia.mods.openflares.host

import evrelia.mods.openflares.domain.flare.FlareColor.BLUE
import evrelia.mods.openflares.domain.flare.FlareColor.RED
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState
import evrelia.mods.openflares.host.FlareSteps.count
import evrelia.mods.openflares.host.FlareSteps.gun
import evrelia.mods.openflares.host.FlareSteps.holdGun
import evrelia.mods.openflares.host.FlareSteps.model
import evrelia.mods.openflares.host.FlareSteps.tooltip
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Jobs 4, 5, 8, 11 and 13: reload, reload preference, unload, observed reloads and the items. */
class FlareGunTest {
    /**
     * Keeps only the overlay messages sent to the local player, with everything up to the first ":
     * " removed.
     */
    private fun overlays(vararg events: String) = HostSession.run(*events).filter { it.startsWith("overlay to Player: ") }.map { it.substringAfter(": ") }

    @Test
    fun reloadWithAPreferenceLoadsAfterTheReloadDurationAndReturnsTheReplacedColour() {
        holdGun(preference = RED)
        HostSession.run("give red_flare_cartridge 2", "give blue_flare_cartridge")
        // After 59 of the 60 ticks, only the start message has appeared and nothing is loaded yet.
        assertEquals(listOf("Loading a Red flare cartridge..."), overlays("key reload", "tick 59"))
        assertNull(OpenFlaresFlareGunState.loadedColor(gun))
        assertEquals(listOf("Loaded a Red flare cartridge."), overlays("tick"))
        assertEquals(RED, OpenFlaresFlareGunState.loadedColor(gun))
        // Two red cartridges were given and one was used.
        assertEquals(1, count("red_flare_cartridge"))
        assertEquals("open_flares:flare_gun_loaded_red", model())

        OpenFlaresFlareGunState.setReloadPreference(gun, BLUE)
        // Changing the preference to Blue while Red is loaded starts a swap. The red cartridge
        // comes back at once, so the count reads 2 before the new load completes.
        assertEquals(listOf("Swapping the Red cartridge for Blue..."), overlays("key reload"))
        assertEquals(2, count("red_flare_cartridge"))
        assertEquals(listOf("Loaded a Blue flare cartridge."), overlays("tick 60"))
        assertEquals(0, count("blue_flare_cartridge"))
    }

    @Test
    fun reloadWithoutAPreferenceOpensTheSelectionScreenAndRefusesWhatCannotBeLoaded() {
        holdGun()
        // With no cartridges, the key is refused before any screen opens.
        assertEquals(listOf("You have no flare cartridges to reload with."), overlays("key reload"))
        HostSession.run("give red_flare_cartridge", "tick 2")
        assertTrue("screen opened: Choose a Cartridge to Load" in HostSession.run("key reload"))
        // Choosing Red starts a reload. Thirty ticks in, switching to slot 1 takes the gun out of
        // hand, and the next tick cancels the reload.
        HostSession.run("click Red", "tick 30")
        assertEquals(listOf("Reload canceled."), overlays("slot 1", "tick"))
        // The gun in slot 0 keeps no reload session, and the cartridge was not used.
        assertNull(OpenFlaresFlareGunState.reloadSessionId(player().inventory.getItem(0)))
        assertEquals(1, count("red_flare_cartridge"))

        holdGun(loaded = RED, preference = RED)
        // Reloading the colour that is already loaded is refused.
        assertEquals(listOf("A Red flare cartridge is already loaded."), overlays("key reload"))
        holdGun(preference = BLUE)
        HostSession.run("give red_flare_cartridge")
        // With a Blue preference, a Red cartridge alone does not start a reload; the message
        // points to the preference key instead.
        assertEquals(listOf("You have no Blue flare cartridges. Press P to choose another color."), overlays("key reload"))
    }

    @Test
    fun reloadEndsCanceledWhenTheCartridgeIsGoneAndDropsTheReplacedCartridgeWhenFull() {
        holdGun(preference = RED)
        HostSession.run("give red_flare_cartridge", "key reload", "tick 10")
        // Removing the only cartridge mid-reload must end the reload canceled within the remaining
        // ticks, leaving nothing loaded.
        player().inventory.setItem(1, ItemStack.EMPTY)
        assertEquals(listOf("Reload canceled."), overlays("tick 50"))
        assertNull(OpenFlaresFlareGunState.loadedColor(gun))

        holdGun(loaded = RED, preference = BLUE)
        HostSession.run("give blue_flare_cartridge")
        // With the inventory full, the red cartridge returned by the swap cannot be stored, so it
        // is dropped at the player.
        FlareSteps.fillInventory()
        val swap = HostSession.run("key reload")
        assertTrue(swap.any { it.startsWith("dropped by Player: 1 open_flares:red_flare_cartridge") })
        assertTrue("overlay to Player: Swapping the Red cartridge for Blue... Your inventory is full, so the old cartridge was dropped." in swap)
    }

    @Test
    fun preferenceKeyOffersUnsetAndTheChoiceShowsInTheTooltip() {
        holdGun()
        val screen = HostSession.run("key preference", "screen")
        assertTrue("screen opened: Choose a Reload Color" in screen)
        assertTrue(screen.any { it.startsWith("  [Clear Preference]") })
        val set = HostSession.run("click Red")
        // The choice reaches the server as a main-hand payload with reloadAfterSelection false, so
        // only the preference changes.
        assertTrue("payload C2S from Player: SelectFlareCartridgePayload(mainHand=true, color=RED, reloadAfterSelection=false) [3 bytes]" in set)
        assertTrue("overlay to Player: Reload color preference set to Red." in set)
        // The second hover line is the preference; the first is what is loaded.
        assertEquals("Reload preference: Red", tooltip()[1])

        val unset = HostSession.run("tick 2", "key preference", "click Clear Preference")
        // Clear Preference sends a null colour, which the tooltip shows as not set.
        assertTrue(unset.any { it.contains("SelectFlareCartridgePayload(mainHand=true, color=null, reloadAfterSelection=false)") })
        assertEquals("Reload preference: Not set", tooltip()[1])
    }

    @Test
    fun unloadReturnsTheCartridgeDropsItWhenFullAndRefusesAnUnloadedGun() {
        holdGun(loaded = RED)
        val unloaded = HostSession.run("key unload")
        assertTrue("overlay to Player: Unloaded the Red flare cartridge." in unloaded)
        assertTrue(unloaded.any { it.startsWith("sound: open_flares:flare_cartridge_unload PLAYERS") })
        // Unloading returns the cartridge to the inventory and sets the model back to the plain
        // gun.
        assertEquals(1, count("red_flare_cartridge"))
        assertEquals("open_flares:flare_gun", model())

        // loadEmpty leaves a spent cartridge in the gun, which unloads as an empty_flare_cartridge
        // item.
        OpenFlaresFlareGunState.loadEmpty(gun)
        FlareSteps.fillInventory()
        val dropped = HostSession.run("tick 2", "key unload")
        assertTrue(dropped.any { it.startsWith("dropped by Player: 1 open_flares:empty_flare_cartridge") })
        assertTrue("overlay to Player: Unloaded the spent cartridge. Your inventory is full, so it was dropped." in dropped)
        // With nothing loaded, the unload key is refused.
        assertEquals(listOf("The flare gun has nothing to unload."), overlays("tick 2", "key unload"))
    }

    @Test
    fun reloadStartAndStopReachThePlayerAndATrackingPlayerWhoseClientPlaysTheSounds() {
        holdGun(preference = RED)
        // Alex joins 4 blocks away and Bea 200 blocks away; only the player and Alex must receive
        // the reload payloads.
        HostSession.run("give red_flare_cartridge", "join Alex 4 64 0", "join Bea 0.5 64 200")
        val id = player().uuid
        val started = HostSession.run("key reload")
        for (to in listOf("Player", "Alex")) {
            assertTrue(started.any { it.startsWith("payload S2C to $to: ObservedFlareReloadPayload(playerId=$id, active=true,") && it.contains("durationTicks=60)") })
        }
        assertTrue(started.none { it.contains("to Bea: ObservedFlareReloadPayload") })
        // At the start, the client plays only the first reloading sound.
        assertTrue(started.any { it.startsWith("client sound: play open_flares:flare_gun_reloading_1") } && started.none { it.contains("reloading_2") })
        // Sixty ticks complete the reload, so the stop payload goes to the same two players before
        // the others leave.
        val stopped = HostSession.run("tick 60", "leave Alex", "leave Bea")
        for (to in listOf("Player", "Alex")) {
            assertTrue(stopped.any { it.startsWith("payload S2C to $to: ObservedFlareReloadPayload(playerId=$id, active=false,") })
        }
        assertTrue(stopped.any { it.startsWith("client sound: play open_flares:flare_gun_reloading_2") })
        // When the reload ends, the client plays the second sound and stops the first.
        assertTrue("client sound: stop open_flares:flare_gun_reloading_1" in stopped)
    }

    @Test
    fun inventoryShowsTheGunTooltipAndModelFollowingWhatIsLoadedAndTabsListEveryItem() {
        holdGun()
        HostSession.run("give red_flare_cartridge 2")
        val cartridges = listOf("slot 1: 2 open_flares:red_flare_cartridge", "  Red Flare Cartridge")
        val unloaded = listOf("slot 0: 1 open_flares:flare_gun", "  Flare Gun", "  Loaded: Nothing", "  Reload preference: Not set")
        assertEquals(unloaded + cartridges, HostSession.run("inventory"))
        // Lines before the gun's slot are dropped, so index 0 is the gun line however much the
        // reload printed first.
        val loaded = HostSession.run("key reload", "click Red", "tick 61", "inventory").dropWhile { !it.startsWith("slot 0: ") }
        assertTrue(loaded[0].contains("item_model=open_flares:flare_gun_loaded_red"), loaded[0])
        // Choosing Red on the reload screen loads the gun without setting a preference.
        assertEquals(listOf("  Flare Gun", "  Loaded: Red", "  Reload preference: Not set"), loaded.subList(1, 4))
        OpenFlaresFlareGunState.loadEmpty(gun)
        assertEquals("Loaded: Empty Flare Cartridge", tooltip()[0])
        assertEquals("open_flares:flare_gun_loaded_empty", model())

        // The mod's creative tab must list exactly these items, one of each, in this order.
        val items = listOf("flare_gun", "empty_flare_cartridge") + listOf("yellow", "green", "red", "black", "purple", "blue").map { "${it}_flare_cartridge" }
        assertEquals(listOf("tab open_flares:open_flares: OpenFlares") + items.map { "  1 open_flares:$it" }, HostSession.run("tabs"))
    }

    private fun player() = FlareSteps.player
}
