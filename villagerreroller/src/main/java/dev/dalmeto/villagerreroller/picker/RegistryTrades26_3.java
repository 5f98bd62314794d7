/*
 * Reads the villager's current trade set from the game registries and turns it into picker
 * entries. For each trade in the set, an enchanted book becomes one entry per enchantment level. A
 * trade that gives emeralds becomes a sell entry, and a trade that costs emeralds becomes a buy
 * entry. list(), offerCounts() and allowDuplicates() each resolve the same profession and level to
 * a trade set, using registries from the integrated server when there is one.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.odds.TradeOdds;
import dev.dalmeto.villagerreroller.odds.VanillaRoll;
import dev.dalmeto.villagerreroller.price.VanillaBookPrices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SequenceFunction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.UniformGenerator;

public final class RegistryTrades26_3 {
    private RegistryTrades26_3() {}

    /**
     * Returns an unmodifiable list with non-book entries first and enchanted books last, each
     * group sorted by name. It returns an empty list for a missing level or villager, a villager
     * with no profession or a nitwit, an unknown profession, or a missing trade set.
     */
    public static List<TradeEntry> list(Level level, Villager villager, int villagerLevel) {
        if (level == null || villager == null) {
            return List.of();
        }
        ResourceKey<VillagerProfession> professionKey = villager.getVillagerData().profession().unwrapKey().orElse(null);
        if (professionKey == null || professionKey.equals(VillagerProfession.NONE) || professionKey.equals(VillagerProfession.NITWIT)) {
            return List.of();
        }
        // The level is clamped to 1 through 5, so 0 reads the level-1 set and 7 reads the level-5
        // set.
        int tradeLevel = Math.max(1, Math.min(5, villagerLevel));
        RegistryAccess registries = registries(level);
        HolderLookup.RegistryLookup<VillagerProfession> professions = registries.lookupOrThrow(Registries.VILLAGER_PROFESSION);
        VillagerProfession profession = professions.get(professionKey).map(Holder::value).orElse(null);
        if (profession == null) {
            return List.of();
        }
        ResourceKey<TradeSet> setKey = profession.getTrades(tradeLevel);
        if (setKey == null) {
            return List.of();
        }
        TradeSet set = registries.lookup(Registries.TRADE_SET).flatMap(sets -> sets.get(setKey)).map(Holder::value).orElse(null);
        if (set == null) {
            return List.of();
        }
        HolderLookup.RegistryLookup<Enchantment> enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT);
        List<TradeEntry> entries = new ArrayList<>();
        // The one-element array is a counter that the lambda can update. Trades are numbered
        // trade-0, trade-1 and so on in set order, and each number becomes the group tag for that
        // trade's odds.
        int[] index = {0};
        set.trades().stream().forEach(holder -> expand(holder.value(), enchantments, entries, "trade-" + index[0]++));
        // Sorting on a boolean puts false first, so entries whose id starts with "enchant:" come
        // after all others.
        entries.sort(Comparator
                .comparing((TradeEntry entry) -> entry.id.startsWith("enchant:"))
                .thenComparing(entry -> entry.name));
        return List.copyOf(entries);
    }

    /**
     * Returns the possible numbers of offers a level gives. A missing set falls back to one value,
     * VanillaRoll.OFFERS_PER_LEVEL.
     */
    public static int[] offerCounts(Level level, Villager villager, int villagerLevel) {
        TradeSet set = tradeSet(level, villager, villagerLevel);
        if (set == null) {
            return new int[]{VanillaRoll.OFFERS_PER_LEVEL};
        }
        return counts(set.amount().value());
    }

    public static boolean allowDuplicates(Level level, Villager villager, int villagerLevel) {
        TradeSet set = tradeSet(level, villager, villagerLevel);
        // False when no trade set could be found.
        return set != null && set.allowDuplicates();
    }

    /**
     * Repeats list()'s lookup, including the same clamping and null returns. Changes to one should
     * be made in the other too.
     */
    private static TradeSet tradeSet(Level level, Villager villager, int villagerLevel) {
        if (level == null || villager == null) {
            return null;
        }
        ResourceKey<VillagerProfession> professionKey = villager.getVillagerData().profession().unwrapKey().orElse(null);
        if (professionKey == null || professionKey.equals(VillagerProfession.NONE) || professionKey.equals(VillagerProfession.NITWIT)) {
            return null;
        }
        int tradeLevel = Math.max(1, Math.min(5, villagerLevel));
        RegistryAccess registries = registries(level);
        HolderLookup.RegistryLookup<VillagerProfession> professions = registries.lookupOrThrow(Registries.VILLAGER_PROFESSION);
        VillagerProfession profession = professions.get(professionKey).map(Holder::value).orElse(null);
        if (profession == null) {
            return null;
        }
        ResourceKey<TradeSet> setKey = profession.getTrades(tradeLevel);
        if (setKey == null) {
            return null;
        }
        return registries.lookup(Registries.TRADE_SET).flatMap(sets -> sets.get(setKey)).map(Holder::value).orElse(null);
    }

    private static int[] counts(ContextIntProvider provider) {
        if (provider instanceof ConstantValue constant) {
            return new int[]{Math.max(0, constant.value())};
        }
        if (provider instanceof UniformGenerator uniform) {
            // A non-constant lower bound falls back to 2, and a non-constant upper bound falls
            // back to the lower one. Bounds are kept non-negative with max ≥ min before
            // VanillaRoll.inclusive builds the range.
            int min = uniform.min().value() instanceof ConstantValue constant ? Math.max(0, constant.value()) : 2;
            int max = uniform.max().value() instanceof ConstantValue constant ? Math.max(min, constant.value()) : min;
            return VanillaRoll.inclusive(min, max);
        }
        return new int[]{VanillaRoll.OFFERS_PER_LEVEL};
    }

    private static void expand(VillagerTrade trade, HolderLookup.RegistryLookup<Enchantment> enchantments, List<TradeEntry> entries, String group) {
        if (trade == null) {
            return;
        }
        // A trade that added any book entries is not also listed as an item trade.
        if (addBooks(trade, enchantments, entries, group)) {
            return;
        }
        ItemStack gives = trade.gives.create();
        int[] price = bounds(trade.wants.count().value());
        // A trade that gives emeralds is one where the villager buys the wanted item. Its cost
        // count uses the lower price bound, at least 1. Its matcher ignores chosenMax and needs
        // the same emerald payout and the same first cost item.
        if (gives.is(Items.EMERALD)) {
            ItemStack cost = new ItemStack(trade.wants.item().value(), Math.max(1, price[0]));
            int payout = Math.max(1, gives.getCount());
            String id = "sell:" + TradeEntry.itemId(cost.getItem())
                    + ":" + cost.getCount() + ":" + payout;
            entries.add(TradeEntry.sell(
                    id,
                    cost,
                    cost.getHoverName().getString(),
                    payout,
                    (offer, chosenMax) -> offer.getResult().is(Items.EMERALD)
                            && offer.getResult().getCount() == payout
                            && offer.getCostA().is(cost.getItem()),
                    TradeOdds.Roll.sell(group)));
            return;
        }
        // A trade that costs emeralds gets a price range. For example, a Uniform cost of 5 to 10
        // gives min 5 and max 10 and an id ending ":5:10". The matcher then accepts offers whose
        // emerald cost is at most the chosen maximum. A trade that neither gives nor wants
        // emeralds adds nothing.
        if (trade.wants.item().value() == Items.EMERALD) {
            int min = Math.max(1, price[0]);
            int max = Math.max(min, price[1]);
            String id = "buy:" + TradeEntry.itemId(gives.getItem())
                    + ":" + gives.getCount() + ":" + min + ":" + max;
            entries.add(TradeEntry.buy(
                    id,
                    gives,
                    gives.getHoverName().getString(),
                    min,
                    max,
                    (offer, chosenMax) -> TradeEntry.emeraldCostAtMost(offer, chosenMax)
                            && offer.getResult().is(gives.getItem())
                            && offer.getResult().getCount() == gives.getCount(),
                    TradeOdds.Roll.fixed(group)));
        }
    }

    /**
     * Reports whether walking the trade's item modifier added any entries. It compares list sizes,
     * so a trade without a modifier returns false.
     */
    private static boolean addBooks(VillagerTrade trade, HolderLookup.RegistryLookup<Enchantment> enchantments, List<TradeEntry> entries, String group) {
        int before = entries.size();
        trade.givenItemModifier.ifPresent(holder -> walk(holder.value(), enchantments, entries, group));
        return entries.size() != before;
    }

    private static void walk(LootItemFunction function, HolderLookup.RegistryLookup<Enchantment> enchantments, List<TradeEntry> entries, String group) {
        if (function instanceof EnchantRandomlyFunction random) {
            // Without an explicit option set, the enchantment-tag tradeable set is used.
            HolderSet<Enchantment> options = random.options
                    .orElseGet(() -> enchantments.getOrThrow(EnchantmentTags.TRADEABLE));
            options.stream().forEach(holder -> addBook(holder, entries, group));
            return;
        }
        // Sequences are walked recursively. Any other function type adds nothing.
        if (function instanceof SequenceFunction sequence) {
            sequence.functions.stream().forEach(holder -> walk(holder.value(), enchantments, entries, group));
        }
    }

    private static void addBook(Holder<Enchantment> holder, List<TradeEntry> entries, String group) {
        Enchantment enchantment = holder.value();
        int low = enchantment.getMinLevel();
        int high = enchantment.getMaxLevel();
        // An enchantment whose minimum level is above its maximum gives no entries.
        if (low > high) {
            return;
        }
        // Enchantments with the double-trade-price tag are passed as treasure to both the price
        // bounds and the roll odds.
        boolean treasure = holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE);
        boolean curse = holder.is(EnchantmentTags.CURSE);
        for (int level = low; level <= high; level++) {
            ItemStack icon = EnchantmentHelper.createBook(new EnchantmentInstance(holder, level));
            String name = enchantment.description().getString();
            // A level number is added unless the enchantment only has level 1. For example, a
            // max-1 enchantment shows just its name, while level 3 of a multi-level one gets the
            // translated "enchantment.level.3".
            if (level != 1 || enchantment.getMaxLevel() != 1) {
                name = name + " " + Component.translatable("enchantment.level." + level).getString();
            }
            String enchantmentId = holder.unwrapKey()
                    .map(key -> key.identifier().toString())
                    .orElse("unknown");
            entries.add(TradeEntry.book(
                    holder,
                    level,
                    icon,
                    name,
                    curse,
                    VanillaBookPrices.min(level, treasure),
                    VanillaBookPrices.max(level, treasure),
                    TradeOdds.Roll.book(group, enchantmentId, VanillaRoll.UNIFORM_ENCHANTMENT_WEIGHT, level, treasure)));
        }
    }

    /**
     * Uses the integrated server's registries in singleplayer. Otherwise it uses the connection's
     * registries if they hold trade sets, and otherwise the level's.
     */
    private static RegistryAccess registries(Level level) {
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server != null) {
            return server.registryAccess();
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null && connection.registryAccess().lookup(Registries.TRADE_SET).isPresent()) {
            return connection.registryAccess();
        }
        return level.registryAccess();
    }

    /**
     * Returns {min, max} for a trade's cost count. A constant gives {v, v}. A uniform uses 1 for a
     * non-constant lower bound and the lower bound for a non-constant upper one. Any other
     * provider gives {1, 1}.
     */
    private static int[] bounds(ContextIntProvider provider) {
        if (provider instanceof ConstantValue constant) {
            int value = Math.max(0, constant.value());
            return new int[]{value, value};
        }
        if (provider instanceof UniformGenerator uniform) {
            int min = uniform.min().value() instanceof ConstantValue constant ? Math.max(0, constant.value()) : 1;
            int max = uniform.max().value() instanceof ConstantValue constant ? Math.max(min, constant.value()) : min;
            return new int[]{min, max};
        }
        return new int[]{1, 1};
    }
}
