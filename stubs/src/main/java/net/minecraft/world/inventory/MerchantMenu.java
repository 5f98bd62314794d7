// Stand-in for Minecraft (net.minecraft): not the real game. The trading container between a player and a merchant.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private MerchantOffers offers;
    private int traderLevel;
    private int traderXp;
    private boolean showProgressBar;
    private boolean canRestock;

    /** Server side: the trader and what it offers now. */
    public MerchantMenu(int containerId, Inventory inventory, Merchant trader, MerchantOffers offers, int level,
            int xp, boolean showProgressBar, boolean canRestock) {
        super(containerId, inventory);
        this.trader = trader;
        this.offers = offers;
        this.traderLevel = level;
        this.traderXp = xp;
        this.showProgressBar = showProgressBar;
        this.canRestock = canRestock;
    }

    /** Client side: empty until the offers packet fills it. */
    public MerchantMenu(int containerId, Inventory inventory) {
        // Trader left null; Minecraft's client menu gets a ClientSideMerchant instead.
        this(containerId, inventory, null, new MerchantOffers(), 0, 0, false, false);
    }

    /** Null on the client. */
    public Merchant getTrader() {
        return trader;
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public int getTraderLevel() {
        return traderLevel;
    }

    public void setMerchantLevel(int level) {
        traderLevel = level;
    }

    public int getTraderXp() {
        return traderXp;
    }

    public void setXp(int xp) {
        traderXp = xp;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    public boolean canRestock() {
        return canRestock;
    }

    public void setCanRestock(boolean canRestock) {
        this.canRestock = canRestock;
    }

    /** Slots 0-2 are the two payments and the result; 3-29 the main inventory, 30-38 the hotbar. */
    @Override
    protected int inventorySlot(int menuSlot) {
        if (menuSlot >= 3 && menuSlot < 30) return menuSlot + 6;
        return menuSlot >= 30 && menuSlot < 39 ? menuSlot - 30 : -1;
    }

    /** Open while the villager lives and still trades with this player. */
    @Override
    public boolean stillValid(Player player) {
        return !(trader instanceof Villager villager) || villager.isAlive() && villager.getTradingPlayer() == player;
    }
}
