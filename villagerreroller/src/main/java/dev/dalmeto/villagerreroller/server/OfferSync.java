package dev.dalmeto.villagerreroller.server;

import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

// Re-rolls a villager's offers and resyncs them to the trading player.
public final class OfferSync {
    private OfferSync() {
    }

    // Re-initializes the villager's offers. Returns false when no offers
    // were rolled.
    public static boolean reroll(Villager villager) {
        // Clearing the offers makes the following getOffers() roll a new set. False when that set
        // is null or empty.
        villager.setOffers(null);
        MerchantOffers fresh = villager.getOffers();
        return fresh != null && !fresh.isEmpty();
    }

    // Pushes the fresh offers to the player's open trading menu, resyncing
    // them to the client.
    public static void push(ServerPlayer player, MerchantMenu menu, Villager villager) {
        MerchantOffers fresh = villager.getOffers();
        // Updating the server-side menu keeps it matching what the packet shows the client. Level,
        // xp, progress bar and restock flag are copied from the menu, so only the offers change.
        menu.setOffers(fresh);
        player.connection.send(new ClientboundMerchantOffersPacket(
                menu.containerId,
                fresh,
                menu.getTraderLevel(),
                menu.getTraderXp(),
                menu.showProgressBar(),
                menu.canRestock()));
    }
}
