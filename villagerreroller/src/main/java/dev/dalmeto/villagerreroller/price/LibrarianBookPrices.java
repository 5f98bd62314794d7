/*
 * Loads a bundled JSON table of per-level emerald price ranges for librarian enchanted books and a
 * list of book enchantments. The table has a normal and a treasure column, and enchantments whose
 * optional game-version predicate fails are dropped. get() builds one shared instance through
 * load(), which opens the resource and hands it to parse(); the resulting maps are wrapped
 * read-only. validate() runs validateLevel() before priceRange(), so a price row is only read once
 * the id is known and the level is inside 1..maxLevel.
 */
package dev.dalmeto.villagerreroller.price;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

public final class LibrarianBookPrices {
    public static final String RESOURCE = "/assets/villager_reroller/librarian_book_prices.json";

    private static LibrarianBookPrices instance;

    /**
     * The first call reads the running game version from the loader's "minecraft" container
     * (orElseThrow if absent) and tests each entry's predicate against it; later calls return the
     * cached table. A malformed predicate throws IllegalArgumentException out of parse, instance
     * stays null, and the next call tries again.
     */
    public static LibrarianBookPrices get() {
        if (instance == null) {
            Version version = FabricLoader.getInstance().getModContainer("minecraft").orElseThrow().getMetadata().getVersion();
            instance = load(predicate -> {
                try {
                    return VersionPredicate.parse(predicate).test(version);
                } catch (VersionParsingException e) {
                    throw new IllegalArgumentException("Bad enchantment version predicate " + predicate, e);
                }
            });
        }
        return instance;
    }

    /**
     * Both bounds are inclusive: for (5, 19), contains(5) and contains(19) are true and
     * contains(20) is false.
     */
    public record PriceRange(int min, int max) {
        public boolean contains(int price) {
            return price >= min && price <= max;
        }
    }

    /**
     * minecraft holds the entry's raw version predicate, or null when the entry has none.
     */
    public record BookEnchantment(String id, int maxLevel, boolean treasure, String minecraft) {
    }

    public enum ProblemKind {
        UNKNOWN_ENCHANTMENT,
        LEVEL_TOO_LOW,
        LEVEL_TOO_HIGH,
        PRICE_BELOW_WIKI_MIN,
        PRICE_ABOVE_WIKI_MAX
    }

    /**
     * limit is the bound that was crossed: 1 for LEVEL_TOO_LOW, maxLevel for LEVEL_TOO_HIGH, the
     * range min or max for the price kinds, and 0 for UNKNOWN_ENCHANTMENT.
     */
    public record Problem(ProblemKind kind, int limit) {
    }

    /**
     * Keyed by book level; parse builds it as a TreeMap, so iteration runs in ascending level
     * order.
     */
    private final Map<Integer, PriceRange> normalPrices;
    private final Map<Integer, PriceRange> treasurePrices;
    /**
     * Keyed by id in table order; a repeated id replaces the earlier value but keeps the first
     * position.
     */
    private final Map<String, BookEnchantment> enchantments;

    private LibrarianBookPrices(
            Map<Integer, PriceRange> normalPrices,
            Map<Integer, PriceRange> treasurePrices,
            Map<String, BookEnchantment> enchantments) {
        // These are read-only views; parse builds fresh maps per call and keeps no other reference
        // to them.
        this.normalPrices = Collections.unmodifiableMap(normalPrices);
        this.treasurePrices = Collections.unmodifiableMap(treasurePrices);
        this.enchantments = Collections.unmodifiableMap(enchantments);
    }

    // Version gate: an optional operator (>=, >, <=, <, none = equal) against
    // a dotted number.
    static boolean versionMatches(String version, String predicate) {
        // Two-character operators are tested before one-character ones, so ">=1.20" is not read as
        // ">" with bound "=1.20". Example: "<= 1.21" gives operator "<=" and bound "1.21", and
        // version "1.20.6" compares negative, so it matches. With no operator an exact match is
        // needed, and "1.21" equals "1.21.0".
        String operator = "";
        String bound = predicate.trim();
        if (bound.startsWith(">=")) {
            operator = ">=";
            bound = bound.substring(2).trim();
        } else if (bound.startsWith("<=")) {
            operator = "<=";
            bound = bound.substring(2).trim();
        } else if (bound.startsWith(">")) {
            operator = ">";
            bound = bound.substring(1).trim();
        } else if (bound.startsWith("<")) {
            operator = "<";
            bound = bound.substring(1).trim();
        }
        int compared = compareVersions(version, bound);
        return switch (operator) {
            case ">=" -> compared >= 0;
            case ">" -> compared > 0;
            case "<=" -> compared <= 0;
            case "<" -> compared < 0;
            default -> compared == 0;
        };
    }

    /**
     * Compares part by part as numbers, with missing parts counted as 0: "1.9" against "1.10"
     * compares 9 with 10 and returns negative, unlike plain string order.
     */
    private static int compareVersions(String left, String right) {
        String[] a = left.split("\\.");
        String[] b = right.split("\\.");
        int length = Math.max(a.length, b.length);
        for (int i = 0; i < length; i++) {
            int av = i < a.length ? number(a[i]) : 0;
            int bv = i < b.length ? number(b[i]) : 0;
            if (av != bv) {
                return Integer.compare(av, bv);
            }
        }
        return 0;
    }

    /**
     * Only the leading digits count: "5-pre1" gives 5, while "rc1" and "" give 0.
     */
    private static int number(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * try-with-resources closes the stream even if parse throws. A missing resource gives
     * IllegalStateException, which is not an IOException and so passes the catch unchanged; read
     * failures become UncheckedIOException.
     */
    public static LibrarianBookPrices load(Predicate<String> minecraftVersionMatches) {
        try (InputStream in = LibrarianBookPrices.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Missing price table " + RESOURCE);
            }
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8), minecraftVersionMatches);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read price table " + RESOURCE, e);
        }
    }

    /**
     * The root needs "levels" rows with "level" and two-element "normal" and "treasure" arrays,
     * and an "enchantments" array. A repeated level overwrites the earlier row. An entry without
     * "minecraft" is always kept, and "treasure" defaults to false.
     */
    static LibrarianBookPrices parse(Reader reader, Predicate<String> minecraftVersionMatches) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        Map<Integer, PriceRange> normal = new TreeMap<>();
        Map<Integer, PriceRange> treasure = new TreeMap<>();
        for (JsonElement element : root.getAsJsonArray("levels")) {
            JsonObject row = element.getAsJsonObject();
            int level = row.get("level").getAsInt();
            normal.put(level, range(row.getAsJsonArray("normal")));
            treasure.put(level, range(row.getAsJsonArray("treasure")));
        }

        Map<String, BookEnchantment> enchantments = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("enchantments")) {
            JsonObject entry = element.getAsJsonObject();
            String minecraft = entry.has("minecraft") ? entry.get("minecraft").getAsString() : null;
            if (minecraft != null && !minecraftVersionMatches.test(minecraft)) {
                continue;
            }
            BookEnchantment enchantment = new BookEnchantment(
                    entry.get("id").getAsString(),
                    entry.get("maxLevel").getAsInt(),
                    entry.has("treasure") && entry.get("treasure").getAsBoolean(),
                    minecraft);
            // A kept enchantment whose maxLevel has no normal-price row fails the whole load
            // rather than being skipped.
            if (!normal.containsKey(enchantment.maxLevel())) {
                throw new IllegalStateException("No price row for level " + enchantment.maxLevel() + " of " + enchantment.id());
            }
            enchantments.put(enchantment.id(), enchantment);
        }
        return new LibrarianBookPrices(normal, treasure, enchantments);
    }

    /**
     * Element 0 becomes min and element 1 becomes max; any further elements are ignored.
     */
    private static PriceRange range(JsonArray pair) {
        return new PriceRange(pair.get(0).getAsInt(), pair.get(1).getAsInt());
    }

    public Collection<BookEnchantment> enchantments() {
        return enchantments.values();
    }

    public Optional<BookEnchantment> enchantment(String id) {
        return Optional.ofNullable(enchantments.get(id));
    }

    public Map<Integer, PriceRange> normalPrices() {
        return normalPrices;
    }

    public Map<Integer, PriceRange> treasurePrices() {
        return treasurePrices;
    }

    /**
     * Empty for an unknown id, a level outside 1..maxLevel, or a level with no row. Example: a
     * treasure entry with maxLevel 3 at level 2 reads treasurePrices.get(2).
     */
    public Optional<PriceRange> priceRange(String id, int level) {
        return enchantment(id)
                .filter(enchantment -> level >= 1 && level <= enchantment.maxLevel())
                .map(enchantment -> (enchantment.treasure() ? treasurePrices : normalPrices).get(level));
    }

    /**
     * Checks run in this order: unknown id, then below 1, then above maxLevel, so an unknown id
     * with level 0 reports UNKNOWN_ENCHANTMENT.
     */
    public Optional<Problem> validateLevel(String id, int level) {
        BookEnchantment enchantment = enchantments.get(id);
        if (enchantment == null) {
            return Optional.of(new Problem(ProblemKind.UNKNOWN_ENCHANTMENT, 0));
        }
        if (level < 1) {
            return Optional.of(new Problem(ProblemKind.LEVEL_TOO_LOW, 1));
        }
        if (level > enchantment.maxLevel()) {
            return Optional.of(new Problem(ProblemKind.LEVEL_TOO_HIGH, enchantment.maxLevel()));
        }
        return Optional.empty();
    }

    // Full check: the level problems take precedence over price problems.
    public Optional<Problem> validate(String id, int level, int maxPrice) {
        Optional<Problem> levelProblem = validateLevel(id, level);
        if (levelProblem.isPresent()) {
            return levelProblem;
        }
        // validateLevel has already passed, so the id is known and the level is in range;
        // orElseThrow throws only if the chosen price map lacks that level. Example: with range
        // (5, 19), maxPrice 3 gives PRICE_BELOW_WIKI_MIN with limit 5, and maxPrice 25 gives
        // PRICE_ABOVE_WIKI_MAX with limit 19.
        PriceRange range = priceRange(id, level).orElseThrow();
        if (maxPrice < range.min()) {
            return Optional.of(new Problem(ProblemKind.PRICE_BELOW_WIKI_MIN, range.min()));
        }
        if (maxPrice > range.max()) {
            return Optional.of(new Problem(ProblemKind.PRICE_ABOVE_WIKI_MAX, range.max()));
        }
        return Optional.empty();
    }
}
