/*
 * Lists the offers a villager's profession can make at one level by going from profession key to
 * trade set key to trade set, using the registries that registries() picks. list() turns each
 * trade into TradeEntry values: trades that pay emeralds, trades that cost emeralds, and
 * enchanted-book trades split into one entry per enchantment level. offerCounts() and
 * allowDuplicates() read the same trade set through tradeSet(). Each trade gets a slot key
 * "trade-N" from its position in the set, and every entry made from that trade carries it into its
 * TradeOdds.Roll.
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
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

/** The offers a villager can have at a given level, enumerated from the trade tables.
 *  Enchanted books are expanded into one pickable entry per (enchantment, level). */
public final class RegistryTrades {

    private RegistryTrades() {}

    /** @return every trade slot reachable at {@code villagerLevel} (clamped to 1-5). */
    public static List<TradeEntry> list(Level level, Villager villager, int villagerLevel) {
        // A missing level or villager gives an empty list instead of an exception.
        if (level == null || villager == null) return List.of();
        ResourceKey<VillagerProfession> professionKey = villager.getVillagerData().profession().unwrapKey().orElse(null);
        // A profession with no registry key, or the none or nitwit profession, is treated as
        // having no offers.
        if (professionKey == null || professionKey.equals(VillagerProfession.NONE) || professionKey.equals(VillagerProfession.NITWIT)) return List.of();
        // Clamps the level into 1..5, so 0 becomes 1 and 7 becomes 5.
        int levelNumber = Math.max(1, Math.min(5, villagerLevel));

        RegistryAccess registries = registries(level);
        // lookupOrThrow throws if the profession registry is absent, while the trade set registry
        // below is looked up optionally.
        HolderLookup.RegistryLookup<VillagerProfession> professions = registries.lookupOrThrow(Registries.VILLAGER_PROFESSION);
        VillagerProfession profession = professions.get(professionKey).map(Holder::value).orElse(null);
        if (profession == null) return List.of();
        // A profession may have no trade set for this level, which ends in an empty list.
        ResourceKey<TradeSet> setKey = profession.getTrades(levelNumber);
        if (setKey == null) return List.of();
        TradeSet tradeSet = registries.lookup(Registries.TRADE_SET).flatMap(sets -> sets.get(setKey)).map(Holder::value).orElse(null);
        if (tradeSet == null) return List.of();

        HolderLookup.RegistryLookup<Enchantment> enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT);
        List<TradeEntry> result = new ArrayList<>();
        // A one-element array serves as a counter that the lambda can change; slots are numbered
        // in trade set order, so entries from the first trade get "trade-0".
        int[] slot = {0};
        tradeSet.getTrades().stream().forEach(tradeHolder ->
                expand(tradeHolder.value(), enchantments, result, "trade-" + slot[0]++));
        // false sorts before true, so entries whose id starts with "enchant:" come last; each
        // group is then ordered by display name.
        result.sort(Comparator.comparing((TradeEntry entry) -> entry.id.startsWith("enchant:"))
                .thenComparing(entry -> entry.name));
        // The returned list is unmodifiable.
        return List.copyOf(result);
    }

    /** The possible numbers of offers drawn per roll, taken from the trade set's
     *  {@code amount} (<tt>{2}</tt> when unknown). A constant yields one value; a
     *  uniform range yields every value it can produce. */
    public static int[] offerCounts(Level level, Villager villager, int villagerLevel) {
        // Falls back to the single default count when no trade set resolves.
        TradeSet tradeSet = tradeSet(level, villager, villagerLevel);
        return tradeSet == null ? new int[]{VanillaRoll.OFFERS_PER_LEVEL} : counts(tradeSet.amount);
    }

    /** Whether a draw may contain the same trade twice (the trade set's
     *  {@code allow_duplicates}); false when no trade set is found. */
    public static boolean allowDuplicates(Level level, Villager villager, int villagerLevel) {
        TradeSet tradeSet = tradeSet(level, villager, villagerLevel);
        return tradeSet != null && tradeSet.allowDuplicates();
    }

    /**
     * Repeats the resolution in list() but returns null instead of an empty list, so the two must
     * be changed together.
     */
    private static TradeSet tradeSet(Level level, Villager villager, int villagerLevel) {
        if (level == null || villager == null) return null;
        ResourceKey<VillagerProfession> professionKey = villager.getVillagerData().profession().unwrapKey().orElse(null);
        if (professionKey == null || professionKey.equals(VillagerProfession.NONE) || professionKey.equals(VillagerProfession.NITWIT)) return null;
        RegistryAccess registries = registries(level);
        VillagerProfession profession = registries.lookupOrThrow(Registries.VILLAGER_PROFESSION).get(professionKey).map(Holder::value).orElse(null);
        if (profession == null) return null;
        ResourceKey<TradeSet> setKey = profession.getTrades(Math.max(1, Math.min(5, villagerLevel)));
        return setKey == null ? null
                : registries.lookup(Registries.TRADE_SET).flatMap(sets -> sets.get(setKey)).map(Holder::value).orElse(null);
    }

    /** A {@link NumberProvider} narrowed to the possible per-roll offer counts. */
    private static int[] counts(NumberProvider what) {
        // Rounds and floors negative values at 0, so a constant of 2.6 gives {3}.
        if (what instanceof ConstantValue constant) return new int[]{Math.max(0, Math.round(constant.value()))};
        if (what instanceof UniformGenerator uniform) {
            // Non-constant bounds count as 2; a max below min is raised to min, so an inverted
            // range collapses to one value.
            int min = Math.max(0, Math.round(asConstant(uniform.min())));
            int max = Math.max(min, Math.round(asConstant(uniform.max())));
            return VanillaRoll.inclusive(min, max);
        }
        // Other provider types fall back to the default count.
        return new int[]{VanillaRoll.OFFERS_PER_LEVEL};
    }

    private static float asConstant(NumberProvider what) {
        // Used only for uniform bounds in counts(), with 2 as the fallback.
        return what instanceof ConstantValue constant ? constant.value() : 2;
    }

    private static void expand(VillagerTrade trade, HolderLookup.RegistryLookup<Enchantment> enchantments, List<TradeEntry> result, String key) {
        if (trade == null) return;
        // A trade whose item modifiers yield any book entries gets no item entry as well.
        if (addBooks(trade, enchantments, result, key)) return;

        // create() builds the given stack so its item and count can be read.
        ItemStack given = trade.gives.create();
        // paid holds the [min, max] count of the wanted item.
        int[] paid = bounds(trade.wants.count());
        // The villager gives emeralds, so the entry is a sell of the wanted item at its lower
        // count (at least 1); the matcher checks the result's emerald count and the first cost's
        // item, but not that cost's count.
        if (given.is(Items.EMERALD)) {
            ItemStack wanted = new ItemStack(trade.wants.item().value(), Math.max(1, paid[0]));
            int bought = Math.max(1, given.getCount());
            String id = "sell:" + TradeEntry.itemId(wanted.getItem()) + ":" + wanted.getCount() + ":" + bought;
            result.add(TradeEntry.sell(id, wanted, wanted.getHoverName().getString(), bought,
                    (offer, roll) -> offer.getResult().is(Items.EMERALD)
                            && offer.getResult().getCount() == bought && offer.getCostA().is(wanted.getItem()), TradeOdds.Roll.sell(key)));
        } else if (trade.wants.item().value() == Items.EMERALD) {
            // The villager wants emeralds, so the entry is a buy; a wanted count of uniform 0..3
            // gives min 1 and max 3. A trade with emeralds on neither side adds nothing.
            int min = Math.max(1, paid[0]);
            int max = Math.max(min, paid[1]);
            String id = "buy:" + TradeEntry.itemId(given.getItem()) + ":" + given.getCount() + ":" + min + ":" + max;
            result.add(TradeEntry.buy(id, given, given.getHoverName().getString(), min, max,
                    (offer, roll) -> TradeEntry.emeraldCostAtMost(offer, roll)
                            && offer.getResult().is(given.getItem()) && offer.getResult().getCount() == given.getCount(), TradeOdds.Roll.fixed(key)));
        }
    }

    // ---------------------------------------------------------------- enchanted books

    private static boolean addBooks(VillagerTrade trade, HolderLookup.RegistryLookup<Enchantment> enchantments, List<TradeEntry> result, String key) {
        // Reports whether walking the modifiers added entries; an enchant modifier over an empty
        // set adds none, so the trade falls through to item handling.
        int before = result.size();
        for (LootItemFunction function : trade.givenItemModifiers) walk(function, enchantments, result, key);
        return result.size() != before;
    }

    private static void walk(LootItemFunction function, HolderLookup.RegistryLookup<Enchantment> enchantments, List<TradeEntry> result, String key) {
        // With no explicit options, the tradeable enchantment tag is used, and getOrThrow throws
        // if that tag is missing.
        if (function instanceof EnchantRandomlyFunction random) {
            HolderSet<Enchantment> set = random.options.orElseGet(() -> enchantments.getOrThrow(EnchantmentTags.TRADEABLE));
            set.stream().forEach(holder -> addBook(holder, result, key));
            return;
        }
        // Sequences are searched recursively; all other function types are ignored.
        if (function instanceof SequenceFunction sequence) {
            for (LootItemFunction inner : sequence.functions) walk(inner, enchantments, result, key);
        }
    }

    /** One entry per level of one enchantment. */
    private static void addBook(Holder<Enchantment> holder, List<TradeEntry> result, String key) {
        Enchantment enchantment = holder.value();
        int min = enchantment.getMinLevel();
        int max = enchantment.getMaxLevel();
        // An enchantment whose min level is above its max adds no entries.
        if (min > max) return;
        // The double-trade-price tag marks the treasure case, which feeds both the price bounds
        // and the roll.
        boolean treasure = holder.is(EnchantmentTags.DOUBLE_TRADE_PRICE);
        boolean curse = holder.is(EnchantmentTags.CURSE);
        for (int level = min; level <= max; level++) {
            ItemStack book = EnchantmentHelper.createBook(new EnchantmentInstance(holder, level));
            String plain = enchantment.description().getString();
            // The level suffix is dropped only for single-level enchantments, so a max-1
            // enchantment reads as its bare name while level 2 of a max-3 one gets the translated
            // level text appended.
            if (!(level == 1 && enchantment.getMaxLevel() == 1))
                plain = plain + " " + Component.translatable("enchantment.level." + level).getString();
            // Uses the registry key as text, or "unknown" for an unkeyed holder.
            String id = holder.unwrapKey().map(owner -> owner.identifier().toString()).orElse("unknown");
            // Every level's entry shares the trade's slot key and the enchantment id, with the
            // same uniform enchantment weight.
            result.add(TradeEntry.book(holder, level, book, plain, curse, VanillaBookPrices.min(level, treasure), VanillaBookPrices.max(level, treasure),
                    TradeOdds.Roll.book(key, id, VanillaRoll.UNIFORM_ENCHANTMENT_WEIGHT, level, treasure)));
        }
    }

    // ---------------------------------------------------------------- plumbing

    /** Prefers the integrated server's registries, then the connection's if it carries
     *  trade sets, then the level's. */
    private static RegistryAccess registries(Level level) {
        // In singleplayer the in-process server's registries are used first.
        IntegratedServer inProcess = Minecraft.getInstance().getSingleplayerServer();
        if (inProcess != null) return inProcess.registryAccess();
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // The connection's registries are used only if they contain trade sets.
        if (connection != null && connection.registryAccess().lookup(Registries.TRADE_SET).isPresent())
            return connection.registryAccess();
        // Otherwise the level's own registries are the last resort.
        return level.registryAccess();
    }

    /**
     * Turns a count provider into [min, max]: a constant c gives [c, c], a uniform range its
     * rounded bounds, and anything else [1, 1].
     */
    private static int[] bounds(NumberProvider what) {
        if (what instanceof ConstantValue constant) {
            int value = Math.max(0, Math.round(constant.value()));
            return new int[]{value, value};
        }
        if (what instanceof UniformGenerator uniform) {
            int min = Math.max(0, Math.round(constant(uniform.min())));
            int max = Math.max(min, Math.round(constant(uniform.max())));
            return new int[]{min, max};
        }
        return new int[]{1, 1};
    }

    private static float constant(NumberProvider what) {
        // Non-constant bounds count as 1 here, unlike asConstant(), which uses 2.
        return what instanceof ConstantValue constant ? constant.value() : 1;
    }
}
