// Stand-in for Fabric API: keyboard events of one screen instance.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

public final class ScreenKeyboardEvents {
    private static final Map<Screen, Event<AfterKeyPress>> AFTER_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {
    }

    /**
     * Any screen gets an event here, even one not yet initialised; Fabric API throws
     * IllegalStateException for such a screen.
     */
    public static Event<AfterKeyPress> afterKeyPress(Screen screen) {
        return AFTER_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterKeyPress.class,
                listeners -> (current, event) -> {
                    for (AfterKeyPress listener : listeners) listener.afterKeyPress(current, event);
                }));
    }

    /** Drops the screen's listeners; the game calls this before (re-)initialising a screen. */
    public static void clear(Screen screen) {
        AFTER_KEY_PRESS.remove(screen);
    }

    @FunctionalInterface
    public interface AfterKeyPress {
        void afterKeyPress(Screen screen, KeyEvent event);
    }
}
