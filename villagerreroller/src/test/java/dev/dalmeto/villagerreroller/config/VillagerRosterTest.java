/*
 * Tests VillagerRoster.evaluateWanted with a single Mending pick for librarians. Each test builds
 * villagers and offers, then expects one check with its state, best cost and best villager. The
 * villager index counts from 1 and is 0 when no librarian sells the trade.
 */
package dev.dalmeto.villagerreroller.config;

import dev.dalmeto.villagerreroller.config.VillagerRoster.*;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class VillagerRosterTest {
    private static final String LIB = "minecraft:librarian";

    private static Entry villager(String profession, LockedOffer... offers) {
        // Only the profession and the offers matter to these tests; the other fields are fixed
        // fillers.
        return new Entry("u" + offers.length, "overworld", 0, 64, 0, "", profession, 1, 0L, List.of(offers));
    }

    /**
     * An effective value of 0 leaves the listed emerald price in force, as the second test's cost
     * of 25 shows.
     */
    private static LockedOffer offer(String tradeId, int emeralds, int effective, boolean pays) {
        return new LockedOffer(tradeId, "", "", 0, "", 1, emeralds, effective, pays);
    }

    private static WantedCheck check(int cap, LockedOffer wanted, Entry... roster) {
        ProfessionPicks picks = new ProfessionPicks();
        picks.replaceCatalog(LIB, Set.of("mending"), Map.of("mending", cap));
        List<Entry> list = new java.util.ArrayList<>(List.of(roster));
        // The wanted villager goes last, so it becomes villager 2 when the roster has one entry.
        if (wanted != null) list.add(villager(LIB, wanted));
        // The name lookup returns null, yet the first test still expects the display name
        // "Mending".
        List<WantedCheck> checks = VillagerRoster.evaluateWanted(picks, list, id -> null);
        assertEquals(1, checks.size());
        return checks.get(0);
    }

    @Test
    void cheapestSellerWithinCapIsLockedIn() {
        // Villager 2 lists 30 but is discounted to 12 (effective cost wins), exactly the cap; villager 1 asks 20.
        WantedCheck c = check(12, offer("mending", 30, 12, true), villager(LIB, offer("mending", 20, 0, true)));
        assertEquals(WantedState.LOCKED_IN, c.state());
        assertEquals(12, c.bestCost());
        // Villager 2 wins because its cost of 12 is below villager 1's 20.
        assertEquals(2, c.bestVillagerIndex());
        assertEquals("Mending", c.displayName());
    }

    @Test
    void cheapestSellerAboveCapIsOverCap() {
        // The cheaper seller asks 25, which is above the cap of 10, so the state is OVER_CAP and
        // it names villager 1.
        WantedCheck c = check(10, offer("mending", 40, 0, true), villager(LIB, offer("mending", 25, 0, true)));
        assertEquals(WantedState.OVER_CAP, c.state());
        assertEquals(25, c.bestCost());
        assertEquals(1, c.bestVillagerIndex());
    }

    @Test
    void nonEmeraldOfferFitsAnyCap() {
        // An offer that isn't paid in emeralds counts as within the cap, even a cap of 1.
        assertEquals(WantedState.LOCKED_IN, check(1, offer("mending", 40, 0, false)).state());
    }

    @Test
    void tradeSoldOnlyByAnotherProfessionIsMissing() {
        // Only a farmer sells mending, and the librarian sells other trades, so the librarian pick
        // has no seller.
        WantedCheck c = check(64, null, villager("minecraft:farmer", offer("mending", 1, 0, true)),
            villager(LIB, offer("unbreaking", 0, 0, true), offer("efficiency", 0, 0, true)));
        assertEquals(WantedState.MISSING, c.state());
        assertEquals(0, c.bestVillagerIndex());
        assertEquals(0, c.bestCost());
    }
}
