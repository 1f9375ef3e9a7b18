/*
 * Routes server-side flare gun requests to the helper objects that keep state, play sounds and
 * send chat feedback; those requests are reload, reload preference, fire, unload and cartridge
 * selection. Most handlers first look up the flare gun in the given hand through flareGunStack and
 * return without any message if that hand holds none. Fire and unload cancel any pending reload
 * before they read or change the loaded state stored on the stack. The server tick advances
 * reloads before projectiles, and resetRuntimeState clears the runtime state of both.
 */
package evrelia.mods.openflares.flare

import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack

import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.domain.flare.FlareColor
import evrelia.mods.openflares.network.OpenFlaresNetworking

/**
 * Small facade for networking entry points, side effects, and chat feedback.
 */
object OpenFlaresFlareGun {
    fun handleReloadRequest(player: ServerPlayer, hand: InteractionHand, preferenceKeyName: String) {
        OpenFlaresFlareGunReloads.handleReloadRequest(player, hand, preferenceKeyName)
    }

    fun handleReloadPreferenceRequest(player: ServerPlayer, hand: InteractionHand) {
        // The selection screen is opened only when the hand really holds a flare gun.
        if (OpenFlaresFlareGunCartridges.flareGunStack(player, hand) == null) {
            return
        }

        OpenFlaresNetworking.openFlareCartridgeSelection(
            player,
            hand,
            false,
            true,
            true,
            false,
        )
    }

    fun handleFireRequest(player: ServerPlayer, hand: InteractionHand) {
        // The pending reload is cancelled before the stack lookup, so it is dropped even if the
        // hand turns out to hold no flare gun.
        OpenFlaresFlareGunReloads.cancelPendingReload(player, false)

        val stack = OpenFlaresFlareGunCartridges.flareGunStack(player, hand) ?: return
        val color = OpenFlaresFlareGunState.loadedColor(stack)

        // A null color covers two cases, a spent cartridge still in the gun or nothing loaded at
        // all; isLoadedEmpty picks which error the player sees.
        if (color == null) {
            val messageKey = if (OpenFlaresFlareGunState.isLoadedEmpty(stack)) {
                "message.open_flares.flare_gun.fire_empty"
            } else {
                "message.open_flares.flare_gun.fire_unloaded"
            }
            OpenFlaresFlareGunMessages.sendError(player, Component.translatable(messageKey))
            return
        }

        // Only FIRED changes the stack; on either limit result the loaded cartridge stays in
        // place, so the player can fire again later without reloading.
        when (OpenFlaresFlareProjectiles.fire(player, color)) {
            OpenFlaresFlareProjectiles.FireResult.GLOBAL_LIMIT_REACHED -> {
                OpenFlaresFlareGunMessages.sendError(
                    player,
                    Component.translatable("message.open_flares.flare_gun.active_flare_global_limit_reached"),
                )
            }
            OpenFlaresFlareProjectiles.FireResult.PLAYER_LIMIT_REACHED -> {
                OpenFlaresFlareGunMessages.sendError(
                    player,
                    Component.translatable("message.open_flares.flare_gun.active_flare_player_limit_reached"),
                )
            }
            OpenFlaresFlareProjectiles.FireResult.FIRED -> {
                // The gun keeps a spent cartridge after firing, and a later unload hands it back
                // as an empty cartridge item.
                OpenFlaresFlareGunState.loadEmpty(stack)
                OpenFlaresFlareGunAudio.playFire(player)
                OpenFlaresFlareGunMessages.sendStatus(player, Component.translatable("message.open_flares.flare_gun.fired", color.displayName()))
            }
        }
    }

    fun handleUnloadRequest(player: ServerPlayer, hand: InteractionHand) {
        OpenFlaresFlareGunReloads.cancelPendingReload(player, false)

        val stack = OpenFlaresFlareGunCartridges.flareGunStack(player, hand) ?: return
        val loadedColor = OpenFlaresFlareGunState.loadedColor(stack)
        val loadedEmpty = OpenFlaresFlareGunState.isLoadedEmpty(stack)
        // Unloading is refused only when neither a colored nor a spent cartridge is loaded.
        if (loadedColor == null && !loadedEmpty) {
            OpenFlaresFlareGunMessages.sendError(
                player,
                Component.translatable("message.open_flares.flare_gun.unload_unloaded"),
            )
            return
        }

        OpenFlaresFlareGunState.unload(stack)
        OpenFlaresFlareGunAudio.playUnload(player)
        val cartridgeStack = if (loadedEmpty) {
            ItemStack(OpenFlaresItems.emptyFlareCartridgeItem())
        } else {
            // loadedColor cannot be null here, because the check above returned whenever it was
            // null and the gun was not loaded empty.
            ItemStack(OpenFlaresItems.flareCartridgeItem(loadedColor!!))
        }
        // The result is false when the inventory could not take the whole cartridge and it was
        // dropped, which selects the "dropped" wording in the messages below.
        val inventoryReturned = OpenFlaresFlareGunCartridges.returnToInventoryOrDrop(player, cartridgeStack)
        if (loadedEmpty) {
            val messageKey = if (inventoryReturned) {
                "message.open_flares.flare_gun.unloaded_empty"
            } else {
                "message.open_flares.flare_gun.unloaded_empty_dropped"
            }
            OpenFlaresFlareGunMessages.sendStatus(player, Component.translatable(messageKey))
            return
        }
        val unloadedColor = loadedColor ?: return
        if (inventoryReturned) {
            OpenFlaresFlareGunMessages.sendStatus(
                player,
                Component.translatable("message.open_flares.flare_gun.unloaded", unloadedColor.displayName()),
            )
        } else {
            OpenFlaresFlareGunMessages.sendStatus(
                player,
                Component.translatable("message.open_flares.flare_gun.unloaded_dropped", unloadedColor.displayName()),
            )
        }
    }

    fun handleSelection(
        player: ServerPlayer,
        hand: InteractionHand,
        color: FlareColor?,
        reloadAfterSelection: Boolean,
    ) {
        // A selection that asks for a reload is accepted only for the main hand; off-hand requests
        // of that kind are ignored before any state changes.
        if (reloadAfterSelection && hand != InteractionHand.MAIN_HAND) {
            return
        }

        val stack = OpenFlaresFlareGunCartridges.flareGunStack(player, hand) ?: return
        // A null color always clears the stored preference, even when reloadAfterSelection is set,
        // and no reload starts.
        if (color == null) {
            OpenFlaresFlareGunState.setReloadPreference(stack, null)
            OpenFlaresFlareGunMessages.sendStatus(
                player,
                Component.translatable("message.open_flares.flare_gun.preference_unset"),
            )
            return
        }

        if (reloadAfterSelection) {
            // With a reload requested, the chosen color goes straight into a reload and the stored
            // preference is left as it was.
            OpenFlaresFlareGunReloads.startReloadWithColor(player, color)
        } else {
            OpenFlaresFlareGunState.setReloadPreference(stack, color)
            OpenFlaresFlareGunMessages.sendStatus(
                player,
                Component.translatable(
                    "message.open_flares.flare_gun.preference_set",
                    color.displayName(),
                ),
            )
        }
    }

    fun reloadFromPreference(player: ServerPlayer, stack: ItemStack): Boolean {
        return OpenFlaresFlareGunReloads.reloadFromPreference(player, stack)
    }

    fun handleServerTick(server: MinecraftServer) {
        // Reloads are advanced before projectiles on each server tick.
        OpenFlaresFlareGunReloads.handleServerTick(server)
        OpenFlaresFlareProjectiles.handleServerTick(server)
    }

    fun resetRuntimeState() {
        OpenFlaresFlareGunReloads.clearRuntimeState()
        OpenFlaresFlareProjectiles.clearRuntimeState()
    }
}
