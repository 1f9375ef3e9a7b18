/*
 * Sets up the client side of the mod on Fabric. It loads client config, initializes key bindings,
 * client state and client networking, then hooks the mod's HUD overlays and in-world smoke
 * rendering into Fabric's render events. The drawing itself happens in OpenFlaresFlareSmokeClient
 * and the overlay objects; this class only wires them into the HUD registry and the level render
 * event.
 */
package evrelia.mods.openflares.platform

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents

import evrelia.mods.openflares.client.OpenFlaresClient
import evrelia.mods.openflares.client.OpenFlaresKeyMappings
import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunPreferenceOverlay
import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunReloadOverlay
import evrelia.mods.openflares.client.flare.smoke.OpenFlaresFlareSmokeClient
import evrelia.mods.openflares.client.flare.smoke.OpenFlaresSmokeColorLabelOverlay
import evrelia.mods.openflares.config.client.OpenFlaresClientConfig
import evrelia.mods.openflares.network.OpenFlaresNetworking

class PlatformClientEntrypoint : ClientModInitializer {
    /**
     * Fabric calls this once when the client loads, and the calls run in the order written, with
     * client config first.
     */
    override fun onInitializeClient() {
        OpenFlaresClientConfig.init()
        OpenFlaresKeyMappings.init()
        OpenFlaresClient.init()
        OpenFlaresNetworking.initClient()
        registerHudOverlays()
        LevelRenderEvents.COLLECT_SUBMITS.register(LevelRenderEvents.CollectSubmits(::submitSmokeGeometry))
    }

    private fun registerHudOverlays() {
        // addFirst puts the smoke overlay at the start of the HUD order, so every other HUD
        // element, hotbar included, draws over it.
        HudElementRegistry.addFirst(OpenFlaresFlareSmokeClient.LAYER_ID) { graphics, _ ->
            OpenFlaresFlareSmokeClient.renderOverlay(graphics)
        }
        // The three overlays below are anchored after the vanilla hotbar, so they draw on top of
        // it.
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR,
            OpenFlaresFlareGunReloadOverlay.LAYER_ID
        ) { graphics, _ ->
            OpenFlaresFlareGunReloadOverlay.render(graphics)
        }
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR,
            OpenFlaresFlareGunPreferenceOverlay.LAYER_ID
        ) { graphics, _ ->
            OpenFlaresFlareGunPreferenceOverlay.render(graphics)
        }
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR,
            OpenFlaresSmokeColorLabelOverlay.LAYER_ID
        ) { graphics, _ ->
            OpenFlaresSmokeColorLabelOverlay.render(graphics)
        }
    }

    private fun submitSmokeGeometry(context: LevelRenderContext) {
        OpenFlaresFlareSmokeClient.submitWorld(
            context.poseStack(),
            context.submitNodeCollector()
        )
    }
}
