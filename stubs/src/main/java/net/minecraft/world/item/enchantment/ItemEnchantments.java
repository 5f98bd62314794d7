// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

// Enchantments and their levels; immutable.
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>());
    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(LinkedHashMap<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(levels);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    // 0 when absent.
    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    // A copy with the enchantment at this level; a level of 0 or less removes it.
    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        LinkedHashMap<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
        if (level > 0) {
            // Stores any positive level as given, while the real class caps enchantment levels at
            // 255.
            copy.put(enchantment, level);
        } else {
            copy.remove(enchantment);
        }
        return new ItemEnchantments(copy);
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return levels.entrySet();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && enchantments.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    // {minecraft:mending=1}
    @Override
    public String toString() {
        Map<String, Integer> named = new LinkedHashMap<>();
        levels.forEach((holder, level) -> named.put(holder.unwrapKey().map(key -> key.identifier().toString()).orElse("?"), level));
        return named.toString();
    }
}
