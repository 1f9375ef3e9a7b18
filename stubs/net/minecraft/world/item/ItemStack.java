// Stand-in for Minecraft's ItemStack: an item, a count and data components (ITEM_MODEL defaults to the item id).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) components.put(DataComponents.ITEM_MODEL, item.getId().location());
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    /** The item's translated name (no custom names in this host). */
    public Component getHoverName() { return Component.translatable("item." + item.toString().replace(':', '.')); }
    /**
     * Read only from the item type, whereas Minecraft's ItemStack reads the stack's own
     * max-stack-size component, so a per-stack override is not seen here.
     */
    public int getMaxStackSize() { return item == null ? 64 : item.getDefaultMaxStackSize(); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<T> type) { return this == EMPTY ? null : (T) components.remove(type); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.components, b.components);
    }

    @Override public String toString() { return isEmpty() ? "0 air" : count + " " + item + (components.size() > 1 ? " " + components : ""); }
}
