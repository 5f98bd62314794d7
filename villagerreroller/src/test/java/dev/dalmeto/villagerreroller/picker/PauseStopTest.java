/*
 * Starts a job-site reroll, presses ESCAPE five ticks in, and checks that the pause screen opens.
 * On the next tick the run must stop with a chat line and a toast and close the screen, and 200
 * more ticks must find nothing.
 */
package dev.dalmeto.villagerreroller.picker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ESCAPE during a run opens the pause menu; the mod stops the run and closes the menu. */
class PauseStopTest {
    @Test
    void pauseMenuStopsTheRun(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "", "/give @p lectern 2", "/give @p iron_axe", "/summon villager ~2 ~ ~",
                "/setblock ~3 ~ ~ lectern", "tick 20", "use", "click Offers", "tick", "mouse 330 80", "click Start",
                "tick 5", "key ESCAPE", "screen", "tick", "screen", "tick 200");
        assertTrue(out.contains("> key ESCAPE\n> screen\nscreen: PauseScreen"), out);
        // Matching the joined text proves the stop messages arrive on the very next tick.
        assertTrue(out.contains("> tick\n[chat] Reroll stopped.\n[toast] Villager Reroller: Reroll stopped.\n"
                + "> screen\nscreen: none\n> tick 200\n"), out);
        assertFalse(out.contains("Found a trade"), out);
    }
}
