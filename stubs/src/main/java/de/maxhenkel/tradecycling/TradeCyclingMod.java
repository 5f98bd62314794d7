// Stand-in for the Trade Cycling mod: its main entrypoint, the server side of cycling.
package de.maxhenkel.tradecycling;

import de.maxhenkel.tradecycling.gui.CycleTradesButton;
import de.maxhenkel.tradecycling.net.CycleTradesPacket;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;

public class TradeCyclingMod implements ModInitializer {
    @Override
    public void onInitialize() {
        PayloadTypeRegistry.serverboundPlay().register(CycleTradesPacket.CYCLE_TRADES, CycleTradesPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(CycleTradesPacket.CYCLE_TRADES,
                (packet, context) -> context.server().execute(() -> cycle(context.player())));
    }

    /** Replaces the open villager's offers with freshly rolled ones and shows them to the player. */
    static void cycle(ServerPlayer player) {
        if (!(player.containerMenu instanceof MerchantMenu menu) || !CycleTradesButton.canCycle(menu)
                || !(menu.getTrader() instanceof Villager villager)) {
            return;
        }
        villager.setOffers(null);
        MerchantOffers fresh = villager.getOffers();
        menu.setOffers(fresh);
        player.connection.send(new ClientboundMerchantOffersPacket(menu.containerId, fresh, menu.getTraderLevel(),
                menu.getTraderXp(), menu.showProgressBar(), menu.canRestock()));
    }
}
