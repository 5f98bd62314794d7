/*
 * Drives the offers panel for a librarian: the catalog order, picking and unpicking rows, the
 * price cap cycle, the odds, the search filter, and keeping picks across a reopen and a restart.
 * with() puts the librarian setup before each script, and NeoForgeStartTest uses it too.
 */
package dev.dalmeto.villagerreroller.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The offers panel: catalog, toggles, price caps, odds, filter, picks kept on reopen and restart. */
class TradePickerTest {
    /**
     * A villager beside a lectern, 40 ticks, then a use on it to open its trade screen.
     */
    static final String[] LIBRARIAN = {"/summon minecraft:villager 2 1 0", "/setblock 3 1 1 minecraft:lectern", "tick 40", "use"};

    @TempDir
    Path dir;

    /**
     * Returns a new array with LIBRARIAN first and the given lines after it.
     */
    static String[] with(String... lines) {
        String[] all = java.util.Arrays.copyOf(LIBRARIAN, LIBRARIAN.length + lines.length);
        System.arraycopy(lines, 0, all, LIBRARIAN.length, lines.length);
        return all;
    }

    @Test
    void picks() throws Exception {
        // Rows are 20 px from y 70: Bookshelf, Paper, Bane of Arthropods I, II; prices from x 420.
        String[] screens = Launch.run(dir, "", with("click Offers", "screen",
                "mouse 330 110", "mouse 330 130", "mouse 330 110", "mouse 430 130", "screen",
                "mouse 430 130 right", "mouse 430 130 right", "screen",
                "click Search...", "type mend", "screen", "key ESCAPE", "use", "screen")).split("> screen\n");
        String catalog = screens[1];
        int shelf = catalog.indexOf("| Bookshelf\n"), paper = catalog.indexOf("| Paper\n");
        int one = catalog.indexOf("| Bane of Arthropods I\n| 5–19"), two = catalog.indexOf("| Bane of Arthropods II\n| 8–32");
        // shelf > 0 also proves Bookshelf was found, since the dump starts before it.
        assertTrue(shelf > 0 && shelf < paper && paper < one && one < two, catalog);
        assertTrue(catalog.contains("| Pick trades to see odds."), catalog);
        assertTrue(screens[2].contains("| 1 picked") && screens[2].contains("I\n| 5–19\n") && screens[2].contains("| ≤9\n")
                && screens[2].contains("| 1 in 656 attempts\n| Expected: about 1.3 hr"), screens[2]);
        // Two right clicks on the cap give "any", and the odds rise from 1 in 656 to 1 in 53.
        assertTrue(screens[3].contains("| any\n") && screens[3].contains("| 1 in 53 attempts"), screens[3]);
        // The filter "mend" shows Mending and hides Paper.
        assertTrue(screens[4].contains("| Mending\n") && !screens[4].contains("| Paper\n"), screens[4]);
        assertTrue(screens[5].contains("| 1 picked"), screens[5]);
        // The cap "any" is saved as Integer.MAX_VALUE under the Bane II id.
        assertTrue(Files.readString(dir.resolve("config/villager_reroller-picks.json"))
                .contains("\"minecraft:librarian\": {\n      \"enchant:minecraft:bane_of_arthropods:2\": 2147483647"));

        // A fresh class loader means the picks shown come from the saved file.
        String after = Launch.restart(dir, "", with("click Offers", "screen"));
        assertTrue(after.contains("| 1 picked") && after.contains("| any\n"), after);
    }
}
