package dev.dalmeto.villagerreroller.config;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Where the picks file lives on disk.
 */
public final class PickFiles {
    /** File name used inside the game's config directory. */
    public static final String FILE_NAME = "villager_reroller-picks.json";

    private PickFiles() {
    }

    /** Path of the picks file under the config directory. */
    public static Path configFile() {
        // Sits in the same config directory as villager_reroller.json, resolved anew on every
        // call.
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
