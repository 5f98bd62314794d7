// Stand-in for the Trade Cycling mod: its client entrypoint.
package de.maxhenkel.tradecycling;

import de.maxhenkel.tradecycling.net.CycleTradesPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class FabricTradeCyclingClientMod implements ClientModInitializer {
    private static FabricTradeCyclingClientMod instance;

    public static FabricTradeCyclingClientMod instance() {
        return instance;
    }

    @Override
    public void onInitializeClient() {
        instance = this;
    }

    public void sendCycleTradesPacket() {
        ClientPlayNetworking.send(new CycleTradesPacket());
    }
}
