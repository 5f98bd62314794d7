// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.util;

// The clock is simulated: it starts at 0 and only moves when the launcher advances it (50 ms a tick).
public final class Util {
    private static long millis;

    private Util() {
    }

    public static long getMillis() {
        return millis;
    }

    public static void advanceMillis(long delta) {
        millis += delta;
    }
}
