/*
 * Runs a reroll on the dedicated server that costs two emeralds per attempt. The run covers the
 * hello, a paid search that finds the Bookshelf trade, a denial once the emeralds are cleared, and
 * a disconnect during a later run.
 */
package dev.dalmeto.villagerreroller.net;

import dev.dalmeto.villagerreroller.Launch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Server reroll on the dedicated server: hello, paid reroll to found, cost denial, disconnect mid-run. */
class ServerRerollTest {
    @TempDir
    Path dir;

    @Test
    void serverRerollsChargesAndStops() throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Files.createDirectories(dir.resolve("config"));
        // Three emeralds pay for at least one two-emerald reroll. Clearing them later makes the
        // next Start unpayable.
        Files.writeString(dir.resolve("config/villager_reroller-server.json"), "{\"cost\":\"emeralds\",\"costAmount\":2}");
        String out = Launch.run(dir, "--server dedicated", "tick 5", "/setblock 2 1 1 minecraft:lectern",
                "/give @s minecraft:emerald 3", "/summon minecraft:villager 2 1 0", "tick 40", "use", "click Offers",
                // pick the Bookshelf row
                "mouse 360 80", "click Start", "tick 40", "/setblock 2 1 1 minecraft:lectern keep", "/clear @s minecraft:emerald",
                // swap the pick to Bane of Arthropods II: no emeralds left now
                "mouse 360 80", "mouse 360 140", "click Start", "tick 10",
                "/give @s minecraft:emerald 9", "click Start", "disconnect");
        assertTrue(out.contains("server capability villager_reroller:v1 costKind=1 amount=2"), out);
        // The events must show in this order, ending with the villager gone after the disconnect.
        assertTrue(out.matches("(?s).*rerolled villager.*Found a trade you picked!.*Could not set the block.*Removed 1 item.*"
                + "You can't pay the server's reroll cost\\..*The villager is gone\\..*"), out);
        // No job-site run starts, because the server offers the capability.
        assertTrue(!out.contains("Trade reroll started"), out);
    }
}
