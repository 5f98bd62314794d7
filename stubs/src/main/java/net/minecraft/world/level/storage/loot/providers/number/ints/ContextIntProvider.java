// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.Random;

import net.minecraft.world.item.ItemStack;

// An int rolled at trade time; the context is the item the trade gives (EMPTY when there is none).
public interface ContextIntProvider {
    int sample(Random random, ItemStack given);
}
