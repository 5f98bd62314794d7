// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

// An item, a count and components. Damageable items carry MAX_DAMAGE and DAMAGE from the start.
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, new DataComponentMap());
        if (item != null && item.defaultMaxDamage() > 0) {
            components.set(DataComponents.MAX_DAMAGE, item.defaultMaxDamage());
            components.set(DataComponents.DAMAGE, 0);
        }
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    // Takes up to amount off this stack and returns them as a new stack.
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = taken <= 0 ? EMPTY : new ItemStack(item, taken, components.copy());
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    /**
     * Uses only the item's default; the real stack reads its MAX_STACK_SIZE component first.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    // The ITEM_NAME component, else the item's name.
    public Component getHoverName() {
        Component named = get(DataComponents.ITEM_NAME);
        return named != null ? named : getItem().getName();
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage()));
    }

    /**
     * Checks only for a MAX_DAMAGE above zero; the real stack also needs a DAMAGE component and no
     * UNBREAKABLE component.
     */
    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public <T> T get(DataComponentType<T> type) {
        return components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        return components.getOrDefault(type, fallback);
    }

    // Returns the previous value; null removes the component.
    public <T> T set(DataComponentType<T> type, T value) {
        return components.set(type, value);
    }

    public DataComponentMap getComponents() {
        return components;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
