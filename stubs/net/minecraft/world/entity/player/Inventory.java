// Stand-in for Minecraft's Inventory: 36 main slots (0-8 hotbar), 4 armour slots and the off hand (slot 40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int MAIN_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    /** Marks the inventory for syncing; this host has no inventory sync to trigger. */
    public void setChanged() {}
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }

    /** Merges into matching stacks, then fills empty main slots; the stack shrinks by what fit. True if all fit. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            ItemStack held = items[slot];
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) { held.grow(moved); stack.shrink(moved); }
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items[slot] = placed;
                stack.shrink(moved);
            }
        }
        if (stack.isEmpty()) setChanged();
        return stack.isEmpty();
    }
}
