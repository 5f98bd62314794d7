// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

// Delegates to a netty buffer (the real class extends ByteBuf; only these members are used).
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        source.writeBytes(bytes);
        return this;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        source.readBytes(into);
        return this;
    }
}
