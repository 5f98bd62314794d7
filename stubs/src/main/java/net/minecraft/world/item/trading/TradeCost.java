// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.trading;

import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

// What a trade wants: an item and a count, which may depend on the item given (a book's price).
public record TradeCost(Holder<Item> item, Holder<ContextIntProvider> count) {
    public ItemStack create(Random random, ItemStack given) {
        return new ItemStack(item.value(), Math.max(1, count.value().sample(random, given)));
    }
}
