// Stand-in for Minecraft's PlayerList: the online players, the operators and the view distance.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private int viewDistance = 10;

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Adds the player to the list and its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    /** Removes the player from the list and its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public void op(ServerPlayer player) { ops.add(player.getUUID()); }
    public void deop(ServerPlayer player) { ops.remove(player.getUUID()); }
    public boolean isOp(ServerPlayer player) { return ops.contains(player.getUUID()); }

    public int getViewDistance() { return viewDistance; }
}
