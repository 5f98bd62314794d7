// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int input();

    int modifiers();
}
