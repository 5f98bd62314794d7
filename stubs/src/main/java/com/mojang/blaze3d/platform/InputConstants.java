// Stand-in for Minecraft (com.mojang.blaze3d): not the real game.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;

/** GLFW key codes and their names ("K" = 75, "ESCAPE" = 256). */
public final class InputConstants {
    public static final int KEY_SPACE = 32, KEY_ESCAPE = 256, KEY_ENTER = 257, KEY_BACKSPACE = 259;
    private static final Map<String, Integer> NAMED = Map.of("SPACE", KEY_SPACE, "ESCAPE", KEY_ESCAPE,
            "ENTER", KEY_ENTER, "TAB", 258, "BACKSPACE", KEY_BACKSPACE);

    private InputConstants() {}

    /** Key code for a name, or -1 if unknown. Letters and digits are their ASCII codes. */
    public static int byName(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.length() == 1 && upper.charAt(0) > 32 && upper.charAt(0) <= 96) return upper.charAt(0);
        return NAMED.getOrDefault(upper, -1);
    }

    public static String name(int key) {
        if (key > 32 && key <= 96) return String.valueOf((char) key);
        for (Map.Entry<String, Integer> entry : NAMED.entrySet()) {
            if (entry.getValue() == key) return entry.getKey();
        }
        return "key." + key;
    }
}
