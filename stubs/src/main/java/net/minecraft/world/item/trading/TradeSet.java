// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;

// The trades a profession may offer at one level; amount of them are offered.
public record TradeSet(HolderSet<VillagerTrade> trades, Holder<ContextIntProvider> amount, boolean allowDuplicates) {
    // Picks amount trades at random (each at most once unless duplicates are allowed) and rolls an offer from each.
    public MerchantOffers roll(Random random) {
        List<Holder<VillagerTrade>> pool = new ArrayList<>(trades.stream().toList());
        int wanted = amount.value().sample(random, ItemStack.EMPTY);
        MerchantOffers offers = new MerchantOffers();
        while (offers.size() < wanted && !pool.isEmpty()) {
            int index = random.nextInt(pool.size());
            MerchantOffer offer = pool.get(index).value().getOffer(random);
            if (!allowDuplicates || offer == null) {
                pool.remove(index);
            }
            if (offer != null) {
                offers.add(offer);
            }
        }
        return offers;
    }
}
