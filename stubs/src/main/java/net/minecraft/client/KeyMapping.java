// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A named key binding that counts presses until they are consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Set<KeyMapping> REGISTERED = new LinkedHashSet<>();
    private final int key;
    private int clickCount;

    /**
     * The name and category are ignored here, whereas the game registers each mapping under its
     * name.
     */
    public KeyMapping(String name, int key, Category category) {
        this.key = key;
        ALL.add(this);
    }

    /** Called by the loaders' key registration (Fabric KeyMappingHelper, NeoForge RegisterKeyMappingsEvent). */
    public static KeyMapping register(KeyMapping mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }

    /** A key press outside screens: every registered mapping bound to the key counts one click. */
    public static void click(int key) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.key == key) mapping.click();
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL) mapping.clickCount = 0;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(InputConstants.name(key));
    }

    public record Category(String id) {
        public static final Category MISC = new Category("misc");
    }
}
