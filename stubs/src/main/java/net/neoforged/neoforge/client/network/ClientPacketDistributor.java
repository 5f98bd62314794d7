// Stand-in for NeoForge: sends payloads from the client to the server.
package net.neoforged.neoforge.client.network;

import net.fabricmc.fabric.impl.networking.PlayLink;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PlayLink.toServer(payload);
        for (CustomPacketPayload more : payloads) PlayLink.toServer(more);
    }
}
