package dev.dalmeto.villagerreroller.text;

/**
 * Horizontal-scroll math for trade names that exceed their row, free of Minecraft types.
 */
public final class ScrollingNames {
    /** Seconds of scroll period per pixel of overflow. */
    public static final double PERIOD_PER_PIXEL = 0.5;

    /** Floor on the scroll period, seconds, so short overflow does not scroll too fast. */
    public static final double MIN_PERIOD_SECONDS = 3.0;

    private ScrollingNames() {
    }

    /**
     * Horizontal left-shift, in pixels, for {@code epochMillis}: 0 while the name fits, otherwise between 0
     * and {@code textWidth - availableWidth}, moving back and forth and easing at both ends. Deterministic
     * in {@code epochMillis}.
     */
    public static int offset(int textWidth, int availableWidth, long epochMillis) {
        // With no room at all, or a name that fits, the name is not shifted.
        if (availableWidth <= 0 || textWidth <= availableWidth) {
            return 0;
        }
        int overflow = textWidth - availableWidth;
        double seconds = epochMillis / 1000.0;
        // With 20 px of overflow the period is 10 s. With 4 px, 2 s is raised to the 3 s floor.
        double period = Math.max(overflow * PERIOD_PER_PIXEL, MIN_PERIOD_SECONDS);
        // sin(pi/2 * cos(angle))/2 + 0.5 runs from 1 to 0 and back each period, lingering near both ends.
        double angle = 2.0 * Math.PI * seconds / period;
        double phase = Math.sin(Math.PI / 2.0 * Math.cos(angle)) / 2.0 + 0.5;
        // The cast truncates, so the shift only reaches the full overflow when phase is exactly 1.
        // The clamps below guard against rounding past either end.
        int shift = (int) (phase * overflow);
        if (shift < 0) {
            return 0;
        }
        return Math.min(shift, overflow);
    }
}
