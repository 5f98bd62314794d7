// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;

// Adds one enchantment picked uniformly from options (default: the tradeable ones) at a uniform
// level in [min, max]. A book becomes an enchanted book.
public class EnchantRandomlyFunction implements LootItemFunction {
    public final Optional<HolderSet<Enchantment>> options;

    public EnchantRandomlyFunction(Optional<HolderSet<Enchantment>> options) {
        this.options = options;
    }

    @Override
    public ItemStack apply(ItemStack stack, Random random) {
        HolderSet<Enchantment> choices = options.orElseGet(() -> BuiltInRegistries.ENCHANTMENT.getOrThrow(EnchantmentTags.TRADEABLE));
        if (choices.size() == 0) {
            return stack;
        }
        // Draws from every option without checking that the enchantment fits the stack;
        // Minecraft's function by default keeps only enchantments the item supports.
        Holder<Enchantment> picked = choices.get(random.nextInt(choices.size()));
        Enchantment enchantment = picked.value();
        int level = enchantment.getMinLevel() + random.nextInt(enchantment.getMaxLevel() - enchantment.getMinLevel() + 1);
        if (stack.is(Items.BOOK)) {
            return EnchantmentHelper.createBook(new EnchantmentInstance(picked, level));
        }
        ItemStack enchanted = stack.copy();
        enchanted.set(DataComponents.ENCHANTMENTS, enchanted.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).with(picked, level));
        return enchanted;
    }
}
