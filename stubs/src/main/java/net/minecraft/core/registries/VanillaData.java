// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core.registries;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.TradeCost;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.providers.number.ints.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.level.storage.loot.providers.number.ints.UniformGenerator;

// The vanilla subset, registered into BuiltInRegistries. Works on local objects only (never on
// Items/Blocks fields, which are read back from the registries).
final class VanillaData {
    private static boolean done;

    private VanillaData() {
    }

    static void bootstrap() {
        if (done) {
            return;
        }
        done = true;
        block("air", 0F, false, false);
        block("stone", 1.5F, true, false);
        block("dirt", 0.5F, false, false);
        block("grass_block", 0.6F, false, false);
        block("bedrock", -1F, false, false);
        block("oak_planks", 2F, false, true);
        block("oak_fence", 2F, false, true);
        Block bookshelf = block("bookshelf", 1.5F, false, true);
        Block lectern = block("lectern", 2.5F, false, true);
        Block composter = block("composter", 0.6F, false, true);

        Item emerald = item("emerald", new Item(64));
        Item paper = item("paper", new Item(64));
        Item book = item("book", new Item(64));
        item("enchanted_book", new Item(1));
        item("wooden_axe", new AxeItem(2F, 59));
        item("stone_axe", new AxeItem(4F, 131));
        item("iron_axe", new AxeItem(6F, 250));
        item("diamond_axe", new AxeItem(8F, 1561));
        Item wheat = item("wheat", new Item(64));
        Item potato = item("potato", new Item(64));
        Item carrot = item("carrot", new Item(64));
        Item beetroot = item("beetroot", new Item(64));
        Item bread = item("bread", new Item(64));
        Item clock = item("clock", new Item(64));
        Item nameTag = item("name_tag", new Item(64));

        enchantment(Enchantments.PROTECTION, 4);
        enchantment(Enchantments.SHARPNESS, 5);
        enchantment(Enchantments.BANE_OF_ARTHROPODS, 5);
        enchantment(Enchantments.EFFICIENCY, 5);
        enchantment(Enchantments.UNBREAKING, 3);
        enchantment(Enchantments.MENDING, 1);
        enchantment(Enchantments.BINDING_CURSE, 1);
        // Curses are treasure, as is mending: both sell at double price. All of these can be sold.
        BuiltInRegistries.ENCHANTMENT.bindTag(EnchantmentTags.TRADEABLE, List.of(Enchantments.PROTECTION,
                Enchantments.SHARPNESS, Enchantments.BANE_OF_ARTHROPODS, Enchantments.EFFICIENCY,
                Enchantments.UNBREAKING, Enchantments.MENDING, Enchantments.BINDING_CURSE));
        BuiltInRegistries.ENCHANTMENT.bindTag(EnchantmentTags.DOUBLE_TRADE_PRICE, List.of(Enchantments.MENDING, Enchantments.BINDING_CURSE));
        BuiltInRegistries.ENCHANTMENT.bindTag(EnchantmentTags.CURSE, List.of(Enchantments.BINDING_CURSE));

        // The game's job sites match every lectern or composter block state and carry ticket and
        // range settings; here only the default state is listed.
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.register(PoiTypes.LIBRARIAN, new PoiType(Set.of(lectern.defaultBlockState())));
        BuiltInRegistries.POINT_OF_INTEREST_TYPE.register(PoiTypes.FARMER, new PoiType(Set.of(composter.defaultBlockState())));

        Holder<LootItemFunction> enchantRandomly = Holder.direct(new EnchantRandomlyFunction(
                Optional.of(BuiltInRegistries.ENCHANTMENT.getOrThrow(EnchantmentTags.TRADEABLE))));
        Map<Integer, ResourceKey<TradeSet>> librarian = Map.of(
                1, tradeSet("librarian/1", 2, sell(paper, 24, emerald, 16, 2), buy(emerald, 9, Item.BY_BLOCK.get(bookshelf), 1, 12, 1),
                        book(emerald, book, enchantRandomly, 1)),
                2, tradeSet("librarian/2", 2, sell(book, 4, emerald, 12, 10), book(emerald, book, enchantRandomly, 5)),
                3, tradeSet("librarian/3", 2, book(emerald, book, enchantRandomly, 10),
                        trade(cost(emerald, Holder.direct(UniformGenerator.between(5, 7))), clock, 1, 12, 15)),
                4, tradeSet("librarian/4", 1, book(emerald, book, enchantRandomly, 15)),
                5, tradeSet("librarian/5", 1, buy(emerald, 20, nameTag, 1, 12, 30)));
        // The game's farmer has trade sets for all five levels; here only level 1 has one.
        Map<Integer, ResourceKey<TradeSet>> farmer = Map.of(
                1, tradeSet("farmer/1", 2, sell(wheat, 20, emerald, 16, 2), sell(potato, 26, emerald, 16, 2),
                        sell(carrot, 22, emerald, 16, 2), sell(beetroot, 15, emerald, 16, 2), buy(emerald, 1, bread, 6, 16, 1)));

        Predicate<Holder<PoiType>> library = holder -> holder.is(PoiTypes.LIBRARIAN);
        Predicate<Holder<PoiType>> farm = holder -> holder.is(PoiTypes.FARMER);
        // In the game, an unemployed villager may take any job site; here that is only the two
        // sites defined, the lectern and the composter.
        profession(VillagerProfession.NONE, holder -> false, library.or(farm), Map.of());
        profession(VillagerProfession.NITWIT, holder -> false, holder -> false, Map.of());
        profession(VillagerProfession.LIBRARIAN, library, library, librarian);
        profession(VillagerProfession.FARMER, farm, farm, farmer);

        // The game's presets hold their dimensions and generators; these hold no settings at all.
        BuiltInRegistries.WORLD_PRESET.register(WorldPresets.NORMAL, new WorldPreset());
        BuiltInRegistries.WORLD_PRESET.register(WorldPresets.FLAT, new WorldPreset());
    }

    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, String path) {
        return ResourceKey.create(registry, Identifier.withDefaultNamespace(path));
    }

    // A block and its block item.
    private static Block block(String path, float hardness, boolean needsTool, boolean axe) {
        // The game builds blocks from a properties object with far more settings; here a block has
        // only these three values.
        Block block = new Block(hardness, needsTool, axe);
        BuiltInRegistries.BLOCK.register(key(Registries.BLOCK, path), block);
        item(path, new BlockItem(block));
        return block;
    }

    private static Item item(String path, Item item) {
        BuiltInRegistries.ITEM.register(key(Registries.ITEM, path), item);
        return item;
    }

    private static void enchantment(ResourceKey<Enchantment> key, int maxLevel) {
        Identifier id = key.identifier();
        Component name = Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath());
        // The game's enchantment also carries its costs, slots, exclusive set and effects; here
        // only the name and the maximum level exist.
        BuiltInRegistries.ENCHANTMENT.register(key, new Enchantment(name, maxLevel));
    }

    private static void profession(ResourceKey<VillagerProfession> key, Predicate<Holder<PoiType>> held,
            Predicate<Holder<PoiType>> acquirable, Map<Integer, ResourceKey<TradeSet>> trades) {
        BuiltInRegistries.VILLAGER_PROFESSION.register(key, new VillagerProfession(held, acquirable, trades));
    }

    private static ResourceKey<TradeSet> tradeSet(String path, int amount, VillagerTrade... trades) {
        ResourceKey<TradeSet> key = key(Registries.TRADE_SET, path);
        List<Holder<VillagerTrade>> holders = Arrays.stream(trades).map(Holder::direct).toList();
        BuiltInRegistries.TRADE_SET.register(key, new TradeSet(HolderSet.direct(holders),
                Holder.direct(new ConstantValue(amount)), false));
        return key;
    }

    private static TradeCost cost(Item item, Holder<ContextIntProvider> count) {
        return new TradeCost(BuiltInRegistries.ITEM.wrapAsHolder(item), count);
    }

    private static TradeCost cost(Item item, int count) {
        return cost(item, Holder.direct(new ConstantValue(count)));
    }

    private static VillagerTrade trade(TradeCost wants, Item gives, int count, int maxUses, int xp) {
        return new VillagerTrade(wants, Optional.empty(), new ItemStackTemplate(gives, count), Optional.empty(), maxUses, xp, 0.05F);
    }

    // The villager buys count of wanted for one emerald.
    private static VillagerTrade sell(Item wanted, int count, Item emerald, int maxUses, int xp) {
        return trade(cost(wanted, count), emerald, 1, maxUses, xp);
    }

    // The villager sells count of gives for emeralds.
    private static VillagerTrade buy(Item emerald, int emeralds, Item gives, int count, int maxUses, int xp) {
        return trade(cost(emerald, emeralds), gives, count, maxUses, xp);
    }

    // A book plus emeralds (priced by BookPrice) for a randomly enchanted book.
    private static VillagerTrade book(Item emerald, Item book, Holder<LootItemFunction> enchantRandomly, int xp) {
        return new VillagerTrade(cost(emerald, Holder.direct(new BookPrice())), Optional.of(cost(book, 1)),
                new ItemStackTemplate(book, 1), Optional.of(enchantRandomly), 12, xp, 0.2F);
    }

    // The librarian's book price for the stored enchantment at level L: 2 + random(5 + 10L) + 3L,
    // doubled for DOUBLE_TRADE_PRICE, at most 64.
    private record BookPrice() implements ContextIntProvider {
        @Override
        public int sample(Random random, ItemStack given) {
            int price = 1;
            for (var entry : given.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet()) {
                int level = entry.getValue();
                price = 2 + random.nextInt(5 + level * 10) + 3 * level;
                if (entry.getKey().is(EnchantmentTags.DOUBLE_TRADE_PRICE)) {
                    price *= 2;
                }
            }
            return Math.min(64, price);
        }
    }
}
