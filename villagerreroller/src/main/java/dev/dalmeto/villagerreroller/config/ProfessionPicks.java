/*
 * Loads a JSON file that maps profession ids to trade ids with positive price caps, and keeps it
 * in insertion-ordered maps that callers read as copies and change one catalog at a time. A
 * missing file, a blank file, or a missing or null "professions" key gives an empty instance that
 * can still be saved. A read error or a badly shaped file gives an empty instance marked not
 * readable, and replaceCatalog and save then do nothing, so the file on disk stays as it was.
 * Saving writes a sibling temp file and then moves it over the target. fitPrice is a static helper
 * that fits a saved cap to a trade.
 */
package dev.dalmeto.villagerreroller.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persisted, per-profession picks of which trades to lock, each with a saved price cap.
 */
public final class ProfessionPicks {
    /**
     * Written into every saved file; load does not check it.
     */
    static final int VERSION = 1;
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");

    // profession id -> (trade id -> saved price cap, always positive)
    private final Map<String, Map<String, Integer>> professions = new LinkedHashMap<>();
    /**
     * Set to false only by unreadable(); replaceCatalog and save both check it before doing
     * anything.
     */
    private boolean readable = true;

    /**
     * Each failure path returns a fresh unreadable instance instead of the partly filled picks, so
     * a half-read file never reaches save.
     */
    public static ProfessionPicks load(Path path) {
        ProfessionPicks picks = new ProfessionPicks();
        if (path == null || !Files.isRegularFile(path)) return picks;
        String text;
        try {
            text = Files.readString(path);
        } catch (IOException exception) {
            LOGGER.error("Could not read {}", path, exception);
            return unreadable();
        }
        if (text.isBlank()) return picks;
        try {
            JsonElement root = JsonParser.parseString(text);
            if (!root.isJsonObject()) {
                LOGGER.error("Picks file {} is not a JSON object", path);
                return unreadable();
            }
            JsonElement professions = root.getAsJsonObject().get("professions");
            // An absent or null professions key is taken as "no picks yet", not as damage.
            if (professions == null || professions.isJsonNull()) return picks;
            if (!professions.isJsonObject()) {
                LOGGER.error("Picks file {} has no professions object", path);
                return unreadable();
            }
            for (Map.Entry<String, JsonElement> profession : professions.getAsJsonObject().entrySet()) {
                if (!profession.getValue().isJsonObject()) {
                    LOGGER.error("Picks file {} has a bad entry for {}", path, profession.getKey());
                    return unreadable();
                }
                Map<String, Integer> picked = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> trade : profession.getValue().getAsJsonObject().entrySet()) {
                    JsonElement cost = trade.getValue();
                    // Only JSON numbers are accepted; a quoted "5" fails the whole file, not just
                    // that trade.
                    if (!cost.isJsonPrimitive() || !cost.getAsJsonPrimitive().isNumber()) {
                        LOGGER.error("Picks file {} has a bad price for {}", path, trade.getKey());
                        return unreadable();
                    }
                    int capped = cost.getAsInt();
                    // Non-positive caps are dropped quietly instead of failing, e.g. {"a": 0, "b":
                    // 8} keeps only b.
                    if (capped > 0) picked.put(trade.getKey(), capped);
                }
                // A profession whose caps were all dropped is not stored, so the map never holds
                // empty inner maps after a load.
                if (!picked.isEmpty()) picks.professions.put(profession.getKey(), picked);
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Could not read {}", path, exception);
            return unreadable();
        }
        return picks;
    }

    private static ProfessionPicks unreadable() {
        ProfessionPicks picks = new ProfessionPicks();
        picks.readable = false;
        return picks;
    }

    /** Whether the file loaded cleanly; picks are never saved over unreadable input. */
    public boolean readable() {
        return readable;
    }

    /**
     * The outer map is a new LinkedHashMap in profession order; each inner map is an immutable
     * Map.copyOf, so callers cannot change this instance through it, and the trade order inside is
     * not guaranteed.
     */
    public Map<String, Map<String, Integer>> snapshot() {
        Map<String, Map<String, Integer>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Integer>> profession : professions.entrySet())
            copy.put(profession.getKey(), Map.copyOf(profession.getValue()));
        return copy;
    }

    /** The saved picks for a profession: trade id -> saved price cap. */
    public Map<String, Integer> picks(String profession) {
        Map<String, Integer> picks = professions.get(profession);
        // An unknown profession and an empty one both give an immutable empty map, never null.
        if (picks == null || picks.isEmpty()) return Map.of();
        return Map.copyOf(picks);
    }

    /**
     * For a known profession: drop every saved pick whose trade id is in the
     * catalog, then store the selected picks that belong to the catalog.
     *
     * @param catalog     the trade ids this update covers
     * @param selections  trade id -> price cap for the currently selected trades;
     *                    non-positive or missing caps are skipped
     */
    public void replaceCatalog(String profession, Set<String> catalog, Map<String, Integer> selections) {
        // Does nothing when the file was unreadable, or when the profession is null, empty or the
        // literal "unknown".
        if (!readable || profession == null || profession.isEmpty() || "unknown".equals(profession)) return;
        // May create an empty map here; the last step removes it again if nothing ends up stored.
        Map<String, Integer> picks = professions.computeIfAbsent(profession, ignored -> new LinkedHashMap<>());
        // Saved picks outside the catalog survive, so one update cannot erase trades from another
        // catalog. With a null catalog nothing is removed or added.
        if (catalog != null) picks.keySet().removeIf(catalog::contains);
        if (selections != null && catalog != null)
            for (Map.Entry<String, Integer> entry : selections.entrySet()) {
                Integer cost = entry.getValue();
                // Trace: saved {a:5, z:9}, catalog {a, b}, selections {b:7, c:3, a:0}; removal
                // leaves {z:9}, b is added, c is outside the catalog and a is not positive, giving
                // {z:9, b:7}.
                if (catalog.contains(entry.getKey()) && cost != null && cost > 0)
                    picks.put(entry.getKey(), cost);
            }
        if (picks.isEmpty()) professions.remove(profession);
    }

    /**
     * Fits a saved price cap to a trade: emerald-paying trades clamp the cap
     * into the given emerald range, anything else takes any price.
     *
     * @return 0 when nothing is saved, Integer.MAX_VALUE for any price, or the
     *         clamped emerald cap
     */
    public static int fitPrice(int saved, int emeraldMin, int emeraldMax, boolean paysEmeralds) {
        // Traces with range 5..64: saved 0 gives 0; saved 40 stays 40; saved 3 rises to 5; saved
        // 70 drops to 64; any positive saved value on a non-emerald trade gives Integer.MAX_VALUE.
        if (saved <= 0) return 0;
        // Integer.MAX_VALUE means "any price", so it is passed through before the clamp rather
        // than cut to emeraldMax.
        if (!paysEmeralds || saved == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (saved < emeraldMin) return emeraldMin;
        if (saved > emeraldMax) return emeraldMax;
        return saved;
    }

    /**
     * Returns false for a null path, an unreadable instance or an I/O failure, and true only after
     * the move succeeds.
     */
    public boolean save(Path path) {
        if (path == null) return false;
        if (!readable) {
            LOGGER.error("Refusing to overwrite unreadable picks file {}", path);
            return false;
        }
        // Writing to a sibling temp file first means a failed write leaves the existing file
        // untouched.
        Path temp = path.resolveSibling(path.getFileName().toString() + ".tmp");
        try {
            Path parent = path.getParent();
            if (parent != null) Files.createDirectories(parent);
            Files.writeString(temp, toJson());
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                // Falls back to a plain replacing move where the file system cannot move
                // atomically.
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            LOGGER.error("Could not save {}", path, exception);
            try {
                // Removes a leftover temp file after a failure; an error here is ignored because
                // the save has already failed.
                Files.deleteIfExists(temp);
            } catch (IOException ignored) {
                // Nothing more to do.
            }
            return false;
        }
    }

    /**
     * Builds the JSON by hand in the same shape load reads, a version number and a professions
     * object, with caps written as plain integers.
     */
    private String toJson() {
        StringBuilder out = new StringBuilder();
        out.append("{\n  \"version\": ").append(VERSION).append(",\n  \"professions\": {");
        boolean firstProfession = true;
        for (Map.Entry<String, Map<String, Integer>> profession : professions.entrySet()) {
            // Empty profession maps are skipped, so they never show up as empty objects.
            if (profession.getValue().isEmpty()) continue;
            if (!firstProfession) out.append(',');
            firstProfession = false;
            out.append("\n    \"").append(escape(profession.getKey())).append("\": {");
            boolean firstTrade = true;
            for (Map.Entry<String, Integer> trade : profession.getValue().entrySet()) {
                if (!firstTrade) out.append(',');
                firstTrade = false;
                out.append("\n      \"").append(escape(trade.getKey())).append("\": ")
                        .append(trade.getValue().intValue());
            }
            if (!firstTrade) out.append('\n');
            out.append("    }");
        }
        if (!firstProfession) out.append('\n');
        out.append("  }\n}\n");
        return out.toString();
    }

    private static String escape(String value) {
        // Backslashes are replaced first, so the backslashes added for quotes and newlines are not
        // doubled again.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
}
