// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, the command tree and the world tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    /** Rolling average of the server tick times that the runner measures (as Minecraft averages its last 100). */
    public long averageTickTimeNanos;

    public MinecraftServer() { levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD)); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    /** The world part of one server tick: each level's game time and entity ages. */
    public void tickWorld() {
        for (ServerLevel level : levels.values()) level.tick();
    }
}
