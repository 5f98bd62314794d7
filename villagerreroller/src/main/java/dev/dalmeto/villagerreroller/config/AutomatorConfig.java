/*
 * Holds the persisted automation settings as one lazily created shared instance, read from and
 * written to a JSON file in the Fabric config directory. The first call to get loads it: an
 * existing file is parsed, an unreadable one gives defaults and leaves the file alone, and a
 * missing one is filled with defaults and written out at once. parse and toJson use the same keys,
 * and parse, the setters and the numeric getters apply the same floors and the volume clamp.
 * applyServerFriendly swaps the three pacing fields between two preset triples.
 */
package dev.dalmeto.villagerreroller.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persisted settings. The server friendly pacing values are selected by a single toggle.
 *
 * <p>Saved to the game's {@code config} folder as plain JSON. Missing fields fall back to the
 * defaults below.
 */
public final class AutomatorConfig {
    /** "Server friendly" off: one cycle per this many ticks. */
    public static final int NORMAL_TICKS = 8;
    /** "Server friendly" on: one cycle per this many ticks. */
    public static final int FRIENDLY_TICKS = 20;
    /**
     * Timeout multiplier presets for the normal and server friendly modes.
     */
    public static final int NORMAL_TIMEOUT = 1;
    public static final int FRIENDLY_TIMEOUT = 2;
    /**
     * Look speed presets in degrees per tick; server friendly turns much slower, 8 against 30.
     */
    public static final float NORMAL_LOOK = 30f;
    public static final float FRIENDLY_LOOK = 8f;

    /** The default durability floor. */
    public static final int DEFAULT_DURABILITY_FLOOR = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until get first runs; load assigns it before saving so that save's call to get does not
     * start another load.
     */
    private static AutomatorConfig instance;

    private boolean enabled = true;
    private int maxAttempts = 500;
    private boolean matchSound = true;
    private int matchVolume = MatchSound.DEFAULT_VOLUME;
    private int durabilityFloor = DEFAULT_DURABILITY_FLOOR;
    private boolean allowBareHand = true;

    /**
     * Only records the toggle; the three pacing fields below hold the values actually used, and
     * the setters can change them apart from it.
     */
    private boolean serverFriendly = false;

    private int ticksBetweenCycles = NORMAL_TICKS;

    private int timeoutMultiplier = NORMAL_TIMEOUT;
    private float lookDegreesPerTick = NORMAL_LOOK;

    public static AutomatorConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Writes the current settings to disk. */
    public static void save() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                // Going through get means a save before any load first loads, which for a missing
                // file writes it once already.
                GSON.toJson(get().toJson(), writer);
            }
        } catch (IOException e) {
            // Failures are only logged; the settings in memory stay as they are.
            LOGGER.error("Could not save {}", path, e);
        }
    }

    /** Parses a config file's JSON, filling any missing field with its default. */
    public static AutomatorConfig parse(Reader reader) {
        JsonElement parsed = JsonParser.parseReader(reader);
        // A root that is not an object, such as an array or a bare number, gives all defaults.
        if (parsed == null || !parsed.isJsonObject()) return new AutomatorConfig();
        JsonObject object = parsed.getAsJsonObject();

        AutomatorConfig config = new AutomatorConfig();
        // A key is applied only when present as a primitive; otherwise its default stays.
        if (bool(object, "enabled") != null) config.enabled = bool(object, "enabled");
        // Floored at 1, so a stored 0 or -5 loads as 1.
        if (integer(object, "maxAttempts") != null) config.maxAttempts = Math.max(1, integer(object, "maxAttempts"));
        if (bool(object, "matchSound") != null) config.matchSound = bool(object, "matchSound");
        // Clamped to 0-100, so 150 loads as 100 and -20 as 0.
        if (integer(object, "matchVolume") != null) config.matchVolume = MatchSound.clampPercent(integer(object, "matchVolume"));
        if (integer(object, "durabilityFloor") != null) config.durabilityFloor = Math.max(0, integer(object, "durabilityFloor"));
        if (bool(object, "allowBareHand") != null) config.allowBareHand = bool(object, "allowBareHand");
        if (bool(object, "serverFriendly") != null) config.serverFriendly = bool(object, "serverFriendly");
        if (integer(object, "ticksBetweenCycles") != null) {
            config.ticksBetweenCycles = Math.max(1, integer(object, "ticksBetweenCycles"));
        }
        if (integer(object, "timeoutMultiplier") != null) {
            config.timeoutMultiplier = Math.max(1, integer(object, "timeoutMultiplier"));
        }
        // Floored at 1, so a stored 0.5 loads as 1.0.
        if (decimal(object, "lookDegreesPerTick") != null) {
            config.lookDegreesPerTick = Math.max(1f, decimal(object, "lookDegreesPerTick"));
        }
        return config;
    }

    /** The file form of these settings; {@link #parse} reads the same shape back. */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        object.addProperty("enabled", enabled);
        object.addProperty("maxAttempts", maxAttempts);
        object.addProperty("matchSound", matchSound);
        // Clamped again on write so the file never holds a volume outside 0-100.
        object.addProperty("matchVolume", MatchSound.clampPercent(matchVolume));
        object.addProperty("durabilityFloor", durabilityFloor);
        object.addProperty("allowBareHand", allowBareHand);
        object.addProperty("serverFriendly", serverFriendly);
        object.addProperty("ticksBetweenCycles", ticksBetweenCycles);
        object.addProperty("timeoutMultiplier", timeoutMultiplier);
        object.addProperty("lookDegreesPerTick", lookDegreesPerTick);
        return object;
    }

    /** Sets the pacing values to their server friendly or normal presets in bulk. */
    public void applyServerFriendly(boolean on) {
        // Each branch writes all three pacing fields, replacing any custom values.
        serverFriendly = on;
        if (on) {
            ticksBetweenCycles = FRIENDLY_TICKS;
            timeoutMultiplier = FRIENDLY_TIMEOUT;
            lookDegreesPerTick = FRIENDLY_LOOK;
        } else {
            ticksBetweenCycles = NORMAL_TICKS;
            timeoutMultiplier = NORMAL_TIMEOUT;
            lookDegreesPerTick = NORMAL_LOOK;
        }
    }

    private static AutomatorConfig load() {
        Path path = path();
        // Only a regular file is read; anything else at this path falls through to the
        // defaults-and-save branch.
        if (Files.isRegularFile(path)) {
            // RuntimeException is caught too because Gson reports malformed JSON with unchecked
            // exceptions.
            try (Reader reader = Files.newBufferedReader(path)) {
                return parse(reader);
            } catch (RuntimeException | IOException e) {
                // The file is left as it is, so a hand edit can be mended; defaults hold meanwhile.
                LOGGER.error("Could not read {}", path, e);
                return new AutomatorConfig();
            }
        }
        AutomatorConfig defaults = new AutomatorConfig();
        // Assigned before save because save calls get, which would otherwise call load again
        // without end.
        instance = defaults;
        save();
        return defaults;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("villager_reroller.json");
    }

    private static Boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A non-boolean primitive is read through its string form, so a string "true" counts as
        // true and any number as false.
        return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : null;
    }

    private static Integer integer(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A primitive that is not a number, such as a quoted string, yields null, so the key keeps
        // its default.
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                ? element.getAsInt() : null;
    }

    private static Float decimal(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()
                ? element.getAsFloat() : null;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int maxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        // Setters apply the same floors as parse, so values set from the screen obey the same
        // ranges as values read from the file.
        this.maxAttempts = Math.max(1, maxAttempts);
    }

    public boolean matchSound() {
        return matchSound;
    }

    public void setMatchSound(boolean matchSound) {
        this.matchSound = matchSound;
    }

    /** The volume in percent, always clamped to 0-100. */
    public int matchVolume() {
        // Clamped on read as well as on write.
        return MatchSound.clampPercent(matchVolume);
    }

    public void setMatchVolume(int matchVolume) {
        this.matchVolume = MatchSound.clampPercent(matchVolume);
    }

    public int durabilityFloor() {
        return durabilityFloor;
    }

    public void setDurabilityFloor(int durabilityFloor) {
        this.durabilityFloor = Math.max(0, durabilityFloor);
    }

    public boolean allowBareHand() {
        return allowBareHand;
    }

    public void setAllowBareHand(boolean allowBareHand) {
        this.allowBareHand = allowBareHand;
    }

    public boolean serverFriendly() {
        return serverFriendly;
    }

    public void setServerFriendly(boolean serverFriendly) {
        // Flips only the flag, unlike applyServerFriendly, and leaves the pacing values unchanged.
        this.serverFriendly = serverFriendly;
    }

    public int ticksBetweenCycles() {
        // The getter repeats the floor of 1 that parse and the setter apply.
        return Math.max(1, ticksBetweenCycles);
    }

    public void setTicksBetweenCycles(int ticksBetweenCycles) {
        this.ticksBetweenCycles = Math.max(1, ticksBetweenCycles);
    }

    public int timeoutMultiplier() {
        return Math.max(1, timeoutMultiplier);
    }

    public void setTimeoutMultiplier(int timeoutMultiplier) {
        this.timeoutMultiplier = Math.max(1, timeoutMultiplier);
    }

    public float lookDegreesPerTick() {
        return Math.max(1f, lookDegreesPerTick);
    }

    public void setLookDegreesPerTick(float lookDegreesPerTick) {
        this.lookDegreesPerTick = Math.max(1f, lookDegreesPerTick);
    }
}
