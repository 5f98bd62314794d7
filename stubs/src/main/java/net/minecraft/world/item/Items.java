// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

// The registered items (created in VanillaData).
public final class Items {
    public static final Item AIR = get("air");
    public static final Item EMERALD = get("emerald");
    public static final Item BOOK = get("book");
    public static final Item ENCHANTED_BOOK = get("enchanted_book");
    public static final Item IRON_AXE = get("iron_axe");
    public static final Item DIAMOND_AXE = get("diamond_axe");
    public static final Item BOOKSHELF = get("bookshelf");
    public static final Item LECTERN = get("lectern");

    private Items() {
    }

    private static Item get(String path) {
        // Throws for an unregistered id; the real class registers each item here instead.
        return BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(path)).orElseThrow().value();
    }
}
