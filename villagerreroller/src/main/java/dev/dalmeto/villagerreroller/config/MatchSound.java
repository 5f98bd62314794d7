package dev.dalmeto.villagerreroller.config;

/**
 * Pure rules for the "match found" sound.
 */
public final class MatchSound {
    /** Default playback level, in percent of full volume. */
    public static final int DEFAULT_VOLUME = 100;

    private MatchSound() {}

    /** Forces a value into the 0-100 range. */
    public static int clampPercent(int percent) {
        // E.g. -5 gives 0 and 150 gives 100.
        return Math.max(0, Math.min(100, percent));
    }

    /** The multiplier applied to a sound's base volume; 100% plays it as recorded. */
    public static float scale(int volumePercent) {
        // E.g. 50 gives 0.5; input is clamped first, so the result stays within 0-1.
        return clampPercent(volumePercent) / 100f;
    }

    /**
     * Whether the match sound should play at all. A zero volume is the same as the toggle being
     * off.
     */
    public static boolean audible(boolean enabled, int volumePercent) {
        // Volume is clamped first, so a negative value also counts as silent.
        return enabled && clampPercent(volumePercent) > 0;
    }
}
