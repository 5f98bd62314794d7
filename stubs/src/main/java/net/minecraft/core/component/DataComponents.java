// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_DAMAGE = type("max_damage");
    public static final DataComponentType<Integer> DAMAGE = type("damage");
    public static final DataComponentType<Component> ITEM_NAME = type("item_name");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = type("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = type("stored_enchantments");
    public static final DataComponentType<SuspiciousStewEffects> SUSPICIOUS_STEW_EFFECTS = type("suspicious_stew_effects");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = type("potion_contents");

    private DataComponents() {
    }

    /**
     * The game registers each type with codecs in a registry; these are plain named keys that are
     * never registered.
     */
    private static <T> DataComponentType<T> type(String path) {
        return new DataComponentType<>("minecraft:" + path);
    }
}
