package dev.dalmeto.villagerreroller.odds;

/** Roll model constants and helpers used with {@link TradeOdds}. */
public final class VanillaRoll {
    private VanillaRoll() {
    }

    /**
     * Number of offers added per level.
     */
    public static final int OFFERS_PER_LEVEL = 2;

    /**
     * Weight of each enchantment-book listing.
     */
    public static final int UNIFORM_ENCHANTMENT_WEIGHT = 1;

    /**
     * Default for the trade-rebalance setting.
     */
    public static final boolean TRADE_REBALANCE_DEFAULT = false;

    /**
     * The values used for one inclusive numeric roll range. Reversed endpoints
     * are swapped; a span of up to 16 yields every value, a wider span only its
     * endpoints and midpoint.
     */
    public static int[] inclusive(int min, int max) {
        // Reversed endpoints are swapped before the span is measured.
        if (max < min) {
            int swap = min;
            min = max;
            max = swap;
        }
        int span = max - min;
        // A span of 16 yields 17 values, while 0..20 yields {0, 10, 20}.
        if (span > 16) {
            // Wide spans are reduced to endpoints and midpoint.
            return new int[]{min, (min + max) / 2, max};
        }
        int[] values = new int[span + 1];
        for (int i = 0; i < values.length; i++) values[i] = min + i;
        return values;
    }
}
