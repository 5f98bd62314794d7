// Stand-in for Fabric API: the codec of every play payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;

import net.fabricmc.fabric.impl.networking.PlayLink;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(PlayLink.SERVERBOUND_CODECS);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>(PlayLink.CLIENTBOUND_CODECS);
    private final Map<Identifier, StreamCodec<? super B, ?>> codecs;

    private PayloadTypeRegistry(Map<Identifier, StreamCodec<? super B, ?>> codecs) {
        this.codecs = codecs;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        // Registering an id twice silently replaces its codec in this stub; Fabric API throws
        // IllegalArgumentException instead.
        codecs.put(type.id(), codec);
    }
}
