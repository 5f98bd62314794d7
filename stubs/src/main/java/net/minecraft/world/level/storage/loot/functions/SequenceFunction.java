// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

// Applies its functions in order.
public class SequenceFunction implements LootItemFunction {
    public final List<Holder<LootItemFunction>> functions;

    public SequenceFunction(List<Holder<LootItemFunction>> functions) {
        this.functions = functions;
    }

    @Override
    public ItemStack apply(ItemStack stack, Random random) {
        for (Holder<LootItemFunction> function : functions) {
            stack = function.value().apply(stack, random);
        }
        return stack;
    }
}
