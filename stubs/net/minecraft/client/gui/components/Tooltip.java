// Stand-in for Minecraft's Tooltip: a widget's hover text (hover is not rebuilt, so the text is not kept).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {}

    public static Tooltip create(Component message) { return new Tooltip(); }
}
