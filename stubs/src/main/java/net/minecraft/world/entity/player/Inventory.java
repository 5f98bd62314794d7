// Stand-in for Minecraft (net.minecraft): not the real game. A player's 36 slots; 0-8 are the hotbar.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    public static final int HOTBAR = 9;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));
    private int selected;

    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }

    /**
     * 36 here; Minecraft also counts the armour and offhand slots.
     */
    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= HOTBAR) throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Tops up matching stacks, then fills empty slots; the stack shrinks by what fitted. True when all fitted. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) items.set(slot, stack.split(stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }

    /** Removes up to max items that match (all of them when max is negative); returns how many went. */
    public int clearMatching(Predicate<ItemStack> match, int max) {
        int removed = 0;
        for (int slot = 0; slot < SIZE; slot++) {
            ItemStack held = items.get(slot);
            if (held.isEmpty() || !match.test(held)) continue;
            int take = max < 0 ? held.getCount() : Math.min(held.getCount(), max - removed);
            held.shrink(take);
            removed += take;
            if (held.isEmpty()) items.set(slot, ItemStack.EMPTY);
        }
        return removed;
    }
}
