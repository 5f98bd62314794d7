// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

// One trade: costA (+ costB) buys result, up to maxUses times.
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /**
     * Returns the cost exactly as stored, and priceMultiplier is never read; Minecraft's getCostA
     * adjusts the count for demand, special price and the multiplier.
     */
    public ItemStack getCostA() {
        return costA;
    }

    public ItemStack getCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public void increaseUses() {
        uses++;
    }

    public int getXp() {
        return xp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public MerchantOffer copy() {
        return new MerchantOffer(costA.copy(), costB.copy(), result.copy(), uses, maxUses, xp, priceMultiplier);
    }

    @Override
    public String toString() {
        return costA + (costB.isEmpty() ? "" : " + " + costB) + " -> " + result + " (" + uses + "/" + maxUses + ")";
    }
}
