/*
 * Runs a session with three librarians on lecterns at x -2, 0 and 2 and trades with them. It
 * checks the My villagers list, its search, filter tabs, removal and dead-villager clearing, and
 * the Trading Hall screen. Last it checks the roster file left in config.
 */
package dev.dalmeto.villagerreroller.picker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** My villagers: traded librarians are recorded, listed with wanted states; V toggles; search, tabs, remove, clear (a live villager far from its job site stays). */
class MyVillagersJobTest {
    @Test
    void checklist(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "", "/setblock -2 1 3 lectern", "/setblock 0 1 3 lectern", "/setblock 2 1 3 lectern",
                "/summon villager -2 1 2", "/summon villager 0 1 2", "/summon villager 2 1 2", "/give @s paper 64",
                "/give @s emerald 64", "/give @s book 8", "tick 10", "/tp @s 0 1 0 facing 0 1 2", "use", "trade 1",
                "click Offers", "mouse 340 80", "mouse 440 130", "key V", "screen", "tick", "key V", "screen",
                "key ESCAPE", "/tp @s 0 1 0 facing -2 1 2", "use", "trade 2", "key ESCAPE", "use", "click List (2)", "screen",
                "click Search villagers or trades", "type bane", "screen", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "key BACKSPACE", "mouse 257 52", "screen", "mouse 204 52",
                "click Hall queue (0)", "tick", "key V", "screen", "tick", "key V", "screen", "key ESCAPE",
                "/tp @s 0 1 0 facing 2 1 2", "use", "trade 2", "key ESCAPE", "use", "key ESCAPE", "key V", "tick", "screen",
                "mouse 398 125", "screen", "/tp @s -3 1 1", "/kill @e[type=villager,sort=nearest,limit=1]",
                "/tp @e[type=villager,sort=furthest,limit=1] 2 1 80", "click Clear dead", "screen",
                "/tp @e[type=villager,sort=furthest,limit=1] 2 1 2", "shift on", "click Clear dead", "screen", "tick", "key V", "screen",
                "/tp @s 0 1 0 facing 2 1 2", "use");
        // s[0] is everything before the first screen command. Each later s[n] holds the nth screen
        // dump plus all script output up to the next screen command.
        String[] s = out.split("> screen\n");
        // The librarian at the lectern (0, 1, 3) is listed after one trade, with its paper offer.
        assertTrue(s[1].startsWith("screen: MyVillagersScreen") && s[1].contains("| Librarian #1\n|  · Librarian · Novice\n| (0, 1, 3 · 3m)"));
        assertTrue(s[1].contains("| 24 Paper → 1 em") && s[1].contains("no villager sells it yet"));
        assertTrue(s[2].startsWith("screen: MerchantScreen"));
        // s[3] shows the other librarian's book at 27 emeralds against a want of ≤8, with #2 named
        // as best.
        assertTrue(s[3].contains("! Bane of Arthropods II (27 em · want ≤8)") && s[3].contains("best is 27 emeralds at #2"));
        assertTrue(s[3].contains("| ★ Book"));
        // Typing bane narrows the list to one match that is not Librarian #1. The four backspaces
        // then remove those letters.
        assertTrue(s[4].contains("Showing 1–1 of 1") && !s[4].contains("Librarian #1"));
        assertTrue(s[5].contains("Needed (1)") && s[5].contains("Librarian #2") && !s[5].contains("Librarian #1"));
        assertTrue(s[6].startsWith("screen: MyVillagersScreen") && s[7].startsWith("screen: TradeHallScreen"));
        // Clicking at 398 125 drops the villager at x 0, leaving two of three.
        assertTrue(s[8].contains("Showing 1–3 of 3") && s[9].contains("Showing 1–2 of 2") && !s[9].contains("(0, 1, 3"));
        // A plain Clear dead removes the killed villager but keeps the live one sent to z 80. With
        // shift held, the next Clear dead empties the list.
        assertTrue(s[10].contains("Showing 1–1 of 1") && s[10].contains("(2, 1, 3"));
        assertTrue(s[11].contains("No villagers saved in this world yet") && s[12].startsWith("screen: none"));
        String file = Files.readString(dir.resolve("config/villager_reroller-villagers.json"));
        // The roster is grouped under the world key local:New World. Only the x 2 villager
        // remains, saved with its bookshelf trade id.
        assertTrue(file.contains("\"local:New World\": [\n      {") && file.contains("\"x\": 2,"));
        assertTrue(file.contains("\"tradeId\": \"buy:minecraft:bookshelf:1:9:9\"") && !file.contains("\"x\": 0,"));
    }
}
