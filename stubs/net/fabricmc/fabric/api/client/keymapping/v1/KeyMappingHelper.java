// Stand-in for Fabric API's KeyMappingHelper: keeps the mod's registered key mappings for the runner to press.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        if (REGISTERED.contains(keyMapping)) throw new IllegalArgumentException("Key mapping registered twice");
        REGISTERED.add(keyMapping);
        return keyMapping;
    }

    public static List<KeyMapping> registered() { return Collections.unmodifiableList(REGISTERED); }
}
