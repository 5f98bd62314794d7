// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
