// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Receives what a narrator would say for a widget. */
public interface NarrationElementOutput {
    void add(Component text);
}
