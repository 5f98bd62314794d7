// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/** The choices on the create-world screen; the world is made from them on Create. */
public class WorldCreationUiState {
    private final List<WorldTypeEntry> normalPresets;
    private String name = "New World";
    private SelectedGameMode gameMode = SelectedGameMode.SURVIVAL;
    private boolean allowCommands;
    private WorldTypeEntry worldType;

    public WorldCreationUiState() {
        HolderLookup.RegistryLookup<WorldPreset> presets = RegistryAccess.BUILTIN.lookupOrThrow(Registries.WORLD_PRESET);
        // Only the normal and flat presets are listed here; the real state reads them from the
        // normal world preset tag, which also holds large biomes and amplified.
        normalPresets = Stream.of(WorldPresets.NORMAL, WorldPresets.FLAT).map(presets::get)
                .flatMap(Optional::stream).map(WorldTypeEntry::new).toList();
        worldType = normalPresets.isEmpty() ? null : normalPresets.get(0);
    }

    public List<WorldTypeEntry> getNormalPresetList() {
        return normalPresets;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SelectedGameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(SelectedGameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
    }

    public void setWorldType(WorldTypeEntry worldType) {
        this.worldType = worldType;
    }

    public record WorldTypeEntry(Holder<WorldPreset> preset) {
    }

    public enum SelectedGameMode {
        SURVIVAL,
        CREATIVE
    }
}
