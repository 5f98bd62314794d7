/*
 * Loads the mod on Fabric in one launch, then starts again in a fresh class loader to check that a
 * changed config file is read back. K, V and J are pressed in the first run, and the test asserts
 * on their chat line and screens.
 */
package dev.dalmeto.villagerreroller.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Load on Fabric: defaults written, then read back; K, J and V act; nothing throws. */
class FabricLoadTest {
    @TempDir
    Path dir;

    @Test
    void loads() throws Exception {
        // K with no trade screen open gives the chat notice. V opens the villager list, and J
        // after Escape opens the settings screen.
        String out = Launch.run(dir, "", "key K", "tick", "key V", "tick", "screen", "key ESCAPE", "key J", "tick", "screen");
        Path config = dir.resolve("config/villager_reroller.json");
        String saved = Files.readString(config);
        assertTrue(saved.contains("\"maxAttempts\": 500") && saved.contains("\"ticksBetweenCycles\": 8"), saved);
        assertTrue(out.contains("[chat] Open a villager's trade screen first."), out);
        assertTrue(out.contains("screen: MyVillagersScreen"), out);
        assertTrue(out.contains("screen: ForgeConfigScreen") && out.contains("| 500\n"), out);
        // Lines starting with "! " or containing "Exception" count as failures.
        assertFalse(out.contains("\n! ") || out.contains("Exception"), out);

        Files.writeString(config, saved.replace("500", "250"));
        // Launch.restart loads everything again, so the 250 can only come from the edited file.
        out = Launch.restart(dir, "", "key J", "tick", "screen");
        assertTrue(out.contains("| 250\n") && !out.contains("| 500\n"), out);
    }
}
