package dev.dalmeto.villagerreroller.picker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start with the Bookshelf trade picked: the lectern is broken and put back until the villager offers it. */
class JobSiteRerollTest {
    @Test
    void rerollsUntilThePickedTradeShows(@TempDir Path dir) throws Exception {
        // Two lecterns, so one is still in the inventory after another is put back.
        String out = Launch.run(dir, "", "/give @p lectern 2", "/give @p iron_axe", "/summon villager ~2 ~ ~",
                "/setblock ~3 ~ ~ lectern", "tick 20", "use", "screen", "click Offers", "tick", "mouse 330 80",
                "click Start", "tick 5", "screen", "tick 1000", "screen", "/clear @p lectern");
        // Before Start the villager does not offer Bookshelf, so finding it later comes from the
        // reroll.
        String before = out.substring(0, out.indexOf("> click Start"));
        assertFalse(before.contains("-> 1 Bookshelf"), before);
        // The run closed the trade screen to work on the job site.
        assertTrue(out.contains("> tick 5\n> screen\nscreen: none"), out);
        // Looks only at output after the long wait, so earlier lines cannot satisfy these checks.
        String after = out.substring(out.indexOf("> tick 1000"));
        assertTrue(after.contains("[chat] Found a trade you picked!"), after);
        assertTrue(after.contains("[toast] Villager Reroller: Found a trade you picked!"), after);
        assertTrue(after.contains("[sound] minecraft:entity.experience_orb.pickup"), after);
        assertTrue(after.contains("| 9 Emerald -> 1 Bookshelf"), after);
        // The lectern broken each time was picked up and placed again.
        assertTrue(after.contains("Removed 2 item(s)"), after);
    }
}
