package dev.dalmeto.villagerreroller.odds;

/**
 * The server-tick pace of the two scans {@link TradeOdds} prices.
 */
public final class AttemptPace {
    /**
     * The gap between two trade-cycling checks, in server ticks.
     */
    public static final int TRADE_CYCLING_TICKS = 8;

    /**
     * The gap between two job-site attempts, in server ticks.
     */
    public static final int JOB_SITE_TICKS = 140;

    /**
     * Holds constants only and is never instantiated. At 20 ticks a second, 8 ticks is 0.4 s.
     */
    private AttemptPace() {
    }
}
