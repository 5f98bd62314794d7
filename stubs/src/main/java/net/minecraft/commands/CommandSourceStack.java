// Stand-in for Minecraft (net.minecraft): not the real game. Who a command runs as: here always a player.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player) {
}
