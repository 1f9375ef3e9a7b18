// Stand-in for Minecraft's ServerLevel: a level owned by the server, whose players are ServerPlayers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /**
     * Returns a fresh copy on each call, unlike Minecraft, which returns the level's own live
     * player list.
     */
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player player : super.players()) if (player instanceof ServerPlayer serverPlayer) players.add(serverPlayer);
        return players;
    }

    @Override protected int chunkLoadRadius() { return server.getPlayerList().getViewDistance(); }
}
