// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/** The trading screen: its title, the trader's level, then one line per offer ("24 Paper -> 1 Emerald"). */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 276;
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, leftPos + (imageWidth - font.width(title)) / 2, topPos + 6, 0xFF404040, false);
        int level = menu.getTraderLevel();
        if (level >= 1 && level <= 5) {
            graphics.text(font, Component.translatable("merchant.level." + level), leftPos + 8, topPos + 6, 0xFF404040, false);
        }
        int y = topPos + 18;
        // Offers are plain text lines here; the real screen shows them as scrollable buttons with
        // item icons, seven at a time.
        for (MerchantOffer offer : menu.getOffers()) {
            String line = stack(offer.getCostA()) + (offer.getCostB().isEmpty() ? "" : " + " + stack(offer.getCostB()))
                    + " -> " + stack(offer.getResult()) + (offer.isOutOfStock() ? " (out of stock)" : "");
            graphics.text(font, line, leftPos + 5, y, 0xFFFFFFFF, false);
            y += 20;
        }
    }

    private static String stack(ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }
}
