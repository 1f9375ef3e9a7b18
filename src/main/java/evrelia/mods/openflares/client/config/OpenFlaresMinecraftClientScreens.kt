/*
 * Routes reads and writes of the open client screen through the Minecraft singleton, so config
 * code gets or swaps screens only through these two calls.
 */
package evrelia.mods.openflares.client.config

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import evrelia.mods.openflares.client.openFlaresScreen
import evrelia.mods.openflares.client.openFlaresSetScreen

/**
 * Minecraft screen boundary.
 */
internal object OpenFlaresMinecraftClientScreens {
    fun currentScreen(): Screen? = Minecraft.getInstance().openFlaresScreen()

    fun setScreen(screen: Screen?) {
        Minecraft.getInstance().openFlaresSetScreen(screen)
    }
}
