/*
 * Starts the client harness from the title screen with Trade Cycling left out. The test checks the
 * harness's printed verdict, the PASS line in its result file and its screenshot.
 */
package dev.dalmeto.villagerreroller.harness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client harness, started from the title screen without Trade Cycling, passes on the job-site path. */
class ClientHarnessTest {
    @Test
    void passesOnTheJobSitePath(@TempDir Path dir) throws Exception {
        Path artifacts = dir.resolve("artifacts");
        // The harness reads both properties from this JVM, so they are set before the launch.
        System.setProperty("villager_reroller.harness", "true");
        System.setProperty("villager_reroller.artifacts", artifacts.toString());
        // Twenty thousand ticks give the harness its whole run before the input ends.
        String out = Launch.run(dir, "--title --without trade_cycling", "tick 20000");
        assertTrue(out.contains("1.21.1 client harness passed (cycling=false)"), out);
        // The first line of the result file holds the verdict.
        assertEquals("PASS", Files.readAllLines(artifacts.resolve("harness-result.txt")).get(0));
        assertTrue(Files.exists(artifacts.resolve("reroll-found.png")));
    }
}
