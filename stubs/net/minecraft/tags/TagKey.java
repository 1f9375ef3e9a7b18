// Stand-in for Minecraft's TagKey: a named tag of registry entries.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
    public static <T> TagKey<T> create(Identifier location) { return new TagKey<>(location); }
}
