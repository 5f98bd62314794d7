package dev.dalmeto.villagerreroller.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;

/** Wires the settings screen into Mod Menu. */
public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Without Mod Menu loaded, offer no screen.
        if (!FabricLoader.getInstance().isModLoaded("modmenu"))
            return parent -> null;
        // Each opening builds a fresh screen whose parent is the screen it was opened from,
        // returned to on Done.
        return ForgeConfigScreen::new;
    }
}
