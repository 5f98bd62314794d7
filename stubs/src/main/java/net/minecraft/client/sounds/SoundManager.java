// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.sounds;

/** Plays a sound by printing its id. */
public class SoundManager {
    public void play(String id) {
        System.out.println("[sound] " + id);
    }
}
