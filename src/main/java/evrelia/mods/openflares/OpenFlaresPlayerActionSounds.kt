/*
 * Plays a sound at a server player's position in the players category. Volume and pitch are each
 * randomized around a base value using the player's own random source.
 */
package evrelia.mods.openflares

import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource

/**
 * Shared server-side playback helper for player action sounds.
 */
object OpenFlaresPlayerActionSounds {
    fun play(
        player: ServerPlayer,
        sound: SoundEvent,
        baseVolume: Float,
        volumeVariation: Float,
        basePitch: Float,
        pitchVariation: Float,
        excludeSourcePlayer: Boolean = false,
    ) {
        // Passing the player excludes them from receiving the sound, while null sends it to
        // everyone in range.
        player.level().playSound(
            if (excludeSourcePlayer) player else null,
            player.x,
            player.y,
            player.z,
            sound,
            SoundSource.PLAYERS,
            varied(player, baseVolume, volumeVariation),
            varied(player, basePitch, pitchVariation),
        )
    }

    // Returns base shifted by a random amount in [-amount, amount].
    private fun varied(player: ServerPlayer, base: Float, amount: Float): Float {
        // Maps nextFloat from [0,1) onto [-1,1). For example, base 1.0, amount 0.2 and a draw of
        // 0.75 give 1.0 + 0.5 × 0.2 = 1.1.
        return base + (player.random.nextFloat() * 2.0f - 1.0f) * amount
    }
}
