/*
 * Plays the flare gun fire and cartridge unload sounds through a shared player-action sound
 * helper, each with its own base volume and pitch plus a variation amount. It also tells the
 * networking layer when a reload starts or stops, so that other clients can observe it.
 */
package evrelia.mods.openflares.flare

import net.minecraft.server.level.ServerPlayer

import evrelia.mods.openflares.OpenFlaresPlayerActionSounds
import evrelia.mods.openflares.OpenFlaresSounds
import evrelia.mods.openflares.network.OpenFlaresNetworking

internal object OpenFlaresFlareGunAudio {
    /**
     * Each base value is paired with a variation amount, and both go to
     * OpenFlaresPlayerActionSounds.play for the same sound.
     */
    private const val FIRE_BASE_VOLUME = 1.0f
    private const val FIRE_VOLUME_VARIATION = 0.03f
    private const val FIRE_BASE_PITCH = 1.0f
    private const val FIRE_PITCH_VARIATION = 0.025f
    private const val UNLOAD_BASE_VOLUME = 1.0f
    private const val UNLOAD_VOLUME_VARIATION = 0.025f
    private const val UNLOAD_BASE_PITCH = 1.0f
    private const val UNLOAD_PITCH_VARIATION = 0.02f

    fun playFire(player: ServerPlayer) {
        OpenFlaresPlayerActionSounds.play(
            player,
            OpenFlaresSounds.flareGunFire(),
            FIRE_BASE_VOLUME,
            FIRE_VOLUME_VARIATION,
            FIRE_BASE_PITCH,
            FIRE_PITCH_VARIATION,
        )
    }

    fun playUnload(player: ServerPlayer) {
        OpenFlaresPlayerActionSounds.play(
            player,
            OpenFlaresSounds.flareCartridgeUnload(),
            UNLOAD_BASE_VOLUME,
            UNLOAD_VOLUME_VARIATION,
            UNLOAD_BASE_PITCH,
            UNLOAD_PITCH_VARIATION,
        )
    }

    fun publishReloadStarted(player: ServerPlayer, sessionId: String, durationTicks: Int) {
        // The start message is stamped with the current game time of the player's level, so
        // receivers can place the reload progress within durationTicks.
        OpenFlaresNetworking.publishObservedFlareReload(
            player,
            true,
            sessionId,
            player.level().gameTime,
            durationTicks,
        )
    }

    fun publishReloadStopped(player: ServerPlayer) {
        // A stop carries a blank session id and zero time and duration, since only the false flag
        // matters.
        OpenFlaresNetworking.publishObservedFlareReload(player, false, "", 0L, 0)
    }
}
