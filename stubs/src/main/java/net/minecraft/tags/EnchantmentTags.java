// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    // Enchantments a librarian can sell.
    public static final TagKey<Enchantment> TRADEABLE = create("tradeable");
    // Treasure enchantments: the book price is doubled.
    public static final TagKey<Enchantment> DOUBLE_TRADE_PRICE = create("double_trade_price");
    public static final TagKey<Enchantment> CURSE = create("curse");

    private EnchantmentTags() {
    }

    private static TagKey<Enchantment> create(String path) {
        return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(path));
    }
}
