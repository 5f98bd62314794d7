/*
 * Runs the launcher in a child Java process for each server mode and treats a zero exit as a pass.
 * The "with" mode depends on DedicatedProof on the server to ready a lectern and a librarian. In
 * the "without" mode the mod is left off the server, and the scripted commands build the same
 * scene by hand.
 */
package dev.dalmeto.villagerreroller.harness;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ServerJoinHarness from the title screen onto the dedicated server, with and without the mod on
 * that server. The harness ends the process with its verdict, so the launcher runs in a child JVM.
 */
class ServerHarnessTest {
    @TempDir
    Path dir;

    private String harness(String mode, String input, String... options) throws Exception {
        // The child uses this JVM's classpath. The mode reaches DedicatedProof.hook through the
        // serverHarness property, and each mode gets its own game dir, so configs don't carry
        // over.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dvillager_reroller.serverHarness=" + mode,
                "-Dvillager_reroller.artifacts=" + dir.resolve("shots"), "net.minecraft.client.main.Main",
                "--gameDir", dir.resolve(mode).toString(), "--title", "--server", "dedicated"));
        command.addAll(List.of(options));
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        game.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin after the script marks the end of the typed input.
        game.getOutputStream().close();
        // The output is read to its end before waiting, so a full pipe cannot stall the child.
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A run that hasn't exited within 60 seconds fails the test and shows what was printed.
        assertTrue(game.waitFor(60, TimeUnit.SECONDS), out);
        assertEquals(0, game.exitValue(), out);
        return out;
    }

    @Test
    void harnessPassesWithAndWithoutTheModOnTheServer() throws Exception {
        String with = harness("with", "tick 3000\n");
        assertTrue(with.matches("(?s).*Dedicated proof: readied a lectern.*server harness PASS mode=with attempts=\\d+ lectern=true.*"), with);
        // The "with" run leaves a server config whose cost is "free".
        assertTrue(Files.readString(dir.resolve("with/config/villager_reroller-server.json")).contains("\"cost\": \"free\""));
        // With the mod absent on the server, no lectern is readied, so the script places one and a
        // villager and gives the player a lectern and an iron axe for the job-site path.
        String without = harness("without", "tick 300\n/setblock 2 1 0 minecraft:lectern\n/summon minecraft:villager 2 1 1\n"
                + "/give @s minecraft:lectern 2\n/give @s minecraft:iron_axe\ntick 3000\n", "--serverWithout", "villager_reroller");
        assertTrue(without.matches("(?s).*joined mode=without capable=false.*capability absent, using job site.*"
                + "server harness PASS mode=without.*"), without);
    }
}
