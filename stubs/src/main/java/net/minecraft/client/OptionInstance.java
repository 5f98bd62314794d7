// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /**
     * The value is stored unchecked, whereas the game validates it and notifies listeners.
     */
    public void set(T value) {
        this.value = value;
    }
}
