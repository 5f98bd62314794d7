// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.trading;

// Something that trades (a villager).
public interface Merchant {
}
