// Stand-in for Fabric API (internal): the in-process play connection between the client and server halves.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class PlayLink {
    public static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> SERVERBOUND_CODECS = new HashMap<>();
    public static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CLIENTBOUND_CODECS = new HashMap<>();
    public static final Map<Identifier, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new HashMap<>();
    public static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new HashMap<>();
    private static Minecraft client;
    private static MinecraftServer server;
    private static ServerPlayer player;

    private PlayLink() {
    }

    /** A payload written straight to the connection; ClientPacketListener.send hands it to toServer. */
    public record PayloadPacket(CustomPacketPayload payload) implements Packet<ServerGamePacketListenerImpl> {
    }

    private record ServerContext(MinecraftServer server, ServerPlayer player) implements ServerPlayNetworking.Context {
    }

    /** The player has joined: fires the server's then the client's JOIN event. */
    public static void connect(Minecraft client, MinecraftServer server, ServerPlayer player) {
        PlayLink.client = client;
        PlayLink.server = server;
        PlayLink.player = player;
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> toClient(player, payload), server);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), PlayLink::toServer, client);
    }

    public static void disconnect() {
        if (client != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
        client = null;
        server = null;
        player = null;
    }

    public static boolean serverAccepts(Identifier channel) {
        return player != null && SERVER_RECEIVERS.containsKey(channel);
    }

    public static boolean clientAccepts(ServerPlayer to, Identifier channel) {
        return to != null && to == player && CLIENT_RECEIVERS.containsKey(channel);
    }

    @SuppressWarnings("unchecked")
    public static void toServer(CustomPacketPayload payload) {
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game");
        CustomPacketPayload received = transfer(SERVERBOUND_CODECS, payload);
        var receiver = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) SERVER_RECEIVERS.get(received.type().id());
        // The receiver runs at once on the sender's thread, before send returns; with Fabric API
        // the handler runs later, on the server thread.
        if (receiver != null) receiver.receive(received, new ServerContext(server, player));
    }

    /** Payloads for a player that is not connected are dropped. */
    @SuppressWarnings("unchecked")
    public static void toClient(ServerPlayer to, CustomPacketPayload payload) {
        if (to != player || to == null) return;
        CustomPacketPayload received = transfer(CLIENTBOUND_CODECS, payload);
        var receiver = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) CLIENT_RECEIVERS.get(received.type().id());
        Minecraft target = client;
        // As with toServer, the client receiver runs immediately on the calling thread, where
        // Fabric API would run it later on the client thread.
        if (receiver != null) receiver.receive(received, () -> target);
    }

    /** Writes the payload with its type's codec and reads it back, as the other side would. */
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transfer(Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs,
            CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for this direction");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }
}
