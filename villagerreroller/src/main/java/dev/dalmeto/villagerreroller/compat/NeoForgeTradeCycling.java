/*
 * Links to the Trade Cycling mod on NeoForge: checks whether the connected server registered its
 * cycle-trades channel, and sends a CycleTradesPacket to the server.
 */
package dev.dalmeto.villagerreroller.compat;

import de.maxhenkel.tradecycling.net.CycleTradesPacket;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

final class NeoForgeTradeCycling {
    private NeoForgeTradeCycling() {}

    static boolean serverHasChannel(ClientPacketListener handler) {
        return handler.hasChannel(CycleTradesPacket.CYCLE_TRADES);
    }

    static void send(ClientPacketListener handler) {
        // The packet goes out through NeoForge's ClientPacketDistributor to the current server.
        ClientPacketDistributor.sendToServer(new CycleTradesPacket());
    }
}
