package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.config.PickFiles;
import dev.dalmeto.villagerreroller.config.ProfessionPicks;
import dev.dalmeto.villagerreroller.odds.TradeOdds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * Trade-picker state: the panel open flag & filter text, the current
 * profession/catalog, and the selected set (offer id → maxEmeralds). Selection
 * changes are persisted per profession through {@link ProfessionPicks}.
 *
 * <p>Selections key on the catalog entry id, so a choice carries over between
 * rebuilds of the same profession.
 */
public final class TradeSession {

    /** {@code (maxCost)} threshold meaning "match any offer of this id" (fresh default). */
    public static final int ANY_PRICE = Integer.MAX_VALUE;

    private static boolean panelOpen;
    private static String filter = "";
    /** Profession id of the last rebuild; empty when unknown. */
    private static String profession = "";
    private static List<TradeEntry> entries = List.of();
    private static TradeOdds.Pool pool = TradeOdds.Pool.EMPTY;
    /** offer id → chosen maximum emerald cost, in catalog order. */
    private static final Map<String, Integer> chosenMax = new LinkedHashMap<>();
    private static TradeOdds.Estimate cachedEstimate;
    private static List<Object> cachedEstimateKey;

    private TradeSession() {}

    public static boolean panelOpen() { return panelOpen; }

    public static void setPanelOpen(boolean open) { panelOpen = open; }

    public static String filter() { return filter; }

    /**
     * Null is stored as empty so visible() can trim and lowercase it without a null check.
     */
    public static void setFilter(String value) { filter = value == null ? "" : value; }

    /** The catalog for the villager's current profession, in catalog order (stable ids). */
    public static List<TradeEntry> entries() { return entries; }

    public static String profession() { return profession; }

    /**
     * Resets in-memory picker state after a client disconnect or restart.
     * Saved {@link ProfessionPicks} on disk are not touched; the next rebuild reloads them.
     */
    public static void simulateClientRestart() {
        panelOpen = false;
        filter = "";
        profession = "";
        entries = List.of();
        chosenMax.clear();
    }

    /**
     * Rebuild state from the merchant's catalog for its profession, then
     * restore saved selections. Persists the previous profession's selection
     * before switching, and records the open merchant in the villager roster.
     */
    public static void rebuild(Level level, Villager villager, MerchantMenu menu) {
        // rebuildEntries runs first; if it throws, the roster is still updated in finally and then
        // the exception propagates.
        try {
            rebuildEntries(level, villager, menu);
        } finally {
            // Records the villager's offers in the roster even if rebuilding fails.
            if (villager != null && menu != null) {
                VillagerRosterClient.inspectOpenMerchant(Minecraft.getInstance(), villager, menu);
            }
        }
    }

    private static void rebuildEntries(Level level, Villager villager, MerchantMenu menu) {
        // Without an open menu the catalog is built for trader level 1.
        int tradeLevel = menu == null ? 1 : menu.getTraderLevel();
        String nextProfession = villager == null ? "" : McBridge.professionId(villager);
        // Save the old profession's state BEFORE adopting the new one, so the switch
        // is persisted as its own complete payload.
        if (known(profession) && !profession.equals(nextProfession)) {
            // This must run before entries, pool and chosenMax are replaced, because persist()
            // writes whatever profession, catalog and selection are current.
            persist();
        }
        entries = TradeCatalog.list(level, villager, tradeLevel);
        pool = TradePools.from(entries, TradeCatalog.offerCounts(level, villager, tradeLevel),
                TradeCatalog.allowDuplicates(level, villager, tradeLevel));
        // The pool changed, so drop the cached odds.
        cachedEstimate = null;
        // An unknown id such as "unknown" is stored as empty. persist() and the restore below then
        // skip it.
        profession = known(nextProfession) ? nextProfession : "";
        // Cleared without persisting; the old selection was already written above when the
        // profession changed.
        chosenMax.clear();
        if (!known(profession) || entries.isEmpty()) {
            return;
        }
        // Restore this profession's saved picks; non-positive fitted values are dropped.
        Map<String, Integer> saved = ProfessionPicks.load(PickFiles.configFile()).picks(profession);
        // Walking the catalog rather than the saved map ignores saved ids that are gone and keeps
        // chosenMax in catalog order.
        for (TradeEntry entry : entries) {
            Integer max = saved.get(entry.id);
            if (max == null) {
                continue;
            }
            // Re-fit onto the CURRENT entry: the saved bounds may describe a different range.
            int fitted = ProfessionPicks.fitPrice(max, entry.emeraldMin, entry.emeraldMax, entry.paysEmeralds);
            // A fitted value of zero or less means the saved pick no longer applies, so it is left
            // unselected.
            if (fitted > 0) {
                chosenMax.put(entry.id, fitted);
            }
        }
    }

    public static TradeOdds.Pool pool() { return pool; }

    /** Odds for the current selection, or null when nothing is selected or the pool is empty.
     *  The result is cached by selection, pool and ticks per attempt, so repeated calls
     *  do not recompute it. */
    public static TradeOdds.Estimate estimate(int ticksPerAttempt) {
        if (chosenMax.isEmpty() || pool.listings().isEmpty()) {
            return null;
        }
        // The key holds a copy of the selection's contents, so edits through put() change it without
        // explicit invalidation. An unchanged selection, pool and ticks reuse the cached result.
        List<Object> key = List.of(Map.copyOf(chosenMax), pool, ticksPerAttempt);
        if (cachedEstimate == null || !key.equals(cachedEstimateKey)) {
            cachedEstimateKey = key;
            // The copy is immutable, so later edits to chosenMax cannot alter the input of a
            // computed estimate.
            cachedEstimate = TradeOdds.estimate(pool, Map.copyOf(chosenMax), ticksPerAttempt);
        }
        return cachedEstimate;
    }

    /** Clears the selection only, without persisting it. */
    public static void clearSelection() {
        chosenMax.clear();
        cachedEstimate = null;
    }

    /** Entries matching the case-insensitive filter; empty filter matches all. */
    public static List<TradeEntry> visible() {
        // Locale.ROOT keeps case folding independent of the user's locale. For example, "I" always
        // lowercases to "i".
        String needle = filter.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            // Returns the catalog list itself, not a copy.
            return entries;
        }
        List<TradeEntry> out = new ArrayList<>();
        for (TradeEntry entry : entries) {
            if (entry.name.toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(entry);
            }
        }
        return out;
    }

    public static boolean selected(String id) { return chosenMax.containsKey(id); }

    public static int selectionCount() { return chosenMax.size(); }

    /** Chosen maximum for an offer, or 0 when not selected. */
    public static int chosenMax(String id) { return chosenMax.getOrDefault(id, 0); }

    /** Whether the offer matches any price (the non-purchasable default). */
    public static boolean anyPrice(String id) {
        Integer value = chosenMax.get(id);
        // ANY_PRICE is an int, so this unboxes and compares values, not Integer identity.
        return value != null && value == ANY_PRICE;
    }

    /**
     * Immutable snapshot; unlike copySelections(), Map.copyOf does not keep catalog order.
     */
    public static Map<String, Integer> selections() { return Map.copyOf(chosenMax); }

    // Snapshot support: copySelections() takes a snapshot, restoreSelections() puts it back.

    /** Whether any offer is currently selected. */
    public static boolean hasSelection() { return !chosenMax.isEmpty(); }

    /** Copy of the current selection (offer id → chosen max). */
    public static Map<String, Integer> copySelections() { return new LinkedHashMap<>(chosenMax); }

    /**
     * Replaces the whole selection with a saved snapshot. Only ids present in the
     * current catalog are restored, with their saved values unchanged. Nothing is
     * persisted. Returns the restored count.
     */
    public static int restoreSelections(Map<String, Integer> saved) {
        // Cleared first, so a null or empty snapshot leaves nothing selected.
        chosenMax.clear();
        if (saved == null || saved.isEmpty()) {
            return 0;
        }
        for (Map.Entry<String, Integer> entry : saved.entrySet()) {
            // Linear scan per saved id: cost is snapshot size times catalog size.
            for (TradeEntry current : entries) {
                if (current.id.equals(entry.getKey())) {
                    chosenMax.put(entry.getKey(), entry.getValue());
                    break;
                }
            }
        }
        return chosenMax.size();
    }

    /**
     * Adjust an already-selected offer's max-price. No-op for an unselected id.
     */
    public static void setChosenMax(String id, int max) {
        // Not persisted here; the value is written on the next toggle, cycle or select-all.
        if (chosenMax.containsKey(id)) {
            chosenMax.put(id, max);
        }
    }

    /** Comma-separated names of the current selection. */
    public static String describeSelection() {
        StringBuilder text = new StringBuilder();
        // Catalog order, so the readout doesn't jump around as the user clicks.
        for (TradeEntry entry : entries) {
            Integer max = chosenMax.get(entry.id);
            if (max == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(entry.name);
            // Match-any and non-emerald picks show only the name. For example, a pick of 5 reads
            // "Paper ≤5".
            if (entry.paysEmeralds && max != ANY_PRICE) {
                text.append(" \u2264").append(max);
            }
        }
        return text.toString();
    }

    /**
     * Checkbox toggle for multi-target selection. A fresh selection uses the default max:
     * the entry's own minimum for purchases, or match-any for sells.
     * Re-toggling removes the already-selected offer.
     */
    public static void toggle(TradeEntry entry) {
        if (chosenMax.containsKey(entry.id)) {
            chosenMax.remove(entry.id);
        } else {
            chosenMax.put(entry.id, entry.paysEmeralds ? entry.emeraldMin : ANY_PRICE);
        }
        // Every toggle rewrites the profession's whole stored set, not just this id.
        persist();
    }

    /**
     * Steps the max price by {@code delta} within the entry's emerald range; stepping
     * past either end switches to match-any, and from match-any a step enters the range
     * at its minimum (forward) or maximum (backward). Entries that don't cost emeralds
     * or have a fixed price are toggled instead.
     */
    public static void cyclePrice(TradeEntry entry, int delta) {
        // A fixed price has nowhere to step, so a click just selects or deselects.
        if (!entry.paysEmeralds || entry.emeraldMin == entry.emeraldMax) {
            toggle(entry);
            return;
        }
        if (!chosenMax.containsKey(entry.id)) {
            // A backward click on an unselected entry starts at match-any; a forward click starts
            // at the minimum.
            chosenMax.put(entry.id, delta < 0 ? ANY_PRICE : entry.emeraldMin);
            persist();
            return;
        }
        int current = chosenMax.get(entry.id);
        if (current == ANY_PRICE) {
            chosenMax.put(entry.id, delta < 0 ? entry.emeraldMax : entry.emeraldMin);
            persist();
            return;
        }
        // Example with range 5..12: from 12, +1 gives 13, which becomes match-any, and the next +1
        // gives 5. From 5, -1 becomes match-any, and the next -1 gives 12.
        int next = current + delta;
        if (next > entry.emeraldMax) {
            chosenMax.put(entry.id, ANY_PRICE);
        } else if (next < entry.emeraldMin) {
            chosenMax.put(entry.id, ANY_PRICE);
        } else {
            chosenMax.put(entry.id, next);
        }
        persist();
    }

    /**
     * Selects every catalog trade the villager does NOT already offer, at any price,
     * replacing the previous selection.
     */
    public static int selectAllExcept(MerchantOffers existing) {
        // Replaces the selection. With null offers nothing counts as offered, so the whole catalog
        // is selected.
        chosenMax.clear();
        for (TradeEntry entry : entries) {
            if (!offered(entry, existing)) {
                chosenMax.put(entry.id, ANY_PRICE);
            }
        }
        persist();
        return chosenMax.size();
    }

    /**
     * Checks whether ANY offer in {@code offers} matches ANY selection at its stored
     * max-price.
     */
    public static boolean offerMatchesSelection(MerchantOffers offers) {
        if (offers == null || chosenMax.isEmpty()) {
            return false;
        }
        for (MerchantOffer offer : offers) {
            for (TradeEntry entry : entries) {
                Integer max = chosenMax.get(entry.id);
                // Only selections whose id is in the current catalog can match.
                if (max != null && entry.matches(offer, max)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the catalog trade is currently offered (at any price). */
    private static boolean offered(TradeEntry entry, MerchantOffers offers) {
        if (offers == null) {
            return false;
        }
        for (MerchantOffer offer : offers) {
            if (entry.matches(offer, ANY_PRICE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Persist the current profession's full selected set as one replacement
     * against the current catalog. Skipped when the profession is unknown or
     * the catalog is empty.
     */
    private static void persist() {
        if (!known(profession) || entries.isEmpty()) {
            return;
        }
        // The full id set of the current catalog is handed over together with the selection.
        Set<String> catalog = new LinkedHashSet<>();
        for (TradeEntry entry : entries) {
            catalog.add(entry.id);
        }
        // The file is loaded fresh and written back each time; nothing from disk is held between
        // calls.
        ProfessionPicks picks = ProfessionPicks.load(PickFiles.configFile());
        picks.replaceCatalog(profession, catalog, chosenMax);
        picks.save(PickFiles.configFile());
    }

    /** The "unknown"/blank profession sentinel means no real profession is known. */
    private static boolean known(String id) {
        // Blank, null and the literal "unknown" all mean no profession.
        return id != null && !id.isEmpty() && !"unknown".equals(id);
    }

}
