package dev.dalmeto.villagerreroller.picker;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

/** Reads durability, mining speed and enchantments of tool stacks. */
public final class ToolWear {
    private ToolWear() {
    }

    public static int remaining(ItemStack stack) {
        // A max damage of 0 or less means the item does not wear. Returning Integer.MAX_VALUE
        // keeps it clear of any durability floor in ToolGuard.
        var max = stack.getMaxDamage();
        if (max <= 0)
            return Integer.MAX_VALUE;
        // Clamped so that damage above the maximum reads as 0 left rather than a negative count.
        return Math.max(0, max - stack.getDamageValue());
    }

    public static float speed(ItemStack stack, BlockState state) {
        return stack.getItem().getDestroySpeed(stack, state);
    }

    public static boolean correct(ItemStack stack, BlockState state) {
        return stack.getItem().isCorrectToolForDrops(stack, state);
    }

    /** Whether the block drops without the correct tool, so mining it by hand is acceptable. */
    public static boolean handCanMine(BlockState state) {
        return !state.requiresCorrectToolForDrops();
    }

    /** Any enchantment at all. */
    public static boolean enchanted(ItemStack stack) {
        return !enchants(stack).isEmpty();
    }

    /**
     * Whether the stack carries Mending, looked up in the client level's enchantment registry;
     * false when there is no level.
     */
    public static boolean mending(ItemStack stack) {
        var enchants = enchants(stack);
        if (enchants.isEmpty())
            return false;
        var mc = Minecraft.getInstance();
        if (mc.level == null)
            return false;
        // lookupOrThrow throws if the level has no enchantment registry. If Mending is absent from
        // it, the result is false.
        return mc.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.MENDING)
                .map(h -> enchants.getLevel(h) > 0)
                .orElse(false);
    }

    private static ItemEnchantments enchants(ItemStack stack) {
        // Defaults to EMPTY, so callers never see null and an unenchanted stack reads as empty.
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }
}
