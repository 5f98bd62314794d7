// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

// A uniform int in [min, max], both ends included.
public record UniformGenerator(Holder<ContextIntProvider> min, Holder<ContextIntProvider> max) implements ContextIntProvider {
    public static UniformGenerator between(int min, int max) {
        return new UniformGenerator(Holder.direct(new ConstantValue(min)), Holder.direct(new ConstantValue(max)));
    }

    @Override
    public int sample(Random random, ItemStack given) {
        int low = min.value().sample(random, given);
        int high = max.value().sample(random, given);
        return high <= low ? low : low + random.nextInt(high - low + 1);
    }
}
