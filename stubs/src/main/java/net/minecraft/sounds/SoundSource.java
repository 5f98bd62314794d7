// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
