/*
 * Gives FlareColor a translated display name and sends flare gun messages to a player's overlay,
 * with status text gray at low priority and errors red as important.
 */
package evrelia.mods.openflares.flare

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

import evrelia.mods.openflares.OpenFlaresPlayerOverlayMessages

import evrelia.mods.openflares.domain.flare.FlareColor

fun FlareColor.displayName(): Component =
    Component.translatable(translationKey)

object OpenFlaresFlareGunMessages {
    // Hold time for error messages, in ticks; 40 ticks is two seconds at the usual 20 ticks per
    // second.
    private const val MESSAGE_HOLD_TICKS = 40

    fun sendStatus(player: ServerPlayer, message: Component) {
        OpenFlaresPlayerOverlayMessages.sendLowPriority(
            player,
            message.copy().withStyle(ChatFormatting.GRAY)
        )
    }

    fun sendError(player: ServerPlayer, message: Component) {
        OpenFlaresPlayerOverlayMessages.sendImportant(
            player,
            message.copy().withStyle(ChatFormatting.RED),
            MESSAGE_HOLD_TICKS
        )
    }

}
