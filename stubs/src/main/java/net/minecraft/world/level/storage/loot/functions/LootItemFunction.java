// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Random;

import net.minecraft.world.item.ItemStack;

// Changes an item stack (returns the changed stack).
public interface LootItemFunction {
    ItemStack apply(ItemStack stack, Random random);
}
