package dev.dalmeto.villagerreroller.net;

/**
 * NeoForge has no binding of its own in this module: the client side registers the same reroll
 * channel as the Fabric client entry, through {@link FabricClientChannels}.
 */
public final class NeoForgeChannels {
    private NeoForgeChannels() {
    }

    /** Registers the client receiver, the join and disconnect hooks and the ServerRerollClient sender. */
    public static void registerClient() {
        FabricClientChannels.register();
    }
}
