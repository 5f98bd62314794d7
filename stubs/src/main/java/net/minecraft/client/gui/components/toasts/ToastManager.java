// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.components.toasts;

/** Prints each toast as it arrives. */
public class ToastManager {
    public void addToast(SystemToast toast) {
        System.out.println("[toast] " + toast);
    }
}
