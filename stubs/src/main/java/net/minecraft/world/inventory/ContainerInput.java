// Stand-in for Minecraft (net.minecraft): not the real game. Kinds of clicks on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /** Exchange the slot with the hotbar slot named by the button (0-8). */
    SWAP
}
