package dev.dalmeto.villagerreroller.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The panel is for the villager the player used, not the nearest one. */
class RememberVillagerTest {
    @TempDir
    Path dir;

    @Test
    void panelIsForTheUsedVillager() throws Exception {
        // A farmer next to the player, a librarian further off straight ahead.
        String out = Launch.run(dir, "", "/summon minecraft:villager 1 1 1", "/setblock 3 1 2 minecraft:composter",
                "tick 40", "/summon minecraft:villager 0 1 2", "/setblock 0 1 4 minecraft:lectern", "tick 40",
                "use", "click Offers", "screen");
        assertTrue(out.contains("(Librarian)") && out.contains("| Bane of Arthropods I\n"), out);
        assertFalse(out.contains("| Carrot"), out);
    }
}
