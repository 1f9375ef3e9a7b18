/*
 * Runs the client side of the flare gun. Each client tick forwards to the reload overlay and
 * reload audio, turns queued key presses into server requests, and moves a shared aim amount one
 * step toward 1 while the use key is held with a flare gun and toward 0 otherwise. The attack
 * hook, field-of-view hook and first-person pose hook all run outside that tick and read the same
 * state. The two pose and FOV hooks blend the previous and current aim amounts by partial tick.
 * Reload requests can also start a predicted reload on the overlay before the server replies.
 */
package evrelia.mods.openflares.client.flare

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import kotlin.jvm.JvmStatic

import net.minecraft.client.Minecraft
import net.minecraft.client.player.AbstractClientPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.item.ItemStack

import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.client.OpenFlaresKeyMappings
import evrelia.mods.openflares.client.openFlaresScreen
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.flare.OpenFlaresFlareGunState
import evrelia.mods.openflares.network.OpenFlaresNetworking

object OpenFlaresFlareGunClient {
    /**
     * A step of 0.2 per tick means a full change from 0 to 1 takes five ticks.
     */
    private const val AIM_STEP = 0.2f
    /**
     * At full aim the field of view is scaled to 0.84 of its normal value.
     */
    private const val AIM_FOV_MULTIPLIER = 0.84f

    /**
     * The tick writes these values and the render hooks read them. The previous value is kept so
     * rendering can interpolate between ticks.
     */
    private var aimAmount = 0.0f
    private var previousAimAmount = 0.0f

    fun handleClientTick(minecraft: Minecraft) {
        OpenFlaresFlareGunReloadOverlay.handleClientTick(minecraft)
        OpenFlaresFlareGunReloadAudioClient.handleClientTick(minecraft)
        handleKeyMappings(minecraft)

        // The old value must be saved before stepping, or interpolatedAimAmount would have nothing
        // to blend from.
        previousAimAmount = aimAmount
        val target = if (shouldAim(minecraft)) 1.0f else 0.0f
        aimAmount = when {
            // The value is clamped so it never overshoots. For example, 0.9 plus 0.2 gives 1.1,
            // which becomes 1.0.
            aimAmount < target -> (aimAmount + AIM_STEP).coerceAtMost(target)
            aimAmount > target -> (aimAmount - AIM_STEP).coerceAtLeast(target)
            else -> aimAmount
        }
    }

    private fun handleKeyMappings(minecraft: Minecraft) {
        // Each loop drains every press queued since the last tick, so several presses send several
        // requests.
        while (OpenFlaresKeyMappings.flareGunReload().consumeClick()) {
            requestReloadHeldFlareGun(minecraft)
        }

        while (OpenFlaresKeyMappings.flareGunReloadPreference().consumeClick()) {
            requestChangeHeldFlareGunReloadPreference(minecraft)
        }

        while (OpenFlaresKeyMappings.flareGunUnload().consumeClick()) {
            requestUnloadHeldFlareGun(minecraft)
        }
    }

    /**
     * Only the main hand is checked here, while unload and preference change also accept the off
     * hand.
     */
    fun requestReloadHeldFlareGun(minecraft: Minecraft): Boolean {
        val player = minecraft.player ?: return false
        if (minecraft.openFlaresScreen() != null) {
            return false
        }

        if (!OpenFlaresFlareGunState.isFlareGun(player.mainHandItem)) {
            return false
        }

        // The request sends the preference key's display text along with the hand.
        OpenFlaresNetworking.requestReloadFlareGun(
            InteractionHand.MAIN_HAND,
            OpenFlaresKeyMappings.flareGunReloadPreference().translatedKeyMessage.string,
        )
        // The prediction uses the reload preference stored on the stack before the server has
        // answered.
        startPredictedReloadIfLikelyAccepted(
            minecraft = minecraft,
            hand = InteractionHand.MAIN_HAND,
            color = OpenFlaresFlareGunState.reloadPreference(player.mainHandItem),
        )
        return true
    }

    fun startPredictedReloadIfLikelyAccepted(minecraft: Minecraft, hand: InteractionHand, color: FlareColor?) {
        val player = minecraft.player ?: return
        if (hand != InteractionHand.MAIN_HAND) {
            return
        }
        val color = color ?: return

        val stack = player.mainHandItem
        // No reload is predicted if a reload session already exists or the gun is already loaded
        // with that color.
        if (!OpenFlaresFlareGunState.isFlareGun(stack) ||
            OpenFlaresFlareGunState.reloadSessionId(stack) != null ||
            OpenFlaresFlareGunState.loadedColor(stack) == color
        ) {
            return
        }

        // Players with instabuild need no cartridge. Everyone else needs at least one of that
        // color somewhere in the inventory.
        if (!player.abilities.instabuild && !player.inventory.hasCartridge(color)) {
            return
        }

        OpenFlaresFlareGunReloadOverlay.startPredictedReload(minecraft, color)
    }

    fun requestChangeHeldFlareGunReloadPreference(minecraft: Minecraft): Boolean {
        val player = minecraft.player ?: return false
        if (minecraft.openFlaresScreen() != null) {
            return false
        }

        // When both hands hold a flare gun, the main hand wins.
        val hand = heldFlareGunHand(player.mainHandItem, player.offhandItem) ?: return false
        OpenFlaresNetworking.requestChangeFlareGunReloadPreference(hand)
        return true
    }

    fun requestUnloadHeldFlareGun(minecraft: Minecraft): Boolean {
        val player = minecraft.player ?: return false
        if (minecraft.openFlaresScreen() != null) {
            return false
        }

        val hand = heldFlareGunHand(player.mainHandItem, player.offhandItem) ?: return false
        OpenFlaresNetworking.requestUnloadFlareGun(hand)
        return true
    }

    @JvmStatic
    fun handleFlareGunAttack(): Boolean {
        val minecraft = Minecraft.getInstance()
        val player = minecraft.player ?: return false
        if (minecraft.openFlaresScreen() != null) {
            return false
        }

        val hand = heldFlareGunHand(player.mainHandItem, player.offhandItem) ?: return false

        player.swing(hand)
        OpenFlaresNetworking.requestFireFlareGun(hand)
        return true
    }

    @JvmStatic
    fun shouldConsumeFlareGunUse(): Boolean = shouldAim(Minecraft.getInstance())

    @JvmStatic
    fun fovMultiplier(partialTick: Float): Float {
        val amount = interpolatedAimAmount(partialTick)
        // For example, an aim amount of 0.5 gives 1 + (0.84 - 1) × 0.5 = 0.92.
        return 1.0f + (AIM_FOV_MULTIPLIER - 1.0f) * amount
    }

    @JvmStatic
    fun applyFirstPersonAimTransform(
        player: AbstractClientPlayer,
        hand: InteractionHand,
        stack: ItemStack,
        poseStack: PoseStack,
        partialTick: Float,
    ) {
        if (!OpenFlaresFlareGunState.isFlareGun(stack)) {
            return
        }

        val amount = interpolatedAimAmount(partialTick)
        // At zero aim the pose is left untouched.
        if (amount <= 0.0f) {
            return
        }

        // The off hand uses the arm opposite the main arm. For a left arm, side is -1, which
        // mirrors the sideways shift and the yaw.
        val arm = when (hand) {
            InteractionHand.MAIN_HAND -> player.mainArm
            InteractionHand.OFF_HAND -> player.mainArm.opposite
        }
        val side = if (arm == HumanoidArm.RIGHT) 1.0f else -1.0f
        poseStack.translate(-0.42f * side * amount, 0.3f * amount, -0.42f * amount)
        poseStack.mulPose(Axis.YP.rotationDegrees(-8.0f * side * amount))
        poseStack.mulPose(Axis.XP.rotationDegrees(-8.0f * amount))
    }

    private fun shouldAim(minecraft: Minecraft): Boolean {
        val player = minecraft.player ?: return false
        return minecraft.openFlaresScreen() == null &&
            minecraft.options.keyUse.isDown &&
            heldFlareGunHand(player.mainHandItem, player.offhandItem) != null
    }

    private fun heldFlareGunHand(mainHand: ItemStack, offHand: ItemStack): InteractionHand? = when {
        OpenFlaresFlareGunState.isFlareGun(mainHand) -> InteractionHand.MAIN_HAND
        OpenFlaresFlareGunState.isFlareGun(offHand) -> InteractionHand.OFF_HAND
        else -> null
    }

    private fun Inventory.hasCartridge(color: FlareColor): Boolean {
        val item = OpenFlaresItems.flareCartridgeItem(color)
        // Every slot up to containerSize is scanned.
        return (0 until containerSize).any { slot ->
            getItem(slot).let { stack -> !stack.isEmpty && stack.item == item }
        }
    }

    private fun interpolatedAimAmount(partialTick: Float): Float {
        // Worked example: with a previous value of 0.4, a current value of 0.6 and a partial tick
        // of 0.5, the result is 0.5. Clamping keeps the result between the two tick values.
        val clampedTick = partialTick.coerceIn(0.0f, 1.0f)
        return previousAimAmount + (aimAmount - previousAimAmount) * clampedTick
    }
}
