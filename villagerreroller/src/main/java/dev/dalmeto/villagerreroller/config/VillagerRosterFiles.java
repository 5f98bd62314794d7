package dev.dalmeto.villagerreroller.config;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Location of the villager roster file in the config directory. */
public final class VillagerRosterFiles {
    public static final String FILE_NAME = "villager_reroller-villagers.json";

    private VillagerRosterFiles() {}

    /**
     * Resolved on every call from Fabric's config directory.
     */
    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
