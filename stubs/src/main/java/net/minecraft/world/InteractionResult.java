// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
