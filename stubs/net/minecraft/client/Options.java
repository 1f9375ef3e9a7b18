// Stand-in for Minecraft's Options: the options the mod reads (render distance, FOV, the use key).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyUse =
            new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, KeyMapping.Category.GAMEPLAY);
    /** Render distance in chunks. */
    public int renderDistance = 12;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() { return fov; }

    public int getEffectiveRenderDistance() { return renderDistance; }
}
