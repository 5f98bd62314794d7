// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused) {
    public Identifier get(boolean isEnabled, boolean focused) {
        // Disabled ignores focus, unlike Minecraft.
        return !isEnabled ? disabled : focused ? enabledFocused : enabled;
    }
}
