/*
 * On the integrated server, which sends no hello, Start uses the job-site loop. The test counts
 * the log note and checks that no server reroll begins.
 */
package dev.dalmeto.villagerreroller.net;

import dev.dalmeto.villagerreroller.Launch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Integrated server, no hello: Start falls back to the job-site loop, noting it once. */
class ServerFallbackTest {
    @TempDir
    Path dir;

    @Test
    void startUsesJobSiteAndNotesOnce() throws Exception {
        // Sending the simple logger to stdout puts the log notes in the captured output.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        // The first Start comes before the player has a lectern and an axe. The second comes after
        // both are given.
        String out = Launch.run(dir, "", "tick 5", "/setblock 2 1 1 minecraft:lectern",
                "/summon minecraft:villager 2 1 0", "tick 40", "use", "click Offers", "mouse 360 80", "click Start",
                "/give @s minecraft:lectern", "/give @s minecraft:iron_axe", "click Start", "tick 5");
        // Splitting with limit -1 gives one more piece than there are matches, so 2 means the note
        // appeared exactly once over both Starts.
        assertEquals(2, out.split("capability absent, using job site", -1).length, out);
        assertTrue(out.contains("Trade reroll started at 2 1 1"), out);
        assertTrue(!out.contains("server reroll started"), out);
    }
}
