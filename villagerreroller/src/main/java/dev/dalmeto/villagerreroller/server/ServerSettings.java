package dev.dalmeto.villagerreroller.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.dalmeto.villagerreroller.net.RerollCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reroll settings stored as JSON and advertised to the client in {@link RerollCodec.Hello}.
 */
public final class ServerSettings {
    /**
     * Pretty printing keeps the saved config readable and hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private boolean enabled = true;

    /** One of {@code free}, {@code emeralds}, {@code xp}. */
    private String cost = "free";

    /** Cost per reroll, clamped to 0-100000. */
    private int costAmount = 1;

    /** Cooldown between rerolls, in ticks, clamped to 0-36000. */
    private int cooldownTicks = 1;

    /** Permission node for rerolling. */
    private String permission = "villager_reroller.reroll";

    private boolean requirePermission = false;

    /** Operator level, clamped to 0-4. */
    private int opLevel = 2;

    private boolean onlyFreshVillagers = true;

    /** Maximum distance to the villager, clamped to 1-64 blocks. */
    private double maxDistance = 8.0;

    public static ServerSettings defaults() {
        // Defaults go through sanitize too, so they are normalised the same way as a loaded file.
        return new ServerSettings().sanitize();
    }

    /** Load from {@code path}, writing the file back with defaults when it is missing, empty or unreadable. */
    public static ServerSettings load(Path path) {
        if (path != null && Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson builds through the no-arg constructor, so fields absent from the JSON keep
                // the initialiser values above.
                ServerSettings parsed = GSON.fromJson(reader, ServerSettings.class);
                // An empty file parses to null and falls through to the defaults below, which then
                // overwrite it.
                if (parsed != null) {
                    return parsed.sanitize();
                }
            } catch (RuntimeException | IOException ignored) {
                // Unreadable or malformed config falls back to defaults.
            }
        }
        // Reached for a missing, empty or unreadable file. With a null path, save does nothing and
        // only the in-memory defaults apply.
        ServerSettings defaults = defaults();
        defaults.save(path);
        return defaults;
    }

    public void save(Path path) {
        if (path == null) {
            return;
        }
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException ignored) {
            // Saving is best-effort; the settings still apply in memory.
        }
    }

    /** Normalise the cost and permission and clamp the numeric fields into range. */
    public ServerSettings sanitize() {
        if (cost == null) {
            cost = "free";
        }
        // Matching ignores case and surrounding spaces. Any unrecognised cost becomes free rather
        // than failing.
        cost = switch (cost.trim().toLowerCase()) {
            case "emeralds", "emerald" -> "emeralds";
            case "xp", "experience" -> "xp";
            default -> "free";
        };
        if (costAmount < 0) {
            costAmount = 0;
        }
        if (costAmount > 100_000) {
            costAmount = 100_000;
        }
        if (cooldownTicks < 0) {
            cooldownTicks = 0;
        }
        if (cooldownTicks > 36_000) {
            cooldownTicks = 36_000;
        }
        if (permission == null || permission.isBlank()) {
            permission = "villager_reroller.reroll";
        }
        // The blank check runs first, so a padded node keeps its text without the surrounding
        // spaces.
        permission = permission.trim();
        if (opLevel < 0) {
            opLevel = 0;
        }
        if (opLevel > 4) {
            opLevel = 4;
        }
        if (maxDistance < 1.0) {
            maxDistance = 1.0;
        }
        if (maxDistance > 64.0) {
            maxDistance = 64.0;
        }
        return this;
    }

    public boolean enabled() {
        return enabled;
    }

    public String cost() {
        return cost;
    }

    /**
     * The cost string is already normalised by sanitize before RerollCodec maps it to a kind.
     */
    public int costKind() {
        return RerollCodec.costKind(cost);
    }

    public int costAmount() {
        return costAmount;
    }

    public int cooldownTicks() {
        return cooldownTicks;
    }

    public String permission() {
        return permission;
    }

    public boolean requirePermission() {
        return requirePermission;
    }

    public int opLevel() {
        return opLevel;
    }

    public boolean onlyFreshVillagers() {
        return onlyFreshVillagers;
    }

    public double maxDistance() {
        return maxDistance;
    }

    /** Snapshot advertised to clients; the distance is sent in thousandths of a block. */
    public RerollCodec.Hello hello() {
        // The distance range 1-64 becomes 1000-64000 thousandths, which fits an int. For example,
        // 8.0 is sent as 8000.
        int milli = (int) Math.round(maxDistance * 1000.0);
        // A configured cooldown of 0 is still advertised as 1 tick.
        return new RerollCodec.Hello(costKind(), costAmount, Math.max(1, cooldownTicks), onlyFreshVillagers, milli);
    }
}
