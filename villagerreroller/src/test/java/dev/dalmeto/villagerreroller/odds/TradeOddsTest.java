/*
 * Checks the trade odds model end to end. Rolled rows are grouped into listings and weighted
 * branches, and the exact hit probability is compared with a seeded simulation and with
 * hand-worked fractions. Estimates are checked for attempt counts, display text and impossible
 * selections, and the inclusive range helper of VanillaRoll is checked last.
 */
package dev.dalmeto.villagerreroller.odds;

import dev.dalmeto.villagerreroller.odds.TradeOdds.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class TradeOddsTest {
    /**
     * Each value is the highest price accepted for that key. Keys absent here, such as shelf or
     * glass, are never wanted.
     */
    private static final Map<String, Integer> TARGETS = Map.of(
        "mending:1", 10, "sharpness:2", 20, "axe", 20, "paper", 5, "a", 2, "b", 1);

    /**
     * All three rows share the books group, so they form one weighted listing. Their weights of 1
     * and 3 give the 1/4 and 3/4 split, and the two sharpness rows share their 3/4 equally.
     */
    private static final List<RolledRow> BOOKS = List.of(
        new RolledRow("mending:1", 0, 0, Roll.book("books", "mending", 1, 1, true)),
        new RolledRow("sharpness:1", 0, 0, Roll.book("books", "sharpness", 3, 1, false)),
        new RolledRow("sharpness:2", 0, 0, Roll.book("books", "sharpness", 3, 2, false)));

    // Five listings: weighted books, gear, a uniform fixed branch, a together branch, a plain sell.
    private static Pool librarian(int[] offers, boolean duplicates) {
        // Copied into an ArrayList because BOOKS is immutable, so addAll on it would throw.
        List<RolledRow> rows = new ArrayList<>(BOOKS);
        rows.addAll(List.of(
            new RolledRow("axe", 0, 0, Roll.gear("gear", 10)),
            new RolledRow("paper", 3, 7, Roll.fixed("fixed")),
            new RolledRow("shelf", 9, 12, Roll.fixed("fixed")),
            new RolledRow("a", 1, 4, Roll.together("together")),
            new RolledRow("b", 2, 2, Roll.together("together")),
            new RolledRow("glass", 0, 0, Roll.sell("sell"))));
        return TradeOdds.pool(rows, offers, duplicates);
    }

    /**
     * Runs once per duplicates flag so both ways of drawing offers are checked.
     */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void exactEstimateMatchesItsOwnSimulation(boolean duplicates) {
        Pool pool = librarian(new int[]{2, 3}, duplicates);
        double exact = TradeOdds.estimate(pool, TARGETS, AttemptPace.TRADE_CYCLING_TICKS).probability();
        // Keeps the case away from 0 and 1, where agreement with the simulation would prove
        // little.
        assertTrue(exact > 0.2 && exact < 0.9, "exact " + exact);
        // With 200,000 trials the standard error near p = 0.5 is about 0.0011, so 0.005 allows
        // roughly four and a half of them. Seed 42 keeps the run repeatable.
        assertEquals(exact, TradeOdds.simulate(pool, TARGETS, 42L, 200_000), 0.005);
    }

    @Test
    void rowsGroupIntoWeightedBranchesOfUniformResults() {
        // Worked total: 0.25/15 ≈ 0.0167, plus 0.375 × 0.52 = 0.195, about 0.212.
        Pool books = TradeOdds.pool(BOOKS, new int[]{1}, false);
        // Mending 1/4 of the time, passing 1 of 15 rolls; sharpness 3/4, level II half of that, passing 13 of 25.
        assertEquals(0.25 / 15 + 0.75 * 0.5 * 13 / 25, TradeOdds.hitProbability(books, TARGETS), 1e-12);
    }

    @Test
    void sampledDrawOfManyListingsMatchesSimulation() {
        List<Listing> listings = new ArrayList<>();
        // Twenty-five single-result listings whose second Fixed argument runs from 10 to 34, so
        // each listing has its own chance. Drawing 12 of them without duplicates exercises the
        // sampled draw the test is named for.
        for (int i = 0; i < 25; i++) {
            listings.add(new Listing(List.of(new Branch(1, false, List.of(new Result("t", new Price.Fixed(1, 10 + i)))))));
        }
        Pool pool = new Pool(new int[]{12}, false, listings);
        Map<String, Integer> targets = Map.of("t", 1);
        assertEquals(TradeOdds.simulate(pool, targets, 7L, 100_000), TradeOdds.hitProbability(pool, targets), 0.015);
    }

    @Test
    void estimateReportsAttemptsAndTime() {
        Pool pool = new Pool(new int[]{1}, false, List.of(new Listing(List.of(
            new Branch(1, false, List.of(new Result("t", new Price.Fixed(1, 1000))))))));
        Estimate estimate = TradeOdds.estimate(pool, Map.of("t", 1), AttemptPace.JOB_SITE_TICKS);
        // Fixed(1, 1000) with a cap of 1 reports one hit in 1000 attempts. The same pool with a
        // cap of 10 at trade-cycling pace reads only 40 sec.
        assertEquals(1000, estimate.oneIn());
        assertEquals("1,000", estimate.oneInText());
        assertEquals("1.9 hr", estimate.timeText());
        assertEquals("40 sec", TradeOdds.estimate(pool, Map.of("t", 10), AttemptPace.TRADE_CYCLING_TICKS).timeText());
    }

    @Test
    void selectionNoOfferCanMeetIsImpossible() {
        // Treasure Mending I costs at least 10 emeralds, and "x" is in no listing.
        Estimate estimate = TradeOdds.estimate(librarian(new int[]{4}, false), Map.of("mending:1", 9, "x", 64), 8);
        // Either target alone is out of reach here. An impossible estimate reports zero
        // probability and empty time text, while an empty target map gives null instead of an
        // estimate.
        assertTrue(estimate.impossible());
        assertEquals(0.0, estimate.probability());
        assertEquals("", estimate.timeText());
        assertNull(TradeOdds.estimate(librarian(new int[]{4}, false), Map.of(), 8));
    }

    @Test
    void inclusiveRangeSwapsAndThinsWideSpans() {
        // Bounds given high-first are swapped. A span of 17 values is kept whole, while 0 to 17
        // shrinks to its two ends and 8.
        assertArrayEquals(new int[]{3, 4, 5}, VanillaRoll.inclusive(5, 3));
        assertEquals(17, VanillaRoll.inclusive(0, 16).length);
        assertArrayEquals(new int[]{0, 8, 17}, VanillaRoll.inclusive(0, 17));
    }
}
