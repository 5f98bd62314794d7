// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

// The registered items (created in VanillaData).
public final class Items {
    public static final Item AIR = get("air");
    public static final Item EMERALD = get("emerald");
    public static final Item PAPER = get("paper");
    public static final Item BOOK = get("book");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");
    public static final Item WOODEN_AXE = get("wooden_axe");
    public static final Item STONE_AXE = get("stone_axe");
    public static final Item IRON_AXE = get("iron_axe");
    public static final Item DIAMOND_AXE = get("diamond_axe");
    public static final Item WHEAT = get("wheat");
    public static final Item POTATO = get("potato");
    public static final Item CARROT = get("carrot");
    public static final Item BEETROOT = get("beetroot");
    public static final Item BREAD = get("bread");
    public static final Item CLOCK = get("clock");
    public static final Item NAME_TAG = get("name_tag");
    public static final Item STONE = get("stone");
    public static final Item DIRT = get("dirt");
    public static final Item GRASS_BLOCK = get("grass_block");
    public static final Item BEDROCK = get("bedrock");
    public static final Item OAK_PLANKS = get("oak_planks");
    public static final Item OAK_FENCE = get("oak_fence");
    public static final Item BOOKSHELF = get("bookshelf");
    public static final Item LECTERN = get("lectern");
    public static final Item COMPOSTER = get("composter");

    private Items() {
    }

    private static Item get(String path) {
        return BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(path)).orElseThrow().value();
    }
}
