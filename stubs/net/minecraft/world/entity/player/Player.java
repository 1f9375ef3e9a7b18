// Stand-in for Minecraft's Player: a living entity with an inventory, abilities, hands and client messages.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    /** Overlay (action bar) messages, in order. */
    public final List<Component> overlayMessages = new ArrayList<>();
    /** Chat messages, in order. */
    public final List<Component> chatMessages = new ArrayList<>();
    /** Stacks thrown out of the player (drop), in order. */
    public final List<ItemStack> droppedItems = new ArrayList<>();

    /** The UUID is the offline-mode one derived from the name, so a player's client and server copies agree. */
    public Player(Level level, String name) {
        super(level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), 0.6f, 1.8f);
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }

    @Override public float getEyeHeight() { return 1.62f; }

    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.SLOT_OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public void drop(ItemStack stack, boolean throwRandomly) {
        if (!stack.isEmpty()) droppedItems.add(stack.copy());
    }

    public void displayClientMessage(Component message, boolean overlay) {
        (overlay ? overlayMessages : chatMessages).add(message);
    }
}
