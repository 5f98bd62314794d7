/*
 * Unit tests the pure checks behind a reroll: cooldown, reach, whether the villager is still
 * fresh, cost by currency kind, and a player's total XP.
 */
package dev.dalmeto.villagerreroller.server;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RerollRulesTest {
    @Test
    void cooldownBlocksUntilItsLastTickAndAtLeastOneTick() {
        // A last tick of -1 never blocks. Otherwise the block ends at 100 + 20 = 120, and a
        // cooldown of 0 or less still blocks the same tick.
        assertFalse(RerollRules.coolingDown(0, -1, 20));
        assertTrue(RerollRules.coolingDown(119, 100, 20));
        assertFalse(RerollRules.coolingDown(120, 100, 20));
        assertTrue(RerollRules.coolingDown(100, 100, 0));
        assertFalse(RerollRules.coolingDown(101, 100, -5));
    }

    @Test
    void distanceIsClampedAndOtherLevelIsAlwaysTooFar() {
        // The limit is clamped to 1..64 and compared with a squared distance: 8 allows 64, 100
        // clamps to 64 and allows 4096, and 0.5 clamps to 1. A false first flag is too far even at
        // distance 0.
        assertTrue(RerollRules.tooFar(false, 0, 8));
        assertFalse(RerollRules.tooFar(true, 64, 8));
        assertTrue(RerollRules.tooFar(true, 64.01, 8));
        assertFalse(RerollRules.tooFar(true, 4096, 100));
        assertTrue(RerollRules.tooFar(true, 4097, 100));
        assertFalse(RerollRules.tooFar(true, 1, 0.5));
        assertTrue(RerollRules.tooFar(true, 1.01, 0.5));
    }

    @Test
    void onlyAnUntouchedNoviceIsFresh() {
        assertFalse(RerollRules.locked(false, 5, 100, true));
        assertFalse(RerollRules.locked(true, 1, 0, false));
        assertTrue(RerollRules.locked(true, 2, 0, false));
        assertTrue(RerollRules.locked(true, 1, 1, false));
        assertTrue(RerollRules.locked(true, 1, 0, true));
    }

    @Test
    void affordChecksTheMatchingCurrency() {
        // Kind 0 is free, kind 1 compares the need with the third argument, kind 2 with the
        // fourth, and an unknown kind is refused.
        assertTrue(RerollRules.canAfford(0, 50, 0, 0));
        assertTrue(RerollRules.canAfford(1, 0, 0, 0));
        assertTrue(RerollRules.canAfford(1, 5, 5, 0));
        assertFalse(RerollRules.canAfford(1, 5, 4, 100));
        assertTrue(RerollRules.canAfford(2, 30, 0, 30));
        assertFalse(RerollRules.canAfford(2, 30, 100, 29));
        assertFalse(RerollRules.canAfford(7, 1, 100, 100));
    }

    @Test
    void xpTotalFollowsEachCurveBranchPlusProgress() {
        // Level 16 gives 16² + 6·16 = 352. Progress adds a share of the third argument, so 352 +
        // 0.5·37 = 370.5 gives 371.
        assertEquals(352, RerollRules.totalXp(16, 0f, 37));
        assertEquals(394, RerollRules.totalXp(17, 0f, 42));
        assertEquals(1507, RerollRules.totalXp(31, 0f, 112));
        assertEquals(1628, RerollRules.totalXp(32, 0f, 121));
        assertEquals(371, RerollRules.totalXp(16, 0.5f, 37));
        assertEquals(0, RerollRules.totalXp(-3, 0f, 7));
        assertEquals(7, RerollRules.totalXp(1, 0.5f, 0));
    }
}
