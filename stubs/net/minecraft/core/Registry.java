// Stand-in for Minecraft's Registry: entries stored by id, in registration order; an id registers once.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final String name;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();

    public Registry(String name) { this.name = name; }

    /**
     * This registry is never frozen, unlike Minecraft's registries, so registering late still
     * succeeds.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration in " + registry.name + ": " + id);
        }
        registry.byId.put(id, value);
        return value;
    }

    public T getValue(Identifier id) { return byId.get(id); }

    public Set<Identifier> keySet() { return byId.keySet(); }
}
