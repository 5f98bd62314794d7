// Stand-in for Fabric API: server-side connection events.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    private static final Event<Join> SERVER_JOIN = EventFactory.createArrayBacked(Join.class, listeners -> (handler, sender, server) -> {
        for (Join listener : listeners) listener.onPlayReady(handler, sender, server);
    });

    /** A mod the server does not have adds no listener to it. */
    public static final Event<Join> JOIN = new Event<>() {
        {
            invoker = SERVER_JOIN.invoker();
        }

        @Override
        public void register(Join listener) {
            if (!FabricLoader.registeringForServer()) return;
            SERVER_JOIN.register(listener);
            invoker = SERVER_JOIN.invoker();
        }
    };

    private ServerPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }
}
