/*
 * Runs one scripted game session with a maximum of three attempts and checks its printed lines in
 * order. The session covers a Mending search that gives up, a search with the filter cleared that
 * finds a trade, a failed lectern placement, a trade, and a last Start that reports the villager's
 * trades as locked in. Trade Cycling, not the job-site method, does the rerolling, so the lectern
 * can stay in place.
 */
package dev.dalmeto.villagerreroller.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trade Cycling on both sides: the method button switches to it and Start cycles the offers in
 * place. The player holds no lectern, which the job-site method would need.
 */
class TradeCyclingMethodTest {
    @Test
    void cyclesInPlace(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // With a limit of three attempts, the first Start, which filters for Mending, ends with
        // the "Gave up" line.
        Files.writeString(dir.resolve("config/villager_reroller.json"), "{\"maxAttempts\": 3}");
        String out = Launch.run(dir, "", "/summon villager ~2 ~ ~", "/setblock ~3 ~ ~ lectern", "tick 20", "use",
                "click Offers", "tick", "click Job site", "mouse 390 58", "type Mending", "mouse 330 80", "click Start",
                "tick", "screen", "tick 40", "mouse 390 58", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "mouse 330 80", "click Start",
                "tick 40", "screen", "/setblock ~3 ~ ~ lectern", "/give @p emerald 64", "/give @p paper 64",
                "/give @p book", "trade 1", "click Start");
        // at holds where the previous expected text began, so each search starts there and the
        // texts must appear in this order.
        int at = 0;
        for (String expected : new String[]{"> tick\n> screen\n", "| Rerolling… attempt 2", "| Trade Cycling",
                "> tick 40\n[chat] Gave up: the attempt limit was reached.", "> tick 40\n[chat] Found a trade you picked!",
                "| 9 Emerald -> 1 Bookshelf", "Could not set the block", "[trade] ",
                "> click Start\n[chat] This villager's trades are locked in"}) {
            at = out.indexOf(expected, at);
            // On failure the message shows the text that was missing and the whole output.
            assertTrue(at >= 0, expected + "\n---\n" + out);
        }
    }
}
