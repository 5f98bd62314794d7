/*
 * Three end-to-end sessions of the trading hall. The first queues three librarians and walks
 * passes through blocked rows, a stop, a full run, skip reasons, removal and clearing. The second
 * stops a pass while trades are still opening. The third gives two villagers different picks and
 * checks that each is rerolled toward, and saved with, its own.
 */
package dev.dalmeto.villagerreroller.picker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trading hall: queue three librarians, see why a row is blocked, stop a pass, run one, score skips, remove, clear. */
class TradeHallJobTest {
    @Test
    void hallPass(@TempDir Path dir) throws Exception {
        // Queue is clicked twice on the third villager, yet the hall still lists only three
        // entries.
        String out = Launch.run(dir, "", "/setblock -2 1 3 lectern", "/setblock 0 1 3 lectern", "/setblock 2 1 3 lectern",
                "/summon villager -2 1 2", "/summon villager 0 1 2", "/summon villager 2 1 2", "/give @s iron_axe",
                "/give @s lectern 4", "/give @s emerald 64", "tick 10",
                "/tp @s 0 1 0 facing -2 1 2", "use", "click Offers", "mouse 340 80", "click Queue", "key ESCAPE",
                "/tp @s 0 1 0 facing 0 1 2", "use", "click Queue", "key ESCAPE",
                "/tp @s 0 1 0 facing 2 1 2", "use", "click Queue", "click Queue", "click Hall (3)", "screen",
                "/tp @s 3 1 1", "/tp @e[type=villager,sort=nearest,limit=1] 6 1 2", "/tp @s 0 1 0", "screen",
                "/tp @e[type=villager,sort=furthest,limit=1] 20 1 2", "screen",
                "/tp @e[type=villager,sort=furthest,limit=1] 2 1 2", "click Start pass", "tick 3", "screen",
                "key K", "tick 20", "screen", "click Done",
                "key V", "tick", "click Hall queue (3)", "click Start pass", "tick 300", "screen", "click Done", "screen",
                "/tp @s 0 1 0 facing -2 1 2", "use", "trade 1", "key ESCAPE", "/kill @e[type=villager,sort=nearest,limit=1]",
                "key V", "tick", "click Hall queue (3)", "click Start pass", "tick 40", "screen", "click Done",
                "key V", "tick", "click Hall queue (3)", "click Remove", "screen", "click Clear", "screen");
        // s[n] holds the nth screen dump plus everything printed up to the next screen command.
        // That is why a pass-finished message lands in the slice before the dump of its results,
        // as s[5] and s[7] show.
        String[] s = out.split("> screen\n");
        assertTrue(out.contains("[actionbar] Queued Librarian (targets: 1)"));
        assertTrue(s[1].contains("3. Librarian · (2, 1, 3)\n| ready\n| Bookshelf ≤9") && !s[1].contains("4. Lib"));
        // Moving one villager to x 6 with the player at the origin gives out of reach. Moving the
        // furthest one to x 20 gives no job site found.
        assertTrue(s[2].contains("Skipped: out of reach") && s[3].contains("Skipped: no job site found"));
        assertTrue(s[3].contains("[actionbar] Villager 1 of 3: Librarian · Looking at the job site"));
        assertTrue(s[4].contains("hud| Trading Hall\nhud| Villager 1 of 3: Librarian\nhud| Rerolling"));
        // Pressing K mid-pass leaves one slot failed as stopped and the rest cancelled.
        assertTrue(s[5].contains("| Failed: stopped") && s[5].contains("| Cancelled"));
        assertTrue(s[5].contains("[chat] Trading hall pass finished: Found 3 · Skipped 0 · Failed 0\n[toast] Trading Hall Summary: Found 3"));
        // In the full pass the villager at x -2 needed one reroll and the one at x 2 needed none.
        assertTrue(s[6].contains("1. Librarian · (-2, 1, 3)\n| Found after 1 rerolls") && s[6].contains("(2, 1, 3)\n| Found after 0 rerolls"));
        assertTrue(s[7].startsWith("screen: none") && !s[7].contains("hud| Trading Hall"));
        // After trading with the x -2 villager and killing the nearest one, the next pass skips
        // those two as locked in and gone and finds one.
        assertTrue(s[8].contains("Skipped: trades locked in") && s[8].contains("Skipped: villager gone"));
        assertTrue(s[7].contains("[chat] Trading hall pass finished: Found 1 · Skipped 2 · Failed 0"));
        // Remove drops the last entry, and Clear then empties the queue.
        assertTrue(s[9].contains("2. Librarian") && !s[9].contains("3. Librarian"));
        assertTrue(s[10].contains("No villagers queued."));
    }

    @Test
    void stopWhileOpeningTradesCancelsTheSlot(@TempDir Path dir) throws Exception {
        String out = Launch.restart(dir, "", "/setblock 0 1 3 lectern", "/summon villager 0 1 2", "/give @s iron_axe",
                "/give @s lectern 4", "tick 10", "/tp @s 0 1 0 facing 0 1 2", "use", "click Offers", "mouse 340 80",
                "click Queue", "click Hall (1)", "click Start pass", "tick 2", "key K", "tick 20");
        // Stopping at tick 2, while the slot still shows Opening trades, ends the pass with all
        // counts at zero and never reaches Rerolling.
        String stopped = out.substring(out.indexOf("> key K"));
        assertTrue(out.contains("Librarian · Opening trades\n> key K"), out);
        assertTrue(stopped.contains("[chat] Trading hall pass finished: Found 0 · Skipped 0 · Failed 0") && !stopped.contains("Rerolling"), stopped);
    }

    @Test
    void eachSlotRerollsTowardItsOwnPicks(@TempDir Path dir) throws Exception {
        // The first villager gets mending by search and right-click. On the second, seven
        // backspaces erase mending before binding is typed and picked the same way.
        String out = Launch.restart(dir, "", "/setblock -2 1 3 lectern", "/setblock 2 1 3 lectern", "/summon villager -2 1 2",
                "/summon villager 2 1 2", "/give @s iron_axe", "/give @s lectern 4", "/give @s emerald 64", "/give @s book 2",
                "/give @s paper 64", "tick 10", "/tp @s 0 1 0 facing -2 1 2", "use", "click Offers", "click Search...",
                "type mending", "mouse 430 80 right", "click Queue", "key ESCAPE", "/tp @s 0 1 0 facing 2 1 2", "use",
                "mouse 340 80", "click Search...", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type binding", "mouse 430 80 right", "click Queue",
                "click Hall (2)", "click Start pass", "tick 3000", "click Done", "/tp @s 0 1 0 facing 2 1 2", "use", "trade 1",
                "key ESCAPE", "use", "key ESCAPE", "/tp @s 0 1 0 facing -2 1 2", "use", "trade 1", "key ESCAPE", "use");
        Path picks = dir.resolve("config/villager_reroller-picks.json");
        assertTrue(out.contains("Trading hall pass finished: Found 2 · Skipped 0"));
        // The right-clicked pick is saved with Integer.MAX_VALUE, 2147483647, as its value.
        assertTrue(Files.readString(picks).contains("\"enchant:minecraft:binding_curse:1\": 2147483647\n    }"));
        String[] roster = Files.readString(dir.resolve("config/villager_reroller-villagers.json")).split("\"x\": ");
        // Splitting on the x key gives one leading part plus one part per saved villager, so 3
        // parts means exactly two villagers.
        assertEquals(3, roster.length);
        // File order is not fixed, so each entry is found by its x prefix, and "-2," and "2,"
        // cannot be confused.
        String a = roster[1].startsWith("-2,") ? roster[1] : roster[2], b = roster[1].startsWith("2,") ? roster[1] : roster[2];
        assertTrue(a.contains("enchant:minecraft:mending:1") && !a.contains("binding_curse"), a);
        assertTrue(b.contains("enchant:minecraft:binding_curse:1") && !b.contains("mending"), b);
    }
}
