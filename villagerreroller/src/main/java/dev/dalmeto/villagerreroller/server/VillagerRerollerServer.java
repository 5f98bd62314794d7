package dev.dalmeto.villagerreroller.server;

import dev.dalmeto.villagerreroller.net.FabricChannels;

import net.fabricmc.api.ModInitializer;
import net.neoforged.bus.api.IEventBus;

/**
 * Shared server bootstrap.
 */
public final class VillagerRerollerServer implements ModInitializer {
    @Override
    public void onInitialize() {
        // Delegates to the static bootstrap, which performs the whole registration without needing
        // an instance.
        bootstrap();
    }

    /** Registers the server channels and hooks the dedicated proof. */
    public static void bootstrap() {
        FabricChannels.registerServer();
        DedicatedProof.hook();
    }

    /** The NeoForge entry's bootstrap; the channel binding is the one in net/, so it is the same. */
    public static void bootstrap(IEventBus modBus) {
        bootstrap();
    }
}
