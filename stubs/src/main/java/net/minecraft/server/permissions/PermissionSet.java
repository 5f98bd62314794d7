// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    // The permissions of an operator level: every command level up to it.
    static PermissionSet forLevel(PermissionLevel level) {
        return permission -> permission instanceof Permission.HasCommandLevel needed && level.isEqualOrHigherThan(needed.level());
    }
}
