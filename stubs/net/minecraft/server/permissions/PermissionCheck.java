// Stand-in for Minecraft's PermissionCheck: passes when a permission set reaches a required level.
package net.minecraft.server.permissions;

public final class PermissionCheck {
    private final int requiredLevel;

    public PermissionCheck(int requiredLevel) { this.requiredLevel = requiredLevel; }

    public boolean check(PermissionSet permissions) { return permissions.level() >= requiredLevel; }
}
