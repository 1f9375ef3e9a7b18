// Stand-in for Minecraft's Gui: the open screen (setScreen initialises it at the GUI size and records it) and the HUD hidden flag.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    /** Every setScreen call in order; null means the screen was closed. */
    public final List<Screen> screenHistory = new ArrayList<>();
    private Screen screen;

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        screenHistory.add(screen);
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
