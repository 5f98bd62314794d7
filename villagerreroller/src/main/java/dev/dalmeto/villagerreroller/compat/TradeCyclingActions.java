/*
 * Holds the direct calls into Trade Cycling: a server channel check, a per-menu eligibility check
 * and the packet send. cycle repeats both checks before fetching the client mod instance, so a
 * missing connection, an unregistered channel, an ineligible menu or an absent instance each
 * return false without sending anything.
 */
package dev.dalmeto.villagerreroller.compat;

import de.maxhenkel.tradecycling.FabricTradeCyclingClientMod;
import de.maxhenkel.tradecycling.gui.CycleTradesButton;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MerchantMenu;

/** Direct Trade Cycling references, only loaded once the mod turned out to be installed. */
final class TradeCyclingActions {
    private TradeCyclingActions() {}

    /** Whether the connected server can receive the Trade Cycling packet. */
    static boolean serverHasChannel() {
        Minecraft client = Minecraft.getInstance();
        // With no connection there is no server to ask, so canSend is not reached.
        if (client.getConnection() == null) return false;
        return ClientPlayNetworking.canSend(channel());
    }

    /**
     * The channel id is the mod id with path cycle_trades.
     */
    private static Identifier channel() {
        return Identifier.fromNamespaceAndPath(TradeCyclingHook.MOD_ID, "cycle_trades");
    }

    static boolean canCycle(MerchantMenu menu) {
        return CycleTradesButton.canCycle(menu);
    }

    static boolean cycle(MerchantMenu menu) {
        if (!serverHasChannel() || !CycleTradesButton.canCycle(menu)) return false;

        FabricTradeCyclingClientMod api = FabricTradeCyclingClientMod.instance();
        if (api == null) return false;

        api.sendCycleTradesPacket();
        return true;
    }
}
