// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens;

/** Something drawn over the whole game, such as the loading overlay. */
public abstract class Overlay {
}
