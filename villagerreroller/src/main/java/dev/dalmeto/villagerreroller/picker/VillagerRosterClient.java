package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.config.VillagerRoster;
import dev.dalmeto.villagerreroller.config.VillagerRosterFiles;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

/** Client-side access to the per-world villager roster. See {@link VillagerRoster}. */
public final class VillagerRosterClient {

    /**
     * Loaded lazily by roster(); reload() and replace() overwrite it.
     */
    private static VillagerRoster roster;

    private VillagerRosterClient() {}

    public static VillagerRoster roster() {
        if (roster == null) roster = VillagerRoster.load(VillagerRosterFiles.configFile());
        return roster;
    }

    public static void reload() { roster = VillagerRoster.load(VillagerRosterFiles.configFile()); }

    /** Installs a roster snapshot (or an empty one) and persists it. */
    public static void replace(VillagerRoster loaded) {
        roster = loaded == null ? new VillagerRoster() : loaded;
        roster.save(VillagerRosterFiles.configFile());
    }

    public static String currentWorldKey(Minecraft client) {
        // Singleplayer worlds key on level name, servers on address. Anything else shares the
        // single "local:unknown" bucket.
        if (client != null && client.getSingleplayerServer() != null) return "local:" + client.getSingleplayerServer().getWorldData().getLevelName();
        if (client != null && client.getCurrentServer() != null && client.getCurrentServer().ip != null) return "remote:" + client.getCurrentServer().ip;
        return "local:unknown";
    }

    public static int count(Minecraft client) { return roster().count(currentWorldKey(client)); }

    /** Whether this exact trade is already owned by a stored roster villager. */
    public static boolean owns(Minecraft client, String tradeId) {
        // A null or empty id is never treated as owned.
        if (tradeId == null || tradeId.isEmpty()) return false;
        for (VillagerRoster.Entry entry : roster().entries(currentWorldKey(client)))
            for (VillagerRoster.LockedOffer offer : entry.trades())
                if (tradeId.equals(offer.tradeId())) return true;
        return false;
    }

    /** Stores the complete offer snapshot of an open merchant whose trades are locked. */
    public static void inspectOpenMerchant(Minecraft client, Villager villager, MerchantMenu menu) {
        // Only menus whose trades are locked are recorded.
        if (client == null || client.level == null || villager == null || menu == null || !TradeHall.menuLocked(menu)) return;
        // Nothing is recorded while the trade hall or the job-site reroller is running.
        if (TradeHall.isActive() || JobSiteReroller.isRunning()) return;
        // Catalog of every tier up to the villager's level, used to identify its offers.
        List<TradeEntry> catalog = new ArrayList<>();
        // At least tier 1 is listed; a level-3 trader is matched against tiers 1, 2 and 3
        // combined.
        int level = Math.max(1, menu.getTraderLevel());
        for (int tier = 1; tier <= level; tier++) catalog.addAll(TradeCatalog.list(client.level, villager, tier));
        List<VillagerRoster.LockedOffer> trades = new ArrayList<>();
        for (MerchantOffer offer : menu.getOffers()) {
            TradeEntry match = null;
            // The first catalog entry that identifies the offer wins. Unidentified offers are
            // still stored, with a built id.
            for (TradeEntry entry : catalog) if (entry.identifies(offer)) { match = entry; break; }
            trades.add(locked(offer, match));
        }
        BlockPos job = JobSiteFinder.find(client, villager);
        // With no job site found, the villager's own block position is stored instead.
        if (job == null) job = villager.blockPosition();
        String custom = villager.hasCustomName() && villager.getCustomName() != null ? villager.getCustomName().getString() : "";
        VillagerRoster.Entry entry = new VillagerRoster.Entry(villager.getUUID().toString(),
                dimensionId(client.level), job.getX(), job.getY(), job.getZ(), custom, McBridge.professionId(villager),
                level, System.currentTimeMillis(), List.copyOf(trades));
        VillagerRoster value = roster();
        value.upsert(currentWorldKey(client), entry);
        value.save(VillagerRosterFiles.configFile());
    }

    public static int pruneDeadLoadedVillagers(Minecraft client) {
        if (client == null || client.player == null || client.level == null) return 0;
        String world = currentWorldKey(client), dim = dimensionId(client.level);
        // Every villager the client has loaded counts, wherever it stands: it may have wandered far
        // from the job site its entry records.
        Set<String> live = new HashSet<>();
        for (Entity entity : client.level.entitiesForRendering()) if (entity instanceof Villager villager && villager.isAlive()) live.add(villager.getUUID().toString());
        Set<String> dead = new HashSet<>();
        for (VillagerRoster.Entry entry : roster().entries(world)) {
            if (!dim.equals(entry.dimension())) continue;
            // Stored positions are block corners; +0.5 on x and z measures to the block centre.
            double dx = entry.x() + 0.5D - client.player.getX();
            double dy = entry.y() - client.player.getY();
            double dz = entry.z() + 0.5D - client.player.getZ();
            // Compared squared against 64² = 4096 to avoid a square root. Farther entries are
            // kept, because their villagers may simply be unloaded.
            if (dx * dx + dy * dy + dz * dz > 64.0D * 64.0D) continue;
            // Within range, on this dimension, and not found alive among nearby villagers:
            // removed.
            if (!live.contains(entry.uuid())) dead.add(entry.uuid());
        }
        int removed = roster().removeAll(world, dead);
        // The file is only rewritten when something was actually removed.
        if (removed > 0) roster().save(VillagerRosterFiles.configFile());
        return removed;
    }

    public static String dimensionId(Level level) {
        return level == null ? "" : level.dimension().identifier().toString();
    }

    public static void clearWorld(Minecraft client) { roster().clearWorld(currentWorldKey(client)); roster().save(VillagerRosterFiles.configFile()); }

    /**
     * Builds a stored offer from a live merchant offer: the catalog id and name when
     * the offer was identified, otherwise an id built from direction, item, count and cost.
     */
    private static VillagerRoster.LockedOffer locked(MerchantOffer offer, TradeEntry match) {
        // An emerald first cost means the player buys the result; otherwise the first cost is the
        // item sold.
        boolean buy = offer.getCostA().is(Items.EMERALD);
        ItemStack traded = buy ? offer.getResult() : offer.getCostA();
        // When the sold side is empty, the result is recorded as the traded item instead.
        if (traded.isEmpty() && !offer.getResult().isEmpty()) { traded = offer.getResult(); buy = offer.getCostA().is(Items.EMERALD); }
        int amount = Math.max(1, traded.getCount());
        // The cost is the count on the opposite side from the traded item.
        int cost = buy ? offer.getCostA().getCount() : offer.getResult().getCount();
        String id = match == null ? "" : match.id;
        String name = match == null ? traded.getHoverName().getString() : match.name;
        String enchantment = ""; int level = 0;
        if (id.startsWith("enchant:")) {
            // Enchantment ids have the form enchant:<namespace>:<path>:<level>; the
            // level is appended to the name as a roman numeral if not already there.
            String[] parts = id.split(":");
            if (parts.length >= 4) {
                enchantment = parts[1] + ":" + parts[2];
                // An unparseable level stays 0, and no numeral is appended.
                try { level = Integer.parseInt(parts[3]); } catch (NumberFormatException ignored) {}
                String roman = VillagerRoster.roman(level);
                if (level > 0 && !name.endsWith(" " + roman) && !name.endsWith(roman)) name = name + " " + roman;
            }
        }
        if (id.isEmpty()) {
            // Unidentified offers get an id of the form buy:<item id>:<amount>:<cost> or
            // sell:<item id>:<amount>:<cost>.
            id = (buy ? "buy:" : "sell:") + TradeEntry.itemId(traded.getItem()) + ":" + amount + ":" + cost;
            name = traded.getHoverName().getString();
        }
        return new VillagerRoster.LockedOffer(id, name, enchantment, level, TradeEntry.itemId(traded.getItem()), amount, cost, cost, buy);
    }
}
