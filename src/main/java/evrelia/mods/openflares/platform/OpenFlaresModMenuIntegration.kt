/*
 * Gives Mod Menu a factory that opens the config home screen, passing the screen open at the time
 * as parent.
 */
package evrelia.mods.openflares.platform

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi

import evrelia.mods.openflares.client.config.OpenFlaresConfigHomeScreen

class OpenFlaresModMenuIntegration : ModMenuApi {
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> =
        ConfigScreenFactory { parent -> OpenFlaresConfigHomeScreen(parent) }
}
