/*
 * Keeps tracked villagers in insertion-ordered lists per world key, reads and writes them as
 * pretty-printed JSON with Gson, and checks profession picks against them. load reads each
 * villager leniently, so absent fields become "" or 0, but a badly shaped top level, world or
 * villager makes the whole roster unreadable. upsert and save then do nothing. upsert matches on
 * uuid and keeps position and first timestamp. evaluateWanted takes a ProfessionPicks snapshot and
 * one world's entry list and reports, for each wanted trade, the best villager and a state.
 * prettyTrade, roman and tierName turn ids and levels into display text.
 */
package dev.dalmeto.villagerreroller.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracked villagers, grouped per world, each with its profession, level, and
 * locked trade offers. Villagers with the same uuid update in place.
 */
public final class VillagerRoster {
    /**
     * Written into every saved file; load does not check it.
     */
    static final int VERSION = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");

    /** One locked offer as seen on a villager, JSON-native. */
    public record LockedOffer(
            String tradeId,
            String displayName,
            String enchantmentId,
            int enchantmentLevel,
            String itemId,
            int itemCount,
            int emeraldCost,
            int effectiveCost,
            boolean paysEmeralds
    ) {}

    /** One tracked villager: stable identity (entity uuid), block position, profession, offers. */
    public record Entry(
            String uuid,
            String dimension,
            int x, int y, int z,
            String customName,
            String profession,
            int level,
            long updatedAt,
            List<LockedOffer> trades
    ) {}

    /** Outcome of a single wanted-trade check across the tracked villagers. */
    public enum WantedState {
        /** A tracked villager of that profession sells it within the want's cap. */
        LOCKED_IN,
        /** Sold, but only at a price above the want's cap. */
        OVER_CAP,
        /** No tracked villager of the profession sells it. */
        MISSING
    }

    /**
     * bestVillagerIndex is the 1-based position in the list given to evaluateWanted; for MISSING
     * both it and bestCost are 0.
     */
    public record WantedCheck(String profession, String tradeId, String displayName, int targetMax,
                              WantedState state, int bestCost, int bestVillagerIndex) {}

    /** world key -> tracked villagers, oldest first. */
    private final Map<String, List<Entry>> worlds = new LinkedHashMap<>();
    /**
     * Set to false only by unreadable(); upsert and save check it.
     */
    private boolean readable = true;

    /**
     * Any failure returns a fresh unreadable roster instead of the partly filled one, so a
     * half-read file is never saved back over itself.
     */
    public static VillagerRoster load(Path path) {
        VillagerRoster roster = new VillagerRoster();
        if (path == null || !Files.isRegularFile(path)) return roster;
        String text;
        try {
            text = Files.readString(path);
        } catch (IOException exception) {
            LOGGER.error("Could not read {}", path, exception);
            return unreadable();
        }
        if (text.isBlank()) return roster;
        try {
            JsonElement root = JsonParser.parseString(text);
            if (!root.isJsonObject()) {
                LOGGER.error("Villager file {} is not a JSON object", path);
                return unreadable();
            }
            JsonElement worlds = root.getAsJsonObject().get("worlds");
            if (worlds == null || worlds.isJsonNull()) return roster;
            if (!worlds.isJsonObject()) {
                LOGGER.error("Villager file {} has no worlds object", path);
                return unreadable();
            }
            for (Map.Entry<String, JsonElement> world : worlds.getAsJsonObject().entrySet()) {
                if (!world.getValue().isJsonArray()) {
                    LOGGER.error("Villager file {} has a bad world {}", path, world.getKey());
                    return unreadable();
                }
                List<Entry> entries = new ArrayList<>();
                for (JsonElement element : world.getValue().getAsJsonArray()) {
                    if (!element.isJsonObject()) {
                        LOGGER.error("Villager file {} has a bad villager in {}", path, world.getKey());
                        return unreadable();
                    }
                    // A field of the wrong type, such as an object where "x" is expected, throws
                    // inside entry() and is caught below.
                    entries.add(entry(element.getAsJsonObject()));
                }
                // Sorting by updatedAt ascending restores oldest-first order. List.sort is stable,
                // so entries with equal timestamps keep their file order.
                entries.sort((left, right) -> Long.compare(left.updatedAt, right.updatedAt));
                roster.worlds.put(world.getKey(), entries);
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Could not read {}", path, exception);
            return unreadable();
        }
        return roster;
    }

    private static VillagerRoster unreadable() {
        VillagerRoster roster = new VillagerRoster();
        roster.readable = false;
        return roster;
    }

    /** Whether the file loaded cleanly; the roster is never saved over unreadable input. */
    public boolean readable() {
        return readable;
    }

    /**
     * Returns an immutable copy; a world with no entries gives an empty list.
     */
    public List<Entry> entries(String worldKey) {
        List<Entry> entries = worlds.get(worldKey);
        return entries == null ? List.of() : List.copyOf(entries);
    }

    public int count(String worldKey) {
        return entries(worldKey).size();
    }

    /** Stable identity is the entity uuid; a refresh replaces in place, order and timestamp kept. */
    public void upsert(String worldKey, Entry entry) {
        // Ignores the call when unreadable, or when the world key or uuid is null or empty.
        if (!readable || worldKey == null || worldKey.isEmpty()
                || entry == null || entry.uuid == null || entry.uuid.isEmpty()) return;
        // The list is created only on this path, and the entry is always added below, so no empty
        // world list is left behind.
        List<Entry> entries = worlds.computeIfAbsent(worldKey, ignored -> new ArrayList<>());
        for (int i = 0; i < entries.size(); i++) {
            // A linear scan by uuid means each uuid appears at most once per world as long as
            // entries arrive only through here.
            if (entry.uuid.equals(entries.get(i).uuid)) {
                Entry previous = entries.get(i);
                // The refreshed entry takes the old slot and the old updatedAt, so a villager
                // keeps its first-seen place after the next load sorts by time.
                entries.set(i, new Entry(entry.uuid, entry.dimension, entry.x, entry.y, entry.z,
                        entry.customName, entry.profession, entry.level, previous.updatedAt, entry.trades));
                return;
            }
        }
        // A new uuid is appended with the updatedAt the caller gave.
        entries.add(entry);
    }

    public boolean remove(String worldKey, String uuid) {
        List<Entry> entries = worlds.get(worldKey);
        if (entries == null || uuid == null) return false;
        boolean removed = entries.removeIf(entry -> uuid.equals(entry.uuid));
        // An emptied world is dropped so it is not written out as an empty array.
        if (entries.isEmpty()) worlds.remove(worldKey);
        return removed;
    }

    /**
     * Counts only the uuids that were actually found and removed.
     */
    public int removeAll(String worldKey, Set<String> uuids) {
        if (uuids == null || uuids.isEmpty()) return 0;
        int removed = 0;
        for (String uuid : uuids) if (remove(worldKey, uuid)) removed++;
        return removed;
    }

    public void clearWorld(String worldKey) {
        worlds.remove(worldKey);
    }

    /**
     * Same flow as the picks file: refuses on null path or unreadable input, writes a sibling
     * ".tmp" file, moves it over the target (atomically where possible), and deletes the temp file
     * on failure.
     */
    public boolean save(Path path) {
        if (path == null) return false;
        if (!readable) {
            LOGGER.error("Refusing to overwrite unreadable villager file {}", path);
            return false;
        }
        Path temp = path.resolveSibling(path.getFileName().toString() + ".tmp");
        try {
            Path parent = path.getParent();
            if (parent != null) Files.createDirectories(parent);
            Files.writeString(temp, toJson());
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            LOGGER.error("Could not save {}", path, exception);
            try {
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
                // Nothing more to do.
            }
            return false;
        }
    }

    /**
     * Checks every wanted trade (per profession, in the profession picks)
     * against the tracked villagers of that profession. Villager indexes are
     * 1-based; 0 means no villager sells the trade.
     */
    public static List<WantedCheck> evaluateWanted(ProfessionPicks picks, List<Entry> roster,
                                                   Function<String, String> tradeNameLookup) {
        List<WantedCheck> checks = new ArrayList<>();
        if (picks == null) return checks;
        // A null roster counts as empty, so every want comes out MISSING.
        List<Entry> entries = roster == null ? List.of() : roster;
        for (Map.Entry<String, Map<String, Integer>> profession : picks.snapshot().entrySet()) {
            for (Map.Entry<String, Integer> want : profession.getValue().entrySet()) {
                int cap = want.getValue();
                // Caps of zero or below mean "not wanted" and produce no check.
                if (cap <= 0) continue;
                String display = tradeNameLookup == null ? null : tradeNameLookup.apply(want.getKey());
                // Falls back to a name built from the trade id when the lookup is absent or
                // returns blank text.
                if (display == null || display.isBlank()) display = prettyTrade(want.getKey());
                int best = Integer.MAX_VALUE;
                int bestIndex = 0;
                boolean pays = true;
                for (int villagerIndex = 1; villagerIndex <= entries.size(); villagerIndex++) {
                    Entry entry = entries.get(villagerIndex - 1);
                    // Only villagers whose profession matches the pick's profession are
                    // considered.
                    if (!profession.getKey().equals(entry.profession)) continue;
                    for (LockedOffer offer : entry.trades) {
                        if (!want.getKey().equals(offer.tradeId)) continue;
                        // A positive effectiveCost wins; otherwise the raw emeraldCost is used.
                        int price = offer.effectiveCost > 0 ? offer.effectiveCost : offer.emeraldCost;
                        // Trace: villager 1 sells at 10 emeralds (best 10, index 1); villager 2
                        // sells a non-emerald offer at 20 (best 20, index 2); villager 3 sells at
                        // 12 emeralds, and 12 < 20 takes index 3 again with pays true.
                        if (!offer.paysEmeralds) {
                            // A non-emerald offer always fits the cap; it is taken whatever its price.
                            best = price;
                            bestIndex = villagerIndex;
                            pays = false;
                        } else if (price < best) {
                            best = price;
                            bestIndex = villagerIndex;
                            pays = true;
                        }
                    }
                }
                WantedState state;
                // No matching offer leaves the index at 0; best is reset from Integer.MAX_VALUE to
                // 0 for the report.
                if (bestIndex == 0) {
                    state = WantedState.MISSING;
                    best = 0;
                } else if (pays && cap != Integer.MAX_VALUE && best > cap) {
                    state = WantedState.OVER_CAP;
                } else {
                    state = WantedState.LOCKED_IN;
                }
                checks.add(new WantedCheck(profession.getKey(), want.getKey(), display,
                        cap, state, best, bestIndex));
            }
        }
        return checks;
    }

    /** Readable summary of any trade id: enchantments with their level, others by item path. */
    public static String prettyTrade(String tradeId) {
        // Trace: "enchant:minecraft:sharpness:3" splits into four parts, giving level 3 and path
        // "sharpness", which becomes "Sharpness III". A non-numeric last part gives level 0 and no
        // numeral.
        if (tradeId == null || tradeId.isEmpty()) return "";
        String[] parts = tradeId.split(":");
        if (parts.length >= 4 && "enchant".equals(parts[0])) {
            int level = number(parts[parts.length - 1]);
            String path = parts[parts.length - 2];
            return words(path) + (level > 0 ? " " + roman(level) : "");
        }
        if (parts.length >= 2) {
            // Together with the next line, the path is parts[2] when parts[1] is "minecraft" and a
            // third part exists, otherwise parts[1]. For example, "item:minecraft:name_tag"
            // becomes "Name Tag", and "item:mod:thing" becomes "Mod".
            String path = parts[1].contains("/") ? parts[1] : (parts.length >= 3 && parts[1].equals("minecraft") ? parts[2] : parts[1]);
            if ("minecraft".equals(parts[1]) && parts.length >= 3) path = parts[2];
            return words(path);
        }
        // An id with no colon is turned into words as a whole.
        return words(tradeId);
    }

    /**
     * Index 0 is never returned by roman, which uses only 1 through 10.
     */
    private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    public static String roman(int level) {
        // Levels outside 1..10 fall back to decimal, so 11 gives "11" and 0 gives "0".
        return level > 0 && level < ROMAN.length ? ROMAN[level] : Integer.toString(level);
    }

    public static String tierName(int level) {
        // Any level other than 2 to 5, including 0 and negatives, shows as "Novice".
        return switch (level) {
            case 2 -> "Apprentice";
            case 3 -> "Journeyman";
            case 4 -> "Expert";
            case 5 -> "Master";
            default -> "Novice";
        };
    }

    private static String words(String path) {
        // Hyphens are treated as underscores, and empty pieces from doubled separators are
        // skipped. For example, "curse_of_binding" gives "Curse of Binding" and "fire-aspect"
        // gives "Fire Aspect".
        String[] bits = path.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String bit : bits) {
            if (bit.isEmpty()) continue;
            if (builder.length() > 0) builder.append(' ');
            // Small joining words stay lowercase; everything else is capitalized.
            if ("of".equals(bit) || "the".equals(bit)) builder.append(bit);
            else {
                builder.append(Character.toUpperCase(bit.charAt(0)));
                // The rest of each word is lowercased with Locale.ROOT, so the result does not
                // depend on the JVM's default locale.
                if (bit.length() > 1) builder.append(bit.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.toString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            // Non-numeric text gives 0, which prettyTrade treats as "no level".
            return 0;
        }
    }

    /**
     * Missing or non-array trades give an empty list. Non-object trade elements are skipped here,
     * while a non-object villager fails the whole file. A missing updatedAt becomes 0, which sorts
     * first.
     */
    private static Entry entry(JsonObject object) {
        List<LockedOffer> trades = new ArrayList<>();
        JsonElement tradesElement = object.get("trades");
        if (tradesElement != null && tradesElement.isJsonArray()) {
            for (JsonElement element : tradesElement.getAsJsonArray())
                if (element.isJsonObject()) trades.add(offer(element.getAsJsonObject()));
        }
        return new Entry(
                text(object, "uuid"),
                text(object, "dimension"),
                number(object, "x"), number(object, "y"), number(object, "z"),
                text(object, "customName"),
                text(object, "profession"),
                number(object, "level"),
                object.has("updatedAt") ? object.get("updatedAt").getAsLong() : 0L,
                List.copyOf(trades));
    }

    private static LockedOffer offer(JsonObject object) {
        return new LockedOffer(
                text(object, "tradeId"),
                text(object, "displayName"),
                text(object, "enchantmentId"),
                number(object, "enchantmentLevel"),
                text(object, "itemId"),
                number(object, "itemCount"),
                number(object, "emeraldCost"),
                number(object, "effectiveCost"),
                object.has("paysEmeralds") && object.get("paysEmeralds").getAsBoolean());
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A number is returned as its text. An object value throws, which load turns into an
        // unreadable roster.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static int number(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A non-numeric string throws NumberFormatException, which load also turns into an
        // unreadable roster.
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private String toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);
        JsonObject worldsObject = new JsonObject();
        for (Map.Entry<String, List<Entry>> world : worlds.entrySet()) {
            JsonArray array = new JsonArray();
            for (Entry entry : world.getValue()) array.add(entryJson(entry));
            worldsObject.add(world.getKey(), array);
        }
        root.add("worlds", worldsObject);
        // Gson pretty-prints in world and entry insertion order, and a trailing newline is added
        // to the file.
        return new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n";
    }

    /**
     * Writes exactly the keys that entry() and offer() read, so a save and load keeps every field.
     * A null string is written as JSON null and comes back as "".
     */
    private static JsonObject entryJson(Entry entry) {
        JsonObject object = new JsonObject();
        object.addProperty("uuid", entry.uuid);
        object.addProperty("dimension", entry.dimension);
        object.addProperty("x", entry.x);
        object.addProperty("y", entry.y);
        object.addProperty("z", entry.z);
        object.addProperty("customName", entry.customName);
        object.addProperty("profession", entry.profession);
        object.addProperty("level", entry.level);
        object.addProperty("updatedAt", entry.updatedAt);
        JsonArray trades = new JsonArray();
        for (LockedOffer offer : entry.trades) {
            JsonObject trade = new JsonObject();
            trade.addProperty("tradeId", offer.tradeId);
            trade.addProperty("displayName", offer.displayName);
            trade.addProperty("enchantmentId", offer.enchantmentId);
            trade.addProperty("enchantmentLevel", offer.enchantmentLevel);
            trade.addProperty("itemId", offer.itemId);
            trade.addProperty("itemCount", offer.itemCount);
            trade.addProperty("emeraldCost", offer.emeraldCost);
            trade.addProperty("effectiveCost", offer.effectiveCost);
            trade.addProperty("paysEmeralds", offer.paysEmeralds);
            trades.add(trade);
        }
        object.add("trades", trades);
        return object;
    }
}
