/*
 * Checks that VanillaBookPrices gives the same bounds as the first and last rolls of TradeOdds.
 * This covers book levels 1 to 5, treasure or not, and enchanted gear bases, and a few pinned
 * values show the cap of 64.
 */
package dev.dalmeto.villagerreroller.price;

import dev.dalmeto.villagerreroller.odds.TradeOdds;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VanillaBookPricesTest {
    @Test
    void bookRangeSpansTheOddsModelsRollsWithTheCap() {
        for (int level = 1; level <= 5; level++) {
            for (boolean treasure : new boolean[]{false, true}) {
                // Roll indexes start at 0, so the last index is one less than the count.
                int last = TradeOdds.bookRollCount(level) - 1;
                assertEquals(TradeOdds.bookCost(level, treasure, 0), VanillaBookPrices.min(level, treasure));
                assertEquals(TradeOdds.bookCost(level, treasure, last), VanillaBookPrices.max(level, treasure));
            }
        }
        assertEquals(5, VanillaBookPrices.min(1, false));
        assertEquals(19, VanillaBookPrices.max(1, false));
        assertEquals(64, VanillaBookPrices.max(5, false));
        // Level 5 non-treasure would reach 71 but is capped at 64.
        assertEquals(71, VanillaBookPrices.uncappedMax(5, false));
        assertEquals(90, VanillaBookPrices.uncappedMax(3, true));
    }

    @Test
    void gearRangeSpansTheOddsModelsRollsWithTheCap() {
        for (int base : new int[]{1, 10, 50}) {
            assertEquals(TradeOdds.gearCost(base, 0), VanillaBookPrices.enchantedGearMin(base));
            // Index 14 is the last gear roll. Base 10 spans 15 to 29, while base 50 reaches the
            // cap.
            assertEquals(TradeOdds.gearCost(base, 14), VanillaBookPrices.enchantedGearMax(base));
        }
        assertEquals(15, VanillaBookPrices.enchantedGearMin(10));
        assertEquals(29, VanillaBookPrices.enchantedGearMax(10));
        assertEquals(64, VanillaBookPrices.enchantedGearMax(50));
    }
}
