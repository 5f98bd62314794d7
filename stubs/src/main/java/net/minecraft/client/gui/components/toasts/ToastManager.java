// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

/** Keeps every toast shown and prints each as it arrives. */
public class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
        System.out.println("[toast] " + toast);
    }

    public List<SystemToast> toasts() {
        return toasts;
    }
}
