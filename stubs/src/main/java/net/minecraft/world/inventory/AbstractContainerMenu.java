// Stand-in for Minecraft (net.minecraft): not the real game. An open container: numbered slots over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    protected final Inventory inventory;

    protected AbstractContainerMenu(int containerId, Inventory inventory) {
        this.containerId = containerId;
        this.inventory = inventory;
    }

    /** The inventory slot behind a menu slot, or -1 when the menu slot is not an inventory slot. */
    protected abstract int inventorySlot(int menuSlot);

    public void clicked(int slot, int button, ContainerInput input, Player player) {
        int from = inventorySlot(slot);
        if (input == ContainerInput.SWAP && from >= 0 && button >= 0 && button < Inventory.HOTBAR) {
            ItemStack moved = inventory.getItem(from);
            inventory.setItem(from, inventory.getItem(button));
            inventory.setItem(button, moved);
        }
    }

    /**
     * Always true here; in Minecraft this is abstract and each menu decides.
     */
    public boolean stillValid(Player player) {
        return true;
    }

    /**
     * Real servers resend changed slots here. The stand-in's client and server player hold the
     * same Inventory object, so every change is already visible to the client.
     */
    public void broadcastChanges() {
    }
}
