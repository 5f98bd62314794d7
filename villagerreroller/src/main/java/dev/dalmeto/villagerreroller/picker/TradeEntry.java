package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.odds.TradeOdds;

import java.util.function.BiPredicate;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * One tradeable line for a given profession and level, matched against merchant offers by a
 * predicate.
 */
public final class TradeEntry {
    /** Identity string of the line. */
    public final String id;
    /** What to show for it in the picker. */
    public final ItemStack icon;
    /** Display name. */
    public final String name;
    /** Whether the enchantment is a curse. */
    public final boolean curse;
    /** Emerald price range; for sales both hold the emeralds the villager pays. */
    public final int emeraldMin;
    public final int emeraldMax;
    /**
     * True for book and buy entries, where the player pays. Sales set it false and store the
     * single emerald count in both min and max.
     */
    public final boolean paysEmeralds;
    /** The odds of this line being offered. */
    public final TradeOdds.Roll roll;

    /**
     * The Integer argument is the emerald cap. identifies passes Integer.MAX_VALUE to lift it.
     */
    private final BiPredicate<MerchantOffer, Integer> matcher;

    private TradeEntry(String id, ItemStack icon, String name, boolean curse, int min, int max,
            boolean paysEmeralds, TradeOdds.Roll roll, BiPredicate<MerchantOffer, Integer> matcher) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.curse = curse;
        this.emeraldMin = min;
        this.emeraldMax = max;
        this.paysEmeralds = paysEmeralds;
        this.roll = roll;
        this.matcher = matcher;
    }

    /**
     * Is this in-stock offer one of mine, at a cost of at most chosenMax emeralds?
     */
    public boolean matches(MerchantOffer o, int chosenMax) {
        // Null and sold-out offers are rejected before the matcher runs.
        if (o == null || o.isOutOfStock())
            return false;
        return identifies(o, chosenMax);
    }

    /** Whether an offer is this line, regardless of stock or price. */
    public boolean identifies(MerchantOffer offer) {
        // With the cap at Integer.MAX_VALUE, any positive emerald count passes the price check.
        return offer != null && identifies(offer, Integer.MAX_VALUE);
    }

    private boolean identifies(MerchantOffer o, int chosenMax) {
        return matcher.test(o, chosenMax);
    }

    /**
     * Price text for the picker: for sales an arrow and the emeralds received, otherwise the cost
     * or cost range.
     */
    public String priceLabel() {
        if (!paysEmeralds)
            return "\u2192 " + emeraldMin;
        // For example, 5 and 19 give "5–19", while 7 and 7 give "7".
        return emeraldMin == emeraldMax ? Integer.toString(emeraldMin) : emeraldMin + "\u2013" + emeraldMax;
    }

    /**
     * An enchanted book with the given enchantment at exactly the given level, sold for emeralds.
     */
    public static TradeEntry book(Holder<Enchantment> ench, int level, ItemStack icon, String name,
            boolean curse, int min, int max, TradeOdds.Roll roll) {
        // orElseThrow fails for a holder with no registry key. The id looks like
        // "enchant:<key>:3".
        var key = ench.unwrapKey().orElseThrow().identifier();
        var id = "enchant:" + key + ":" + level;
        return new TradeEntry(id, icon, name, curse, min, max, true, roll, (o, m) -> {
            var cost = o.getCostA();
            // Only the first cost is checked; its count must be 1 to m inclusive.
            if (!cost.is(Items.EMERALD) || cost.getCount() <= 0 || cost.getCount() > m)
                return false;
            var result = o.getResult();
            if (!result.is(Items.ENCHANTED_BOOK))
                return false;
            var stored = result.get(DataComponents.STORED_ENCHANTMENTS);
            // The level must match exactly, so a higher-level book of the same enchantment is not
            // this entry.
            return stored != null && stored.getLevel(ench) == level;
        });
    }

    /** A purchase paid in emeralds. */
    public static TradeEntry buy(String id, ItemStack icon, String name, int min, int max,
            BiPredicate<MerchantOffer, Integer> matcher) {
        return buy(id, icon, name, min, max, matcher, TradeOdds.Roll.fixed(id));
    }

    public static TradeEntry buy(String id, ItemStack icon, String name, int min, int max,
            BiPredicate<MerchantOffer, Integer> matcher, TradeOdds.Roll roll) {
        return new TradeEntry(id, icon, name, false, min, max, true, roll, matcher);
    }

    /** A sale: the villager pays you emeralds. */
    public static TradeEntry sell(String id, ItemStack icon, String name, int emeralds, BiPredicate<MerchantOffer, Integer> matcher) {
        return sell(id, icon, name, emeralds, matcher, TradeOdds.Roll.sell(id));
    }

    public static TradeEntry sell(String id, ItemStack icon, String name, int emeralds,
            BiPredicate<MerchantOffer, Integer> matcher, TradeOdds.Roll roll) {
        return new TradeEntry(id, icon, name, false, emeralds, emeralds, false, roll, matcher);
    }

    // Matching primitives, so entry files read as their own recipe.

    public static boolean emeraldCostAtMost(MerchantOffer offer, int chosenMax) {
        var a = offer.getCostA();
        // The same rule the book matcher applies: the count must be 1 to chosenMax inclusive.
        return a.is(Items.EMERALD) && a.getCount() > 0 && a.getCount() <= chosenMax;
    }

    public static boolean sameItem(ItemStack stack, Item item) {
        // A null or empty stack never matches, whatever the item.
        return stack != null && !stack.isEmpty() && stack.is(item);
    }

    public static String itemId(Item item) {
        var key = BuiltInRegistries.ITEM.getKey(item);
        // A missing key falls back to "minecraft:air" rather than null.
        return key == null ? "minecraft:air" : key.toString();
    }

    public static String stackKey(ItemStack stack) {
        // Built from the component map alone, so stack count does not affect the key.
        return String.valueOf(stack.getComponents());
    }

    public static boolean stewHas(ItemStack stack, Holder<MobEffect> effect) {
        var effects = stack.get(DataComponents.SUSPICIOUS_STEW_EFFECTS);
        if (effects == null)
            return false;
        for (var e : effects.effects()) {
            // Holder equality only; amplifier and duration are ignored.
            if (e.effect().equals(effect))
                return true;
        }
        return false;
    }

    public static boolean potionMatches(ItemStack stack, ItemStack expected) {
        var want = expected.get(DataComponents.POTION_CONTENTS);
        var got = stack.get(DataComponents.POTION_CONTENTS);
        // Both absent counts as a match; exactly one absent does not.
        if (want == null || got == null)
            return want == null && got == null;
        return want.equals(got);
    }

    /**
     * The stack's item name component equals the translated text of the given key. Compares the
     * resolved strings, so it follows the game's own localization.
     */
    public static boolean named(ItemStack stack, String translationKey) {
        var itemName = stack.get(DataComponents.ITEM_NAME);
        // Only ITEM_NAME is read, and the strings are compared in the current language, so the
        // result follows the active locale.
        return itemName != null && itemName.getString().equals(Component.translatable(translationKey).getString());
    }

}
