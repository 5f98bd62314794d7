// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.trading.MerchantOffers;

// Carries a copy of the offers, so the receiving side never shares the sender's objects.
public class ClientboundMerchantOffersPacket implements Packet<Object> {
    private final int containerId;
    private final MerchantOffers offers;
    private final int villagerLevel;
    private final int villagerXp;
    private final boolean showProgress;
    private final boolean canRestock;

    /**
     * The game's packet also has a stream codec and a handle method; this stub has neither.
     */
    public ClientboundMerchantOffersPacket(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
            boolean showProgress, boolean canRestock) {
        this.containerId = containerId;
        this.offers = offers.copy();
        this.villagerLevel = villagerLevel;
        this.villagerXp = villagerXp;
        this.showProgress = showProgress;
        this.canRestock = canRestock;
    }

    public int getContainerId() {
        return containerId;
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public int getVillagerLevel() {
        return villagerLevel;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public boolean showProgress() {
        return showProgress;
    }

    public boolean canRestock() {
        return canRestock;
    }
}
