// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.trading;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

// One possible trade of a trade set; getOffer rolls a concrete offer from it.
public class VillagerTrade {
    public final TradeCost wants;
    public final Optional<TradeCost> additionalWants;
    public final ItemStackTemplate gives;
    public final Optional<Holder<LootItemFunction>> givenItemModifier;
    public final int maxUses;
    public final int xp;
    public final float priceMultiplier;

    public VillagerTrade(TradeCost wants, Optional<TradeCost> additionalWants, ItemStackTemplate gives,
            Optional<Holder<LootItemFunction>> givenItemModifier, int maxUses, int xp, float priceMultiplier) {
        this.wants = wants;
        this.additionalWants = additionalWants;
        this.gives = gives;
        this.givenItemModifier = givenItemModifier;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    // The given item runs through the modifier first, so costs can depend on it. Null if nothing is given.
    public MerchantOffer getOffer(Random random) {
        ItemStack base = gives.create();
        ItemStack result = givenItemModifier.map(modifier -> modifier.value().apply(base, random)).orElse(base);
        if (result.isEmpty()) {
            return null;
        }
        ItemStack costB = additionalWants.map(cost -> cost.create(random, result)).orElse(ItemStack.EMPTY);
        return new MerchantOffer(wants.create(random, result), costB, result, 0, maxUses, xp, priceMultiplier);
    }
}
