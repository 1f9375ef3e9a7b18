// Stand-in for Minecraft's GuiGraphicsExtractor: records every fill, text and item drawn (in GUI pixels, after the pose) in draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /**
     * Nothing is drawn; each call only appends a line here, with its coordinates moved by the pose
     * and rounded.
     */
    public final List<String> draws = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        draws.add(String.format("fill %s..%s #%08X", at(x0, y0), at(x1, y1), argb));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        float scale = pose.m00();
        draws.add(String.format("text \"%s\" at %s%s #%08X", text, at(x, y), scale == 1.0f ? "" : " scale " + scale, argb));
    }

    public void text(Font font, Component text, int x, int y, int argb) { text(font, text.getString(), x, y, argb, true); }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        String string = text.getString();
        text(font, string, x - font.width(string) / 2, y, argb, true);
    }

    public void item(ItemStack stack, int x, int y) { draws.add("item " + stack + " at " + at(x, y)); }

    private String at(int x, int y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        return Math.round(p.x) + "," + Math.round(p.y);
    }
}
