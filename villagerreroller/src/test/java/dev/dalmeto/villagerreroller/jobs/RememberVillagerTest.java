package dev.dalmeto.villagerreroller.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The panel is for the villager the player used, not the nearest one: on Fabric and on NeoForge. */
class RememberVillagerTest {
    @TempDir
    Path dir;

    @Test
    void panelIsForTheUsedVillager() throws Exception {
        // Each loader gets its own game dir.
        check(Launch.run(dir.resolve("fabric"), "", LINES));
        // restart loads everything anew, so no state from the Fabric run reaches the NeoForge one.
        check(Launch.restart(dir.resolve("neoforge"), "--loader neoforge", LINES));
    }

    // A farmer next to the player, a librarian further off straight ahead.
    static final String[] LINES = {"/summon minecraft:villager 1 1 1", "/setblock 3 1 2 minecraft:composter",
            "tick 40", "/summon minecraft:villager 0 1 2", "/setblock 0 1 4 minecraft:lectern", "tick 40",
            "use", "click Offers", "screen"};

    /**
     * The librarian's book is listed and the nearer farmer's carrot is not.
     */
    static void check(String out) {
        assertTrue(out.contains("(Librarian)") && out.contains("| Bane of Arthropods I\n"), out);
        assertFalse(out.contains("| Carrot"), out);
    }
}
