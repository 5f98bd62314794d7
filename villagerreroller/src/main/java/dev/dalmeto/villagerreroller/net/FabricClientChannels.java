/*
 * Connects the client to the reroll channel. Incoming payloads go to ServerRerollClient.accept on
 * the client thread, and connection join and disconnect events are forwarded to it. register also
 * binds a Sender that sends through this class. Sending still works when the channel is not
 * registered on the connection, because the serverbound packet is then built directly.
 */
package dev.dalmeto.villagerreroller.net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Client-side receiver and sender for the reroll payload; register() also binds the sender that
 * ServerRerollClient uses.
 */
public final class FabricClientChannels {
    private FabricClientChannels() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(RerollPayload.TYPE, (payload, context) -> {
            byte[] data = payload.data();
            context.client().execute(() -> ServerRerollClient.accept(data));
        });
        // Join and disconnect both start a new connection generation in ServerRerollClient, which
        // drops any Hello seen on an earlier connection.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ServerRerollClient.onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ServerRerollClient.onDisconnect());
        ServerRerollClient.bind(new ServerRerollClient.Sender() {
            @Override
            public boolean canSend() {
                // Sending is allowed when the channel is negotiated, or when the server has sent a
                // Hello on this connection even though the channel is not registered.
                return FabricClientChannels.canSend() || ServerRerollClient.available();
            }

            @Override
            public void send(byte[] data) {
                FabricClientChannels.send(data);
            }
        });
    }

    /**
     * Returns false when there is no active connection; otherwise it reports whether the reroll
     * type is registered for play.
     */
    public static boolean canSend() {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return false;
        }
        return ClientPlayNetworking.canSend(RerollPayload.TYPE);
    }

    public static void send(byte[] data) {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return;
        }
        // When the channel is not registered, the payload is wrapped with createServerboundPacket
        // and sent on the raw connection, which is the route canSend allows after a Hello alone.
        if (ClientPlayNetworking.canSend(RerollPayload.TYPE)) {
            ClientPlayNetworking.send(new RerollPayload(data));
        } else {
            client.getConnection().send(ClientPlayNetworking.createServerboundPacket(new RerollPayload(data)));
        }
    }
}
