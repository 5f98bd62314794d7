// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.server.permissions;

public interface Permission {
    // Granted to holders of at least this operator level.
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
