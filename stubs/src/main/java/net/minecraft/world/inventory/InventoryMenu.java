// Stand-in for Minecraft (net.minecraft): not the real game. The player's own inventory screen (container 0).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0, inventory);
    }

    /** Menu slots 9-35 are the main inventory, 36-44 the hotbar (0-8 are crafting and armour). */
    @Override
    protected int inventorySlot(int menuSlot) {
        if (menuSlot >= 9 && menuSlot < 36) return menuSlot;
        return menuSlot >= 36 && menuSlot < 45 ? menuSlot - 36 : -1;
    }
}
