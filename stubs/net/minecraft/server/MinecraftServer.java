// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, the command tree and the tick counter.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;
    /** What getAverageTickTimeNanos reports; the runner may set it to simulate a slow server. */
    public long averageTickTimeNanos = 5_000_000L;

    public MinecraftServer() { levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD)); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }
    public long getAverageTickTimeNanos() { return averageTickTimeNanos; }

    /** The server console's command source (owner permissions, no player). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, PermissionSet.ofLevel(PermissionSet.OWNERS));
    }

    /** The world part of one server tick: the counter, each level's game time and entity ages. */
    public void tickWorld() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
    }
}
