// Stand-in for Minecraft's DataComponents: the stack components the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("minecraft:item_model");

    private DataComponents() {}
}
