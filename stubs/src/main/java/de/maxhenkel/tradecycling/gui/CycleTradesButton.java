// Stand-in for the Trade Cycling mod: when the merchant screen may offer cycling.
package de.maxhenkel.tradecycling.gui;

import net.minecraft.world.inventory.MerchantMenu;

public final class CycleTradesButton {
    private CycleTradesButton() {
    }

    /** Only a trader nobody has traded with yet (no experience) can have its offers cycled. */
    public static boolean canCycle(MerchantMenu menu) {
        return menu.getTraderXp() == 0;
    }
}
