// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS;

    // 0..4; values outside are clamped.
    public static PermissionLevel byId(int id) {
        return values()[Math.min(Math.max(id, 0), 4)];
    }

    public boolean isEqualOrHigherThan(PermissionLevel other) {
        return ordinal() >= other.ordinal();
    }
}
