// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Unlike the game's class, no RegistryAccess is taken or held.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
