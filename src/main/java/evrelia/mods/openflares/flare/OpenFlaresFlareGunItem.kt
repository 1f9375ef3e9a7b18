/*
 * Defines a flare gun item whose use only checks, through OpenFlaresFlareGunState, that the held
 * stack counts as a flare gun and then reports success. Its tooltip reads the loaded cartridge and
 * the reload preference from the same stack state. Use runs the same check on client and server
 * and differs only in the result it returns.
 */
package evrelia.mods.openflares.flare

import java.util.function.Consumer

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.component.TooltipDisplay
import net.minecraft.world.level.Level

class OpenFlaresFlareGunItem(properties: Properties) : Item(properties) {
    private fun handleUse(
        level: Level,
        player: Player,
        hand: InteractionHand
    ): Boolean {
        val stack = player.getItemInHand(hand)
        // handleUse ignores level, and a stack that fails this check makes use return PASS.
        if (!OpenFlaresFlareGunState.isFlareGun(stack)) {
            return false
        }
        return true
    }

    // This method runs on both the integrated server and the client.
    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResult {
        if (!handleUse(level, player, hand)) {
            return InteractionResult.PASS
        }
        // Both branches mean success: the client gets SUCCESS and the server gets SUCCESS_SERVER.
        return if (level.isClientSide) {
            InteractionResult.SUCCESS
        } else {
            InteractionResult.SUCCESS_SERVER
        }
    }

    override fun appendHoverText(
        stack: ItemStack,
        context: Item.TooltipContext,
        tooltipDisplay: TooltipDisplay,
        tooltip: Consumer<Component>,
        tooltipFlag: TooltipFlag
    ) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltip, tooltipFlag)
        // Wraps the Consumer as the Kotlin function the helper takes, so the two flare gun lines
        // come after whatever super added.
        appendFlareGunTooltip(stack) { component ->
            tooltip.accept(component)
        }
    }

    // Adds the loaded cartridge line and the reload preference line.
    private fun appendFlareGunTooltip(
        stack: ItemStack,
        addLine: (Component) -> Unit
    ) {
        // Fallback order: the loaded color's name comes first. With no color, an empty-loaded
        // stack shows the empty cartridge name, and any other stack shows the unloaded text.
        val loadedText = OpenFlaresFlareGunState.loadedColor(stack)?.displayName()
            ?: if (OpenFlaresFlareGunState.isLoadedEmpty(stack)) Component.translatable("item.open_flares.empty_flare_cartridge") else Component.translatable("tooltip.open_flares.flare_gun.unloaded")
        // A missing reload preference is shown as the unset text.
        val preferenceText = OpenFlaresFlareGunState.reloadPreference(stack)?.displayName()
            ?: Component.translatable("tooltip.open_flares.flare_gun.unset")
        addLine(Component.translatable("tooltip.open_flares.flare_gun.loaded", loadedText).withStyle(ChatFormatting.GRAY))
        addLine(Component.translatable("tooltip.open_flares.flare_gun.reload_preference", preferenceText).withStyle(ChatFormatting.GRAY))
    }

}
