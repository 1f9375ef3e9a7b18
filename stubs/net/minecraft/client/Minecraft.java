// Stand-in for the Minecraft client singleton: the client state the mod reads, as plain fields the runner sets.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    /** The local player and its level; the runner may hand in the integrated server's objects. */
    public Player player;
    public Level level;
    /** Non-null while connected to a server. */
    public ClientPacketListener connection;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public final SoundManager soundManager = new SoundManager();
    public final DeltaTracker deltaTracker = new DeltaTracker();
    /** Scaled GUI size (a 1280x720 window at gui scale 3). */
    public int guiWidth = 427;
    public int guiHeight = 240;

    private Minecraft() {}

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The game runs on the integrated server, so it is paused while the open screen is a pause screen. */
    public boolean isPaused() {
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    /** Vanilla attack; MinecraftFlareGunInputMixin injects at its head. Nothing to hit in this host. */
    public boolean startAttack() { return false; }

    /** Vanilla item use; MinecraftFlareGunInputMixin injects at its head. */
    public void startUseItem() {}
}
