// Stand-in for Minecraft's Gui: the open screen (setScreen initialises it at the GUI size) and the HUD hidden flag.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            Minecraft minecraft = Minecraft.getInstance();
            screen.init(minecraft, minecraft.guiWidth, minecraft.guiHeight);
        }
    }

    public static class Hud {
        public boolean hidden;

        public boolean isHidden() { return hidden; }
    }
}
