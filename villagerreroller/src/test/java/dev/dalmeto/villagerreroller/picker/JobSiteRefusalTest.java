/*
 * Feeds one scripted session to Launch.run and checks that each refused Start press gets its own
 * chat reply, in order. It then checks that K and the attempt limit each stop a run.
 */
package dev.dalmeto.villagerreroller.picker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each refusal answers the press that caused it and starts nothing; K and the attempt limit stop a run. */
class JobSiteRefusalTest {
    @Test
    void refusalsAndStops(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Config is written before launch. The bare hand is not allowed, so a missing axe is a
        // refusal, and maxAttempts 1 ends the later run after a single attempt.
        Files.writeString(dir.resolve("config/villager_reroller.json"), "{\"allowBareHand\": false, \"maxAttempts\": 1}");
        String out = Launch.run(dir, "", "key K", "tick", "/summon villager ~2 ~ ~", "/setblock ~3 ~ ~ lectern",
                "tick 20", "use", "click Offers", "tick", "click Start", "mouse 390 58", "type Mending", "mouse 330 80",
                "click Start", "/give @p lectern 2", "click Start", "/give @p iron_axe", "click Start", "tick 5",
                "key K", "tick", "use", "click Start", "tick 100", "/give @p paper 64", "/give @p emerald 64",
                "/give @p book", "trade 1", "click Start");
        // Each search starts where the previous match was found, so the messages must appear in
        // this order. A miss leaves -1 and fails with the full output attached.
        int at = 0;
        for (String expected : new String[]{"> key K\n> tick\n[chat] Open a villager's trade screen first.",
                "> click Start\n[chat] Pick at least one trade first.",
                "> click Start\n[chat] You need the job site block in your inventory to put it back.",
                "> click Start\n[chat] No usable tool to break the job site.",
                "> click Start\n> tick 5\n> key K\n> tick\n[chat] Reroll stopped.\n[toast] Villager Reroller: Reroll stopped.",
                "> tick 100\n[chat] Gave up: the attempt limit was reached.",
                "[trade] ", "> click Start\n[chat] This villager's trades are locked in: it has been traded with."}) {
            at = out.indexOf(expected, at);
            assertTrue(at >= 0, expected + "\n---\n" + out);
        }
    }
}
