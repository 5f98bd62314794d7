/*
 * Wires the reroll channel into Fabric networking on the server. registerServer loads server
 * settings from a JSON file in the config directory and registers the payload type in both
 * directions. Each incoming payload is passed to RerollHost as a server task, and RerollHost is
 * bound to a transport built on ServerPlayNetworking together with those settings. A join hook
 * lets RerollHost react to each player that connects.
 */
package dev.dalmeto.villagerreroller.net;

import dev.dalmeto.villagerreroller.server.RerollHost;
import dev.dalmeto.villagerreroller.server.ServerSettings;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

/** Fabric registration of the reroll channel on the server side. */
public final class FabricChannels {
    private FabricChannels() {
    }

    public static void registerServer() {
        ServerSettings settings = ServerSettings.load(FabricLoader.getInstance().getConfigDir()
                .resolve("villager_reroller-server.json"));
        // Both directions share one type and codec: clients send requests in, and whatever
        // RerollHost sends goes back out through the clientbound registration.
        PayloadTypeRegistry.serverboundPlay().register(RerollPayload.TYPE, RerollPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RerollPayload.TYPE, RerollPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RerollPayload.TYPE, (payload, context) -> {
            byte[] data = payload.data();
            // The bytes are taken out of the payload first, then handling is queued with
            // server.execute so that RerollHost.handle runs as a server task for the sending
            // player.
            context.server().execute(() -> RerollHost.handle(context.player(), data));
        });
        RerollHost.bind(new RerollHost.Transport() {
            @Override
            public void send(ServerPlayer player, byte[] data) {
                ServerPlayNetworking.send(player, new RerollPayload(data));
            }

            @Override
            public boolean canSend(ServerPlayer player) {
                // True only when the player's client has registered the reroll payload type.
                return ServerPlayNetworking.canSend(player, RerollPayload.TYPE);
            }
        }, settings);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> RerollHost.onJoin(handler.getPlayer()));
    }
}
