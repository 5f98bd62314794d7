// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.Random;

import net.minecraft.world.item.ItemStack;

public record ConstantValue(int value) implements ContextIntProvider {
    @Override
    public int sample(Random random, ItemStack given) {
        return value;
    }
}
