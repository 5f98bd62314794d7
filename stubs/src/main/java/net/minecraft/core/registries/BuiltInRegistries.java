// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new LinkedHashMap<>();
    public static final MappedRegistry<Block> BLOCK = create(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = create(Registries.ITEM);
    /**
     * In the game, enchantments and world presets come from data-pack registries, not built-in
     * ones; here they are built-in and filled by VanillaData's bootstrap.
     */
    public static final MappedRegistry<Enchantment> ENCHANTMENT = create(Registries.ENCHANTMENT);
    public static final MappedRegistry<PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE);
    public static final MappedRegistry<VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION);
    public static final MappedRegistry<TradeSet> TRADE_SET = create(Registries.TRADE_SET);
    public static final MappedRegistry<WorldPreset> WORLD_PRESET = create(Registries.WORLD_PRESET);

    static {
        // Fill every registry as soon as any of them is touched (Items/Blocks read from here).
        VanillaData.bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> create(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        ALL.put(key, registry);
        return registry;
    }

    @SuppressWarnings("unchecked")
    public static <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) ALL.get(key));
    }
}
