// Stand-in for Minecraft's CommandSourceStack: a command's server and permissions, and the feedback sent back.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final PermissionSet permissions;
    /** Success feedback, in order. */
    public final List<Component> successes = new ArrayList<>();
    /** Failure feedback, in order. */
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, PermissionSet permissions) {
        this.server = server;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() { return server; }
    public PermissionSet permissions() { return permissions; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { successes.add(message.get()); }
    public void sendFailure(Component message) { failures.add(message); }
}
