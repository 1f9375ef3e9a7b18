/*
 * Inventory helpers for the flare gun: they find the gun in a hand, check for and take colored
 * cartridges by scanning every inventory slot, and return unloaded cartridges to the player or
 * drop them.
 */
package evrelia.mods.openflares.flare

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack

import evrelia.mods.openflares.OpenFlaresItems
import evrelia.mods.openflares.domain.flare.FlareColor

internal object OpenFlaresFlareGunCartridges {
    fun flareGunStack(player: ServerPlayer, hand: InteractionHand): ItemStack? {
        return player.getItemInHand(hand).takeIf(OpenFlaresFlareGunState::isFlareGun)
    }

    fun hasAnyNonEmptyCartridge(player: ServerPlayer): Boolean {
        // Only the colored cartridge items are checked, so empty cartridges never make this true.
        return FlareColor.entries.any { hasCartridge(player, it) }
    }

    fun hasCartridge(player: ServerPlayer, color: FlareColor): Boolean {
        val inventory = player.inventory
        val cartridgeItem = OpenFlaresItems.flareCartridgeItem(color)
        for (slot in 0 until inventory.containerSize) {
            val stack = inventory.getItem(slot)
            if (!stack.isEmpty && stack.item == cartridgeItem) {
                return true
            }
        }
        return false
    }

    fun consumeCartridge(player: ServerPlayer, color: FlareColor): Boolean {
        // Players with instabuild abilities reload without using up a cartridge, and the inventory
        // is not searched.
        if (player.abilities.instabuild) {
            return true
        }

        val inventory = player.inventory
        val cartridgeItem = OpenFlaresItems.flareCartridgeItem(color)
        // One cartridge is taken from the first matching slot in slot order; the other slots are
        // left alone.
        for (slot in 0 until inventory.containerSize) {
            val stack = inventory.getItem(slot)
            if (!stack.isEmpty && stack.item == cartridgeItem) {
                stack.shrink(1)
                if (stack.isEmpty) {
                    // When the shrink takes the stack to zero, the slot is set to ItemStack.EMPTY
                    // explicitly before the inventory is marked changed.
                    inventory.setItem(slot, ItemStack.EMPTY)
                }
                inventory.setChanged()
                return true
            }
        }

        return false
    }

    fun returnToInventoryOrDrop(player: ServerPlayer, stack: ItemStack): Boolean {
        // Inventory.add may insert only part of the stack and shrinks it by the amount taken;
        // whatever is left over is dropped at the player.
        val fullyAdded = player.inventory.add(stack)
        if (!fullyAdded) {
            player.drop(stack, false)
        }
        return fullyAdded
    }
}
