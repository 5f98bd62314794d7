/*
 * Holds the three mod key mappings created by register(). Each stays null until register() runs,
 * so tick code null-checks them before use.
 */
package dev.dalmeto.villagerreroller.client;

import net.minecraft.client.KeyMapping;

public final class AutomatorKeys {

    public static KeyMapping TOGGLE;

    public static KeyMapping CONFIG;

    public static KeyMapping CHECKLIST;

    private AutomatorKeys() {
    }

    public static void register() {
        TOGGLE = McBridge.registerToggle();
        CONFIG = McBridge.registerConfig();
        CHECKLIST = McBridge.registerChecklist();
    }

}
