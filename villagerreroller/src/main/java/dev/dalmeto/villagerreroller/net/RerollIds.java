/*
 * Helpers for the reroll channel's identifier, built from RerollCodec's namespace and path, and
 * for copying a whole byte array into or out of a FriendlyByteBuf.
 */
package dev.dalmeto.villagerreroller.net;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public final class RerollIds {
    private RerollIds() {
    }

    public static Identifier channel() {
        return Identifier.fromNamespaceAndPath(RerollCodec.NAMESPACE, RerollCodec.PATH);
    }

    public static FriendlyByteBuf write(byte[] data) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer(data.length));
        buffer.writeBytes(data);
        return buffer;
    }

    /**
     * Consumes every readable byte left in the buffer.
     */
    public static byte[] read(FriendlyByteBuf buffer) {
        byte[] data = new byte[buffer.readableBytes()];
        buffer.readBytes(data);
        return data;
    }
}
