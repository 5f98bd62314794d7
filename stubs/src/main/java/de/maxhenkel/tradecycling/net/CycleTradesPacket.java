// Stand-in for the Trade Cycling mod: the client's request to cycle the open trader's offers.
package de.maxhenkel.tradecycling.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class CycleTradesPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CycleTradesPacket> CYCLE_TRADES =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("trade_cycling", "cycle_trades"));
    /** The packet carries no data. */
    public static final StreamCodec<RegistryFriendlyByteBuf, CycleTradesPacket> CODEC =
            StreamCodec.of((buffer, packet) -> {
            }, buffer -> new CycleTradesPacket());

    public CycleTradesPacket() {
    }

    @Override
    public CustomPacketPayload.Type<CycleTradesPacket> type() {
        return CYCLE_TRADES;
    }
}
