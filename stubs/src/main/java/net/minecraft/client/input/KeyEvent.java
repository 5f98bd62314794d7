// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.input;

public record KeyEvent(int key, int modifiers) implements InputWithModifiers {
    @Override
    public int input() {
        return key;
    }
}
