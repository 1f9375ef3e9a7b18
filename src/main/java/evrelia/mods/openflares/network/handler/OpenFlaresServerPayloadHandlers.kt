/*
 * Server-side entry points for requests that arrive from a client. Each handler first asks
 * OpenFlaresServerRequestThrottles.accept about this player and the handler's own RequestKind. If
 * the request is rejected, the handler returns at once, and nothing is forwarded or answered.
 * Otherwise the request goes to OpenFlaresFlareGun or OpenFlaresClientFlareSettings. The private
 * hand overloads turn each payload's mainHand flag into an InteractionHand. The throttle check
 * must stay ahead of any forwarding call so that a rejected request never reaches game logic.
 */
package evrelia.mods.openflares.network.handler

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import evrelia.mods.openflares.flare.OpenFlaresFlareGun
import evrelia.mods.openflares.network.OpenFlaresClientFlareSettings
import evrelia.mods.openflares.network.OpenFlaresServerRequestThrottles
import evrelia.mods.openflares.network.payload.ChangeFlareGunReloadPreferencePayload
import evrelia.mods.openflares.network.payload.ClientFlareSettingsPayload
import evrelia.mods.openflares.network.payload.FireFlareGunPayload
import evrelia.mods.openflares.network.payload.ReloadFlareGunPayload
import evrelia.mods.openflares.network.payload.SelectFlareCartridgePayload
import evrelia.mods.openflares.network.payload.UnloadFlareGunPayload

object OpenFlaresServerPayloadHandlers {
	fun selectFlareCartridge(player: ServerPlayer, payload: SelectFlareCartridgePayload) {
		// A false result makes this an early return, so a throttled selection is dropped silently.
		if (!OpenFlaresServerRequestThrottles.accept(
				player,
				OpenFlaresServerRequestThrottles.RequestKind.SELECT_FLARE_CARTRIDGE
			)
		) return
		// color and reloadAfterSelection are forwarded exactly as decoded. This handler applies no
		// range or validity check to them.
		OpenFlaresFlareGun.handleSelection(
			player,
			hand(payload),
			payload.color,
			payload.reloadAfterSelection
		)
	}

	fun reloadFlareGun(player: ServerPlayer, payload: ReloadFlareGunPayload) {
		if (!OpenFlaresServerRequestThrottles.accept(
				player,
				OpenFlaresServerRequestThrottles.RequestKind.RELOAD_FLARE_GUN
			)
		) return
		// preferenceKeyName goes through as received from the client. Only the hand is derived
		// here.
		OpenFlaresFlareGun.handleReloadRequest(player, hand(payload), payload.preferenceKeyName)
	}

	fun changeFlareGunReloadPreference(player: ServerPlayer, payload: ChangeFlareGunReloadPreferencePayload) {
		if (!OpenFlaresServerRequestThrottles.accept(
				player,
				OpenFlaresServerRequestThrottles.RequestKind.CHANGE_FLARE_GUN_RELOAD_PREFERENCE
			)
		) return
		// Only the hand comes from the payload, since the payload carries nothing else.
		OpenFlaresFlareGun.handleReloadPreferenceRequest(player, hand(payload))
	}

	fun fireFlareGun(player: ServerPlayer, payload: FireFlareGunPayload) {
		if (!OpenFlaresServerRequestThrottles.accept(
				player,
				OpenFlaresServerRequestThrottles.RequestKind.FIRE_FLARE_GUN
			)
		) return
		OpenFlaresFlareGun.handleFireRequest(player, hand(payload))
	}

	fun unloadFlareGun(player: ServerPlayer, payload: UnloadFlareGunPayload) {
		if (!OpenFlaresServerRequestThrottles.accept(
				player,
				OpenFlaresServerRequestThrottles.RequestKind.UNLOAD_FLARE_GUN
			)
		) return
		OpenFlaresFlareGun.handleUnloadRequest(player, hand(payload))
	}

	fun clientFlareSettings(player: ServerPlayer, payload: ClientFlareSettingsPayload) {
		if (!OpenFlaresServerRequestThrottles.accept(
				player,
				OpenFlaresServerRequestThrottles.RequestKind.CLIENT_FLARE_SETTINGS
			)
		) return
		// The two distances are passed in the same order the payload decodes them: smoke first,
		// then vanilla.
		OpenFlaresClientFlareSettings.update(
			player,
			payload.smokeRenderDistanceChunks,
			payload.vanillaRenderDistanceChunks
		)
	}

	/**
	 * There is one overload for each payload type. Every overload maps true to MAIN_HAND and false
	 * to OFF_HAND.
	 */
	private fun hand(payload: SelectFlareCartridgePayload) =
		if (payload.mainHand) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND

	private fun hand(payload: ReloadFlareGunPayload) =
		if (payload.mainHand) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND

	private fun hand(payload: ChangeFlareGunReloadPreferencePayload) =
		if (payload.mainHand) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND

	private fun hand(payload: FireFlareGunPayload) =
		if (payload.mainHand) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND

	private fun hand(payload: UnloadFlareGunPayload) =
		if (payload.mainHand) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND
}
