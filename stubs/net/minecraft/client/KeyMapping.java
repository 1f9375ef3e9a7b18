// Stand-in for Minecraft's KeyMapping: name, default key, category; press() queues a click that consumeClick() takes once.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    public String getName() { return name; }

    public Category getCategory() { return category; }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    /** Host input: one press of the key. */
    public void press() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** The bound key's display name, e.g. "P". */
    public Component getTranslatedKeyMessage() {
        // Always names the default key, since this stub has no rebinding; vanilla shows the
        // display name of the currently bound key.
        int code = defaultKey.value();
        String text = switch (defaultKey.type()) {
            case MOUSE -> "Button " + (code + 1);
            default -> code > 32 && code < 127 ? String.valueOf((char) code) : "key." + code;
        };
        return Component.literal(text);
    }

    public record Category(Identifier id) {
        public static final Category GAMEPLAY = register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

        public static Category register(Identifier id) { return new Category(id); }
    }
}
