// Stand-in for Fabric API: client-side play payload receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.PlayLink;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** False when the channel already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return PlayLink.CLIENT_RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True when connected to a server that has a receiver for the channel. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return canSend(type.id());
    }

    public static boolean canSend(Identifier channel) {
        return PlayLink.serverAccepts(channel);
    }

    public static void send(CustomPacketPayload payload) {
        PlayLink.toServer(payload);
    }

    public static Packet<?> createServerboundPacket(CustomPacketPayload payload) {
        return new PlayLink.PayloadPacket(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
