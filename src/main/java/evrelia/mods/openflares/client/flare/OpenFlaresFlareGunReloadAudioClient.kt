/*
 * Plays a two-part reload sound for each player whose reload is reported to this client, with one
 * session per player UUID. applyObservedReload starts, replaces or stops a player's session, and
 * handleClientTick must run every client tick to advance sessions and drop finished ones. A
 * session plays the first clip until RELOAD_SECOND_TICKS before the reload ends, then a second
 * clip pitched to fit the time left. Both clips follow the player's position. Ages are measured
 * against level game time, so a session joined late starts partway through the reload.
 */
package evrelia.mods.openflares.client.flare

import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.player.Player
import evrelia.mods.openflares.OpenFlaresSounds

object OpenFlaresFlareGunReloadAudioClient {
    /**
     * RELOAD_FIRST_TICKS caps how long the first clip may play; RELOAD_SECOND_TICKS is how many
     * ticks before the end the second clip starts, and the clip length its pitch scaling assumes.
     */
    private const val RELOAD_FIRST_TICKS = 66
    private const val RELOAD_SECOND_TICKS = 32

    /**
     * Each play picks a value between base minus and base plus variation, so volume falls in 0.875
     * to 0.925.
     */
    private const val RELOAD_VOLUME = 0.9f
    private const val RELOAD_VOLUME_VARIATION = 0.025f

    private const val RELOAD_PITCH = 1.0f
    private const val RELOAD_PITCH_VARIATION = 0.015f

    /**
     * At most one session per player, keyed by UUID.
     */
    private val reloadSessionsByPlayerId = linkedMapOf<UUID, ReloadAudioSession>()

    fun applyObservedReload(
        playerId: UUID,
        active: Boolean,
        sessionId: String,
        startedGameTime: Long,
        durationTicks: Int,
    ) {
        // An inactive report, a blank id or a non-positive duration ends any session the player
        // has.
        if (!active || sessionId.isBlank() || durationTicks <= 0) {
            reloadSessionsByPlayerId.remove(playerId)?.requestStop()
            return
        }

        val existing = reloadSessionsByPlayerId[playerId]
        // Repeated reports of the same session are ignored, so the clips are not restarted on
        // every update.
        if (existing?.sessionId == sessionId) return

        // A different session id replaces the old session, and the old clips are stopped first.
        existing?.requestStop()
        val session = ReloadAudioSession(
            playerId = playerId,
            sessionId = sessionId,
            startedGameTime = startedGameTime,
            durationTicks = durationTicks.coerceAtLeast(1),
        )
        reloadSessionsByPlayerId[playerId] = session
        session.start()
    }

    fun handleClientTick(minecraft: Minecraft) {
        // With no level loaded, every session is stopped and dropped.
        if (minecraft.level == null) {
            reloadSessionsByPlayerId.values.forEach(ReloadAudioSession::requestStop)
            reloadSessionsByPlayerId.clear()
            return
        }

        // Removing through the iterator lets finished sessions be dropped during the loop without
        // a concurrent modification error.
        val iterator = reloadSessionsByPlayerId.iterator()
        while (iterator.hasNext()) {
            val session = iterator.next().value
            session.handleClientTick()
            if (session.finished) {
                iterator.remove()
            }
        }
    }

    private class ReloadAudioSession(
        private val playerId: UUID,
        val sessionId: String,
        private val startedGameTime: Long,
        private val durationTicks: Int,
    ) {
        /**
         * Age at which the second clip starts. A duration of 80 gives 48, while a duration of 20
         * gives 0, so the first clip is skipped entirely.
         */
        private val secondStartTick = (durationTicks - RELOAD_SECOND_TICKS).coerceAtLeast(0)
        private var firstSound: ReloadClipSound? = null
        private var secondSound: ReloadClipSound? = null
        private var secondStarted = false
        private var stopRequested = false
        var finished = false
            private set

        fun start() {
            val currentAgeTicks = currentAgeTicks()
            // A session observed after its reload already ended plays nothing and is removed on
            // the next tick.
            if (currentAgeTicks >= durationTicks) {
                finished = true
                return
            }
            if (currentAgeTicks < secondStartTick) {
                // The clip length is the time left, capped at RELOAD_FIRST_TICKS. A duration of 80
                // joined at age 10 gives min(70, 66) = 66.
                val sound = ReloadClipSound(
                    playerId = playerId,
                    sound = OpenFlaresSounds.flareGunReloading1(),
                    maxAgeTicks = (durationTicks - currentAgeTicks).coerceAtMost(RELOAD_FIRST_TICKS).coerceAtLeast(1),
                    volume = varied(RELOAD_VOLUME, RELOAD_VOLUME_VARIATION),
                    pitch = varied(RELOAD_PITCH, RELOAD_PITCH_VARIATION),
                )
                Minecraft.getInstance().soundManager.play(sound)
                firstSound = sound
            }
            // Joining at or after secondStartTick plays only the second clip.
            if (currentAgeTicks >= secondStartTick) {
                startSecondClip(currentAgeTicks)
            }
        }

        fun handleClientTick() {
            // A stopped session is marked finished so handleClientTick removes it from the map.
            if (stopRequested) {
                finished = true
                return
            }
            // When the player is no longer in the level's player list, the session ends.
            if (observedPlayer(playerId) == null) {
                requestStop()
                finished = true
                return
            }
            val ageTicks = currentAgeTicks()
            if (!secondStarted && ageTicks >= secondStartTick) {
                startSecondClip(ageTicks)
            }
            if (ageTicks >= durationTicks) {
                requestStop()
                finished = true
            }
        }

        fun requestStop() {
            if (stopRequested) return
            stopRequested = true
            firstSound?.requestStop()
            secondSound?.requestStop()
        }

        /**
         * This guard starts the second clip at most once and never after a stop.
         */
        private fun startSecondClip(ageTicks: Int) {
            if (secondStarted || stopRequested) return
            secondStarted = true
            val remainingTicks = (durationTicks - ageTicks).coerceAtLeast(1)
            // Pitch scales by 32 / remainingTicks, so 16 ticks left gives about 2.0 and 64 ticks
            // left gives about 0.5.
            val sound = ReloadClipSound(
                playerId = playerId,
                sound = OpenFlaresSounds.flareGunReloading2(),
                maxAgeTicks = remainingTicks,
                volume = varied(RELOAD_VOLUME, RELOAD_VOLUME_VARIATION),
                // Scale pitch so the clip fits into the remaining reload time.
                pitch = (RELOAD_SECOND_TICKS / remainingTicks.toFloat()) * varied(RELOAD_PITCH, RELOAD_PITCH_VARIATION),
            )
            Minecraft.getInstance().soundManager.play(sound)
            secondSound = sound
        }

        private fun currentAgeTicks(): Int {
            // Without a level, the fallback to the start time gives age 0, and negative
            // differences are clamped to 0.
            val gameTime = Minecraft.getInstance().level?.gameTime ?: startedGameTime
            return (gameTime - startedGameTime).coerceAtLeast(0L).toInt()
        }
    }

    /**
     * A non-looping sound in the players category that follows the player. It stops itself once
     * maxAgeTicks pass, a stop is requested, or the player can no longer be found.
     */
    private class ReloadClipSound(
        private val playerId: UUID,
        sound: SoundEvent,
        private val maxAgeTicks: Int,
        volume: Float,
        pitch: Float,
    ) : AbstractTickableSoundInstance(
        sound,
        SoundSource.PLAYERS,
        RandomSource.create(),
    ) {
        private var ageTicks = 0
        private var stopRequested = false

        init {
            looping = false
            delay = 0
            this.volume = volume
            this.pitch = pitch
            // The position is set at construction so the sound starts at the player rather than at
            // the origin.
            observedPlayer(playerId)?.let { player ->
                x = player.x
                y = player.y
                z = player.z
            }
        }

        fun requestStop() {
            stopRequested = true
        }

        override fun tick() {
            ageTicks++
            val player = observedPlayer(playerId)
            // With maxAgeTicks 66, ticks 1 to 65 follow the player and tick 66 stops the sound.
            if (!stopRequested && ageTicks < maxAgeTicks && player != null) {
                x = player.x
                y = player.y
                z = player.z
            } else {
                stop()
            }
        }
    }

    /**
     * Linear search of the level's players by UUID; returns null without a level or when the
     * player is absent.
     */
    private fun observedPlayer(playerId: UUID): Player? =
        Minecraft.getInstance().level?.players()?.firstOrNull { it.uuid == playerId }

    /**
     * nextFloat is in [0, 1), so the result lies in [base - amount, base + amount).
     */
    private fun varied(base: Float, amount: Float): Float =
        base + ((RandomSource.create().nextFloat() * 2f) - 1f) * amount
}
