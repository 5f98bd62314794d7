package dev.dalmeto.villagerreroller;

import dev.dalmeto.villagerreroller.server.VillagerRerollerServer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

// Mod entry point: bootstraps the server side, then the client hooks when running on a client.
@Mod("villager_reroller")
public final class NeoForgeVillagerReroller {
    public NeoForgeVillagerReroller(IEventBus modBus) {
        register(modBus);
    }

    private void register(IEventBus modBus) {
        // Server bootstrap runs on every side, including the client's integrated server, and
        // always before the client hooks.
        VillagerRerollerServer.bootstrap(modBus);
        // Client hooks touch client-only classes, so they are loaded only on a client.
        if (client()) {
            NeoForgeClientHooks.init(modBus);
        }
    }

    private static boolean client() {
        return FMLEnvironment.dist.isClient();
    }

}
