/*
 * Tests the scroll offset of names wider than their box and the layout of a trade name beside its
 * price.
 */
package dev.dalmeto.villagerreroller.text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TextLayoutTest {
    @Test
    void scrollSwingsOverTheOverflowWithAPeriodFloor() {
        // With 20 pixels to spare the offset starts at 20 and is back to 0 at 5,000. A name that
        // fits, or a zero-width box, gives 0.
        assertEquals(0, ScrollingNames.offset(90, 100, 1234));
        assertEquals(0, ScrollingNames.offset(50, 0, 0));
        assertEquals(20, ScrollingNames.offset(120, 100, 0));
        assertEquals(0, ScrollingNames.offset(120, 100, 5_000));
        assertEquals(18, ScrollingNames.offset(120, 100, 1_250)); // eased: a plain cosine would give 17
        assertEquals(4, ScrollingNames.offset(104, 100, 3_000));
        assertEquals(0, ScrollingNames.offset(104, 100, 1_500));
        // Sampling every 97 ms over ten seconds keeps the offset inside 0 to 20.
        for (long t = 0; t < 10_000; t += 97) {
            int offset = ScrollingNames.offset(120, 100, t);
            assertTrue(offset >= 0 && offset <= 20, "t " + t);
        }
    }

    @Test
    void nameSpanEndsBeforeThePriceAndClipsTheScrolledName() {
        assertEquals(164, TradeNameLayout.priceX(10, 200, 30));
        assertEquals(110, TradeNameLayout.availableWidth(200, 30));
        assertEquals(146, TradeNameLayout.clippedRight(36, 146, 150, 20));
        // A right edge of 500 is held back to 136, while 146 passes through unchanged.
        assertEquals(136, TradeNameLayout.clippedRight(36, 500, 100, -10));
    }
}
