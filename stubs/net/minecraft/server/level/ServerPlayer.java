// Stand-in for Minecraft's ServerPlayer: the server's copy of a connected player.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }

    public PermissionSet permissions() {
        // Every op gets level 4 here, while Minecraft uses each op's listed level.
        return PermissionSet.ofLevel(server.getPlayerList().isOp(this) ? PermissionSet.OWNERS : 0);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, permissions());
    }
}
