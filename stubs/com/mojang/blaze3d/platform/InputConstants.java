// Stand-in for blaze3d's InputConstants: input types and a key (type + GLFW code).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, MOUSE }

    public record Key(Type type, int value) {}
}
