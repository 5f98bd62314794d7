// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.entity.npc.villager;

import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.TradeSet;

// heldJobSite: the job sites a villager of this profession keeps; acquirableJobSite: the ones
// that give it this profession. trades: trade set per villager level (1..5).
public record VillagerProfession(Predicate<Holder<PoiType>> heldJobSite,
        Predicate<Holder<PoiType>> acquirableJobSite, Map<Integer, ResourceKey<TradeSet>> trades) {
    public static final ResourceKey<VillagerProfession> NONE = key("none");
    public static final ResourceKey<VillagerProfession> NITWIT = key("nitwit");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = key("librarian");
    public static final ResourceKey<VillagerProfession> FARMER = key("farmer");

    private static ResourceKey<VillagerProfession> key(String path) {
        return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(path));
    }

    // Null when this profession has no trades at that level.
    public ResourceKey<TradeSet> getTrades(int level) {
        return trades.get(level);
    }

    // Fresh offers for one level (empty when there is no trade set for it).
    public MerchantOffers rollOffers(int level, Random random) {
        ResourceKey<TradeSet> set = getTrades(level);
        return set == null ? new MerchantOffers()
                : BuiltInRegistries.TRADE_SET.get(set).map(holder -> holder.value().roll(random)).orElseGet(MerchantOffers::new);
    }
}
