/*
 * Client-side handlers for payloads sent by the server. Each handler unpacks the payload's fields
 * and passes them straight to the matching client subsystem: the cartridge selection screen, the
 * reload audio tracker, the synced config or the smoke cloud renderer. Nothing is stored here; the
 * only translation is turning the mainHand boolean into an InteractionHand.
 */
package evrelia.mods.openflares.network.handler

import net.minecraft.world.InteractionHand
import evrelia.mods.openflares.client.config.OpenFlaresConfigScreen
import evrelia.mods.openflares.client.flare.OpenFlaresFlareCartridgeSelectionScreen
import evrelia.mods.openflares.client.flare.OpenFlaresFlareGunReloadAudioClient
import evrelia.mods.openflares.client.flare.smoke.OpenFlaresFlareSmokeClient
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.network.payload.CullFlareSmokeCloudsPayload
import evrelia.mods.openflares.network.payload.ObservedFlareReloadPayload
import evrelia.mods.openflares.network.payload.OpenFlareCartridgeSelectionPayload
import evrelia.mods.openflares.network.payload.ServerFlareConfigPayload
import evrelia.mods.openflares.network.payload.SpawnFlareSmokeCloudPayload

object OpenFlaresClientPayloadHandlers {
	fun openFlareCartridgeSelection(payload: OpenFlareCartridgeSelectionPayload) {
		// A true mainHand opens the screen for MAIN_HAND and false for OFF_HAND. The four flags
		// are passed on unchanged, in the order open takes them.
		OpenFlaresFlareCartridgeSelectionScreen.open(
			if (payload.mainHand) InteractionHand.MAIN_HAND else InteractionHand.OFF_HAND,
			payload.reloadAfterSelection,
			payload.allowUnset,
			payload.showColorChoices,
			payload.allowUnload
		)
	}

	fun observedFlareReload(payload: ObservedFlareReloadPayload) {
		OpenFlaresFlareGunReloadAudioClient.applyObservedReload(
			payload.playerId,
			payload.active,
			payload.sessionId,
			payload.startedGameTime,
			payload.durationTicks
		)
	}

	fun serverFlareConfig(payload: ServerFlareConfigPayload) {
		// The synced values are applied before the screen refresh runs, so an open config screen
		// is refreshed only after the values have changed.
		OpenFlaresConfig.applySyncedValues(payload.toValues())
		OpenFlaresConfigScreen.refreshSyncedServerSmokeLimitIfOpen()
	}

	fun spawnFlareSmokeCloud(payload: SpawnFlareSmokeCloudPayload) {
		OpenFlaresFlareSmokeClient.spawnCloud(
			payload.cloudId,
			payload.x,
			payload.y,
			payload.z,
			payload.color,
			payload.size,
			payload.decayTicks,
			payload.createdAtGameTime
		)
	}

	fun cullFlareSmokeClouds(payload: CullFlareSmokeCloudsPayload) {
		// Only the one cloud named by cloudId is passed to cullCloud.
		OpenFlaresFlareSmokeClient.cullCloud(payload.cloudId)
	}
}
