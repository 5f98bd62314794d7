// Stand-in for NeoForge: channel negotiation of a connection (here: the client's view of the server).
package net.neoforged.neoforge.common.extensions;

import net.fabricmc.fabric.impl.networking.PlayLink;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ICommonPacketListener {
    /** True when the other side has a receiver for the payload's channel. */
    default boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PlayLink.serverAccepts(type.id());
    }
}
