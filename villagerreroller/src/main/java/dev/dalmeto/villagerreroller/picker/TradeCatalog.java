/*
 * Forwards each trade query for a villager at a given villager level to RegistryTrades26_3 with
 * the same arguments, returning its answer unchanged; the class holds no state of its own.
 */
package dev.dalmeto.villagerreroller.picker;

import java.util.List;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

/** Trade lists for a villager, backed by RegistryTrades26_3. */
public final class TradeCatalog {
    /**
     * Private so the class is used only through its static methods.
     */
    private TradeCatalog() {
    }

    public static List<TradeEntry> list(Level level, Villager villager, int villagerLevel) {
        return RegistryTrades26_3.list(level, villager, villagerLevel);
    }

    public static int[] offerCounts(Level level, Villager villager, int villagerLevel) {
        return RegistryTrades26_3.offerCounts(level, villager, villagerLevel);
    }

    public static boolean allowDuplicates(Level level, Villager villager, int villagerLevel) {
        return RegistryTrades26_3.allowDuplicates(level, villager, villagerLevel);
    }
}
