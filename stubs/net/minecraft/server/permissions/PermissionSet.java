// Stand-in for Minecraft's PermissionSet: what a command source may do, as a permission level 0-4.
package net.minecraft.server.permissions;

public final class PermissionSet {
    public static final int GAMEMASTERS = 2;
    public static final int OWNERS = 4;

    private final int level;

    private PermissionSet(int level) { this.level = level; }

    public static PermissionSet ofLevel(int level) { return new PermissionSet(level); }

    public int level() { return level; }
}
