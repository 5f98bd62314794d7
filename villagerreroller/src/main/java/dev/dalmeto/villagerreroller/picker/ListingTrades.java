/*
 * Builds the list of trades a villager of a given profession, type and level could offer, by
 * reading the vanilla trade tables and turning each listing kind into buy, sell, enchanted gear,
 * book or stew entries. list picks the table and level, then hands each listing to expand with a
 * group tag, and expand adds entries to one shared output list. expand dispatches on the listing's
 * runtime class, and expandBooks adds one entry per enchantment and level. Each entry carries an
 * id, icon, name, price range, a matcher over an offer and a price limit, and a TradeOdds roll
 * keyed by its group.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.odds.TradeOdds;
import dev.dalmeto.villagerreroller.odds.VanillaRoll;
import dev.dalmeto.villagerreroller.price.VanillaBookPrices;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerTrades;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;

/**
 * Enumerates a villager's vanilla trade listings for a given level and turns each
 * {@code ItemListing} subclass into {@link TradeEntry} values with their possible price range.
 */
public final class ListingTrades {
    private ListingTrades() {}

    /**
     * Returns an empty list when the level or villager is null, when the profession has no key or
     * is NONE or NITWIT, and when no table or no listings exist for the clamped level.
     */
    public static List<TradeEntry> list(final Level level, final Villager villager, final int villagerLevel) {
        if (level == null || villager == null) return List.of();
        // Clamps the requested level to 1..5, so 0 becomes 1 and 7 becomes 5.
        final int lvl = Math.max(1, Math.min(5, villagerLevel));
        final boolean tradeRebalance = level.enabledFeatures().contains(FeatureFlags.TRADE_REBALANCE);

        Int2ObjectMap<VillagerTrades.ItemListing[]> table = null;
        final ResourceKey<VillagerProfession> professionKey = villager.getVillagerData().profession().unwrapKey().orElse(null);
        if (professionKey == null || professionKey.equals(VillagerProfession.NONE) || professionKey.equals(VillagerProfession.NITWIT)) {
            return List.of();
        }
        // With the trade-rebalance feature enabled, the experimental table is tried first; if it
        // has no entry for this profession, the check below falls back to the regular table.
        if (tradeRebalance) {
            table = VillagerTrades.EXPERIMENTAL_TRADES.get(professionKey);
        }
        if (table == null) {
            table = VillagerTrades.TRADES.get(professionKey);
        }
        // The villager type key is kept as a plain Object because it is only used as a map key for
        // type-specific listings; when it is null, those listings add nothing.
        final Object type = villager.getVillagerData().type().unwrapKey().orElse(null);

        if (table == null) return List.of();
        final VillagerTrades.ItemListing[] listings = table.get(lvl);
        if (listings == null || listings.length == 0) return List.of();

        // Throws if the level's registries have no enchantment registry.
        final var enchLookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        final List<TradeEntry> out = new ArrayList<>();
        for (int i = 0; i < listings.length; i++) {
            // The group tag is the listing's index, so the fourth listing gives "listing-3". All
            // entries expanded from one listing, including nested type-specific ones, share that
            // tag and therefore one roll.
            expand(listings[i], type, enchLookup, out, "listing-" + i);
        }
        // Non-book entries first, then enchanted books; each part sorted by name.
        out.sort(Comparator.comparing((TradeEntry e) -> e.id.startsWith("enchant:")).thenComparing(e -> e.name));
        // Returns an unmodifiable copy, so callers cannot change the sorted result.
        return List.copyOf(out);
    }

    // ── listing expansion ─────────────────

    private static void expand(
        final VillagerTrades.ItemListing listing,
        final Object type,
        final net.minecraft.core.HolderLookup.RegistryLookup<Enchantment> enchLookup,
        final List<TradeEntry> out,
        final String group) {
        // Listings are skipped by class simple name, so any class named FailureItemListing
        // contributes nothing.
        if (listing == null || listing.getClass().getSimpleName().equals("FailureItemListing")) return;
        // A type-specific listing is resolved to its inner listing for the villager's type and
        // expanded under the same group. When the map has no entry for the type, the recursive
        // call receives null and returns at the first check.
        if (listing instanceof VillagerTrades.TypeSpecificTrade tst) {
            if (type == null) return;
            expand(tst.trades().get(type), type, enchLookup, out, group);
            return;
        }
        if (listing instanceof VillagerTrades.EnchantBookForEmeralds ench) { expandBooks(ench, enchLookup, out, group); return; }
        if (listing instanceof VillagerTrades.ItemsForEmeralds ife) {
            // The stack is copied so the entry's icon is a separate object from the listing's own
            // stack.
            addBuy(out, ife.itemStack.copy(), ife.emeraldCost, group); return;
        }
        if (listing instanceof VillagerTrades.EmeraldForItems efi) {
            ItemStack stack = efi.itemStack.itemStack().copy();
            addSell(out, stack, efi.emeraldAmount, group); return;
        }
        if (listing instanceof VillagerTrades.EnchantedItemForEmeralds eife) {
            Item item = eife.itemStack.getItem();
            // Enchanted gear has a price range derived from the base cost rather than a fixed
            // price. The matcher accepts any enchanted result of the same item within the price
            // limit. The id includes the base cost, so two listings of one item with different
            // costs stay separate.
            int min = VanillaBookPrices.enchantedGearMin(eife.baseEmeraldCost);
            int max = VanillaBookPrices.enchantedGearMax(eife.baseEmeraldCost);
            ItemStack icon = eife.itemStack.copy();
            String id = "gear:" + TradeEntry.itemId(item) + ":" + eife.baseEmeraldCost;
            out.add(TradeEntry.buy(id, icon, "Enchanted " + icon.getHoverName().getString(), min, max,
                (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && o.getResult().is(item) && o.getResult().isEnchanted(),
                TradeOdds.Roll.gear(group, eife.baseEmeraldCost)));
            return;
        }
        if (listing instanceof VillagerTrades.ItemsAndEmeraldsToItems iaeti) {
            ItemStack result = iaeti.toItem.copy();
            int cost = iaeti.emeraldCost;
            Item sell = iaeti.fromItem.item().value();
            // The id combines result item, cost and input item. The matcher below checks only the
            // result item and count, not the input.
            String id = "convert:" + TradeEntry.itemId(result.getItem()) + ":" + cost + ":" + TradeEntry.itemId(sell);
            out.add(TradeEntry.buy(id, result, result.getHoverName().getString(), cost, cost,
                (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && o.getResult().is(result.getItem()) && o.getResult().getCount() == result.getCount(),
                TradeOdds.Roll.fixed(group)));
            return;
        }
        if (listing instanceof VillagerTrades.DyedArmorForEmeralds dafe) {
            // The icon is a plain stack of the armor item, and the matcher checks only the item,
            // so any dye colour matches.
            Item item = dafe.item;
            int cost = dafe.value;
            ItemStack icon = new ItemStack(item);
            String id = "dye:" + TradeEntry.itemId(item) + ":" + cost;
            out.add(TradeEntry.buy(id, icon, icon.getHoverName().getString(), cost, cost,
                (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && o.getResult().is(item), TradeOdds.Roll.fixed(group)));
            return;
        }
        if (listing instanceof VillagerTrades.TippedArrowForItemsAndEmeralds taife) {
            // Neither the id nor the matcher mentions a potion, so all arrow variants of this
            // listing fall into one entry, matched by item and count.
            ItemStack icon = new ItemStack(taife.toItem.getItem(), taife.toCount);
            int cost = taife.emeraldCost;
            String id = "arrows:" + cost + ":" + taife.toCount;
            out.add(TradeEntry.buy(id, icon, icon.getHoverName().getString(), cost, cost,
                (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && o.getResult().is(taife.toItem.getItem()) && o.getResult().getCount() == taife.toCount,
                TradeOdds.Roll.fixed(group)));
            return;
        }
        if (listing instanceof VillagerTrades.TreasureMapForEmeralds tmfe) {
            int cost = tmfe.emeraldCost;
            ItemStack icon = new ItemStack(Items.FILLED_MAP);
            // The map icon is named from the listing's translatable display name, and the matcher
            // identifies the offer by that same name through TradeEntry.named.
            icon.set(DataComponents.ITEM_NAME, Component.translatable(tmfe.displayName));
            String id = "map:" + tmfe.displayName + ":" + cost;
            out.add(TradeEntry.buy(id, icon, icon.getHoverName().getString(), cost, cost,
                (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && TradeEntry.named(o.getResult(), tmfe.displayName),
                TradeOdds.Roll.fixed(group)));
            return;
        }
        if (listing instanceof VillagerTrades.SuspiciousStewForEmerald ssfe) {
            // One entry is added per effect in the listing, each priced at exactly one emerald and
            // matched by whether the stew holds that effect. Every icon carries the listing's full
            // effect set, and all of them share one together-roll.
            for (var stewEffect : ssfe.effects.effects()) {
                var effect = stewEffect.effect();
                ItemStack icon = new ItemStack(Items.SUSPICIOUS_STEW);
                icon.set(DataComponents.SUSPICIOUS_STEW_EFFECTS, ssfe.effects);
                String effectId = effect.unwrapKey().map(k -> k.identifier().toString()).orElse("unknown");
                String name = icon.getHoverName().getString() + " (" + effect.value().getDisplayName().getString() + ")";
                String id = "stew:" + effectId;
                out.add(TradeEntry.buy(id, icon, name, 1, 1,
                    (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && o.getResult().is(Items.SUSPICIOUS_STEW) && TradeEntry.stewHas(o.getResult(), effect),
                    TradeOdds.Roll.together(group)));
            }
            return;
        }
        if (listing instanceof VillagerTrades.EmeraldsForVillagerTypeItem evt) {
            if (type == null) return;
            // Adds nothing when the villager's type has no item in this listing's map.
            Item sell = evt.trades.get(type);
            if (sell == null) return;
            ItemStack icon = new ItemStack(sell, evt.cost);
            // The cast holds because type came from unwrapKey on the villager type holder.
            String typeName = ((ResourceKey<?>) type).identifier().toString();
            String id = "typed:" + typeName + ":" + TradeEntry.itemId(sell);
            // The payout is fixed at one emerald. The matcher checks the emerald count and the
            // first cost item, but not how many items are asked for.
            out.add(TradeEntry.sell(id, icon, icon.getHoverName().getString(), 1,
                (o, m) -> o.getResult().is(Items.EMERALD) && o.getResult().getCount() == 1 && o.getCostA().is(sell),
                TradeOdds.Roll.sell(group)));
            return;
        }
        // Any other listing type is ignored.
    }

    private static void addBuy(final List<TradeEntry> out, final ItemStack stack, final int cost, final String group) {
        // For example, 12 of an item for 3 emeralds gives "buy:" plus the item id plus ":12:3".
        // The matcher requires the same item and count and a price within the limit.
        String id = "buy:" + TradeEntry.itemId(stack.getItem()) + ":" + stack.getCount() + ":" + cost;
        out.add(TradeEntry.buy(id, stack, stack.getHoverName().getString(), cost, cost,
            (o, m) -> TradeEntry.emeraldCostAtMost(o, m) && o.getResult().is(stack.getItem()) && o.getResult().getCount() == stack.getCount(),
            TradeOdds.Roll.fixed(group)));
    }

    private static void addSell(final List<TradeEntry> out, final ItemStack stack, final int payout, final String group) {
        // The matcher requires an emerald result whose count equals the payout exactly and whose
        // first cost is the listed item.
        String id = "sell:" + TradeEntry.itemId(stack.getItem()) + ":" + stack.getCount() + ":" + payout;
        out.add(TradeEntry.sell(id, stack, stack.getHoverName().getString(), payout,
            (o, m) -> o.getResult().is(Items.EMERALD) && o.getResult().getCount() == payout && o.getCostA().is(stack.getItem()),
            TradeOdds.Roll.sell(group)));
    }

    /**
     * Looks up the effect's id in the built-in mob effect registry.
     */
    private static Identifier mobEffectId(final MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.getKey(effect);
    }

    /** Enumerate an {@code enchantBook} listing's possible enchantments and level range. */
    private static void expandBooks(
        final VillagerTrades.EnchantBookForEmeralds trade,
        final net.minecraft.core.HolderLookup.RegistryLookup<Enchantment> enchLookup,
        final List<TradeEntry> out,
        final String group) {
        // Throws if the enchantment tag named by the listing is not present in the lookup.
        var options = enchLookup.getOrThrow(trade.tradeableEnchantments);
        for (var entry : options) {
            Enchantment ench = entry.value();
            // The level range is the overlap of the enchantment's own range and the listing's
            // range. An enchantment with levels 1..3 in a listing allowing 1..5 yields levels
            // 1..3. An empty overlap skips the enchantment.
            int low = Math.max(ench.getMinLevel(), trade.minLevel);
            int high = Math.min(ench.getMaxLevel(), trade.maxLevel);
            if (low > high) continue;
            // Enchantments in the double-trade-price tag are flagged as treasure, and that flag
            // feeds both the price range and the roll.
            boolean treasure = entry.is(EnchantmentTags.DOUBLE_TRADE_PRICE);
            boolean curse = entry.is(EnchantmentTags.CURSE);
            for (int level = low; level <= high; level++) {
                ItemStack icon = EnchantmentHelper.createBook(new EnchantmentInstance(entry, level));
                String name = ench.description().getString();
                // The level text is left off only for level 1 of an enchantment whose maximum
                // level is 1. Every other level gets the translated level suffix.
                if (level != 1 || ench.getMaxLevel() != 1) {
                    name += " " + Component.translatable("enchantment.level." + level).getString();
                }
                String enchantmentId = entry.unwrapKey().map(k -> k.identifier().toString()).orElse("unknown");
                // Each enchantment gets the same uniform roll weight, and the price range comes
                // from the level and the treasure flag.
                out.add(TradeEntry.book(entry, level, icon, name, curse,
                    VanillaBookPrices.min(level, treasure), VanillaBookPrices.max(level, treasure),
                    TradeOdds.Roll.book(group, enchantmentId, VanillaRoll.UNIFORM_ENCHANTMENT_WEIGHT, level, treasure)));
            }
        }
    }
}
