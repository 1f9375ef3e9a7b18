/*
 * Draws a translucent white box over the selected hotbar slot that shrinks as a flare gun reload
 * progresses. handleClientTick advances the shared reload state once per tick from the reload
 * session id on the held stack, and render reads that state every frame. startPredictedReload lets
 * the box appear at once, before the server's session id reaches the stack. When that id arrives,
 * the predicted age carries over, so the box does not jump back. The state is cleared once the
 * held item, slot or session stops matching.
 */
package evrelia.mods.openflares.client.flare

import kotlin.math.ceil
import kotlin.math.floor
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.resources.Identifier
import evrelia.mods.openflares.client.openFlaresHudHidden
import evrelia.mods.openflares.client.openFlaresScreen
import evrelia.mods.openflares.config.OpenFlaresConfig
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState

object OpenFlaresFlareGunReloadOverlay {
    val LAYER_ID: Identifier = Identifier.fromNamespaceAndPath("open_flares", "flare_gun_reload")

    /**
     * Slots sit 20 pixels apart starting HOTBAR_ITEM_LEFT_OFFSET left of centre. The overlay
     * colour is white with alpha 0x7f.
     */
    private const val ITEM_SIZE = 16
    private const val HOTBAR_ITEM_LEFT_OFFSET = 88
    private const val HOTBAR_OVERLAY_Z = 400.0
    private const val COOLDOWN_OVERLAY_COLOR = 0x7fff_ffff
    /**
     * Session id held while a predicted reload runs; rendering checks the slot and item instead of
     * this id.
     */
    private const val PREDICTED_SESSION_ID = "client-predicted"

    /**
     * State shared between handleClientTick and render.
     */
    private var activeSessionId: String? = null
    private var activeDurationTicks = 0
    private var activeAgeTicks = 0
    private var activePredictedReload = false
    private var activePredictedSlot = -1
    private var activePredictedColor: FlareColor? = null

    fun handleClientTick(minecraft: Minecraft) {
        val player = minecraft.player
        val stack = player?.mainHandItem
        val sessionId = stack?.let(OpenFlaresFlareGunState::reloadSessionId)
        if (sessionId == null) {
            // A client-predicted reload keeps ticking until the server session arrives.
            val currentSlot = currentSelectedSlot(minecraft)
            // A prediction keeps ticking only while the same slot holds a flare gun and the reload
            // is unfinished. Reaching the full duration clears it.
            if (activePredictedReload &&
                player != null &&
                stack != null &&
                OpenFlaresFlareGunState.isFlareGun(stack) &&
                currentSlot == activePredictedSlot &&
                activeAgeTicks < activeDurationTicks
            ) {
                activeAgeTicks = (activeAgeTicks + 1).coerceAtMost(activeDurationTicks)
            } else {
                clear()
            }
            return
        }
        if (sessionId != activeSessionId) {
            activeSessionId = sessionId
            // The duration comes from the stack, with the config value (at least 1) as the
            // fallback for a missing or non-positive one.
            activeDurationTicks = OpenFlaresFlareGunState.reloadDurationTicks(stack)
                ?.takeIf { it > 0 }
                ?: OpenFlaresConfig.values().flares.reloadDurationTicks.coerceAtLeast(1)
            // A predicted age is kept so progress continues from where the prediction left off.
            if (!activePredictedReload) {
                activeAgeTicks = 0
            }
            activePredictedReload = false
            activePredictedSlot = -1
            activePredictedColor = null
            return
        }
        // Same session: advance one tick, capped at the duration.
        activeAgeTicks = (activeAgeTicks + 1).coerceAtMost(activeDurationTicks)
    }

    fun startPredictedReload(minecraft: Minecraft = Minecraft.getInstance(), color: FlareColor) {
        val player = minecraft.player ?: return
        val stack = player.mainHandItem
        if (!OpenFlaresFlareGunState.isFlareGun(stack)) return
        val selectedSlot = currentSelectedSlot(minecraft)
        // Repeated calls for the same slot and colour do not restart the prediction.
        if (activePredictedReload && activePredictedSlot == selectedSlot && activePredictedColor == color) return
        activeSessionId = PREDICTED_SESSION_ID
        activeDurationTicks = OpenFlaresConfig.values().flares.reloadDurationTicks.coerceAtLeast(1)
        activeAgeTicks = 0
        activePredictedReload = true
        activePredictedSlot = selectedSlot
        activePredictedColor = color
    }

    fun render(graphics: GuiGraphicsExtractor) {
        val minecraft = Minecraft.getInstance()
        if (minecraft.openFlaresHudHidden() || minecraft.openFlaresScreen() != null) return

        val player = minecraft.player ?: return
        if (!shouldRenderForCurrentStack(minecraft)) return

        val remainingFraction = remainingFraction()
        // Nothing is drawn once the reload is complete.
        if (remainingFraction <= 0.0) return

        val selectedSlot = player.inventory.selectedSlot
        // For a GUI width of 400 and slot 2, x = 200 - 88 + 40 = 152.
        val x = graphics.guiWidth() / 2 - HOTBAR_ITEM_LEFT_OFFSET + selectedSlot * 20
        val y = graphics.guiHeight() - 19
        drawCooldownOverlay(graphics, x, y, remainingFraction)
    }

    private fun drawCooldownOverlay(
        graphics: GuiGraphicsExtractor,
        x: Int,
        y: Int,
        remainingFraction: Double,
    ) {
        // The box is anchored to the slot's bottom edge. A fraction of 0.25 gives overlayY = y +
        // 12 and a height of 4, covering the bottom 4 pixels.
        val overlayY = y + floor(ITEM_SIZE * (1.0 - remainingFraction)).toInt()
        val overlayHeight = ceil(ITEM_SIZE * remainingFraction).toInt()
        graphics.fill(x, overlayY, x + ITEM_SIZE, overlayY + overlayHeight, COOLDOWN_OVERLAY_COLOR)
    }

    private fun remainingFraction(): Double {
        // A zero duration means no reload is active.
        if (activeDurationTicks <= 0) return 0.0
        return 1.0 - activeAgeTicks.toDouble() / activeDurationTicks.toDouble()
    }

    private fun clear() {
        activeSessionId = null
        activeDurationTicks = 0
        activeAgeTicks = 0
        activePredictedReload = false
        activePredictedSlot = -1
        activePredictedColor = null
    }

    private fun shouldRenderForCurrentStack(minecraft: Minecraft): Boolean {
        val player = minecraft.player ?: return false
        val stack = player.mainHandItem
        // A prediction is shown while the same slot holds a flare gun. Otherwise, the stack's
        // session id must equal the active one, so switching items hides the box.
        if (activePredictedReload) {
            return OpenFlaresFlareGunState.isFlareGun(stack) && currentSelectedSlot(minecraft) == activePredictedSlot
        }
        return OpenFlaresFlareGunState.reloadSessionId(stack) == activeSessionId
    }

    private fun currentSelectedSlot(minecraft: Minecraft): Int = minecraft.player?.inventory?.selectedSlot ?: -1
}
