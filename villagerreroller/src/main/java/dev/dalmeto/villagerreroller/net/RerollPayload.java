/*
 * Wraps one raw reroll message as a custom packet payload under the channel identifier. The codec
 * writes the bytes with no length prefix and, on read, takes every remaining readable byte, so a
 * payload must be the packet's whole body.
 */
package dev.dalmeto.villagerreroller.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RerollPayload(byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RerollPayload> TYPE =
            new CustomPacketPayload.Type<>(RerollIds.channel());
    public static final StreamCodec<RegistryFriendlyByteBuf, RerollPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBytes(payload.data),
            buffer -> {
                byte[] data = new byte[buffer.readableBytes()];
                buffer.readBytes(data);
                return new RerollPayload(data);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
