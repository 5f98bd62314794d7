/*
 * Mod entry point: NeoForge builds it with the mod event bus, server-side setup always runs, and
 * client hooks are added only on a client distribution.
 */
package dev.dalmeto.villagerreroller;

import dev.dalmeto.villagerreroller.server.VillagerRerollerServer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("villager_reroller")
public final class NeoForgeVillagerReroller {
    public NeoForgeVillagerReroller(IEventBus modBus) {
        register(modBus);
    }

    private void register(IEventBus modBus) {
        VillagerRerollerServer.bootstrap(modBus);
        // Dedicated servers skip NeoForgeClientHooks, whose code uses client-only Minecraft
        // classes.
        if (client()) {
            NeoForgeClientHooks.init(modBus);
        }
    }

    private static boolean client() {
        return FMLEnvironment.getDist().isClient();
    }
}
