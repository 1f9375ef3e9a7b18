// Stand-in for Minecraft's Component: chat text (literal or translatable) resolved to a string.
package net.minecraft.network.chat;

public interface Component {
    /** The text with translation keys resolved through the lang files on the classpath. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
