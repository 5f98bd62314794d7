// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** Draws a widget label centred in the given box. */
@FunctionalInterface
public interface ActiveTextCollector {
    void accept(Component text, int left, int top, int right, int bottom);
}
