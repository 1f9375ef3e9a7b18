/*
 * Client-side entry points that turn flare-gun actions and client render settings into payloads
 * and pass each one to OpenFlaresClientTransport.sendToServer. Each hand-based request reduces the
 * InteractionHand to a single boolean: true for MAIN_HAND and false for any other hand. No method
 * keeps state or waits for a reply, and any call order is accepted here.
 */
package evrelia.mods.openflares.network.publish

import net.minecraft.world.InteractionHand
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.payload.ChangeFlareGunReloadPreferencePayload
import evrelia.mods.openflares.network.payload.ClientFlareSettingsPayload
import evrelia.mods.openflares.network.payload.FireFlareGunPayload
import evrelia.mods.openflares.network.payload.ReloadFlareGunPayload
import evrelia.mods.openflares.network.payload.SelectFlareCartridgePayload
import evrelia.mods.openflares.network.payload.UnloadFlareGunPayload
import evrelia.mods.openflares.network.transport.OpenFlaresClientTransport

object OpenFlaresClientRequests {

    /**
     * A null color is forwarded as is, together with the reloadAfterSelection flag, in one
     * payload.
     */
    fun selectFlareCartridge(hand: InteractionHand, color: FlareColor?, reloadAfterSelection: Boolean) {
        OpenFlaresClientTransport.sendToServer(
            SelectFlareCartridgePayload(hand == InteractionHand.MAIN_HAND, color, reloadAfterSelection),
        )
    }

    /**
     * The preferenceKeyName string is sent unchanged next to the hand flag.
     */
    fun reloadFlareGun(hand: InteractionHand, preferenceKeyName: String) {
        OpenFlaresClientTransport.sendToServer(
            ReloadFlareGunPayload(hand == InteractionHand.MAIN_HAND, preferenceKeyName),
        )
    }

    fun changeFlareGunReloadPreference(hand: InteractionHand) {
        OpenFlaresClientTransport.sendToServer(
            ChangeFlareGunReloadPreferencePayload(hand == InteractionHand.MAIN_HAND),
        )
    }

    fun fireFlareGun(hand: InteractionHand) {
        OpenFlaresClientTransport.sendToServer(
            FireFlareGunPayload(hand == InteractionHand.MAIN_HAND),
        )
    }

    fun unloadFlareGun(hand: InteractionHand) {
        OpenFlaresClientTransport.sendToServer(
            UnloadFlareGunPayload(hand == InteractionHand.MAIN_HAND),
        )
    }

    /**
     * Both distances are in chunks and go out exactly as passed, with no clamping on this side.
     */
    fun clientFlareSettings(smokeRenderDistanceChunks: Int, vanillaRenderDistanceChunks: Int) {
        OpenFlaresClientTransport.sendToServer(
            ClientFlareSettingsPayload(smokeRenderDistanceChunks, vanillaRenderDistanceChunks),
        )
    }
}
