package dev.dalmeto.villagerreroller.harness;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ServerJoinHarness "with" from the title screen onto the dedicated server. The harness ends the
 * process with its verdict, so the launcher runs in a child JVM here.
 */
class ServerHarnessTest {
    @TempDir
    Path dir;

    @Test
    void harnessJoinsAndPasses() throws Exception {
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dvillager_reroller.serverHarness=with",
                "-Dvillager_reroller.artifacts=" + dir.resolve("shots"), "net.minecraft.client.main.Main",
                "--gameDir", dir.toString(), "--title", "--server", "dedicated")
                .redirectErrorStream(true).start();
        game.getOutputStream().write("tick 3000\n".getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().close();
        String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(game.waitFor(60, TimeUnit.SECONDS), out);
        assertEquals(0, game.exitValue(), out);
        assertTrue(out.matches("(?s).*Dedicated proof: readied a lectern.*server harness PASS mode=with attempts=\\d+ lectern=true.*"), out);
        assertTrue(Files.readString(dir.resolve("config/villager_reroller-server.json")).contains("\"cost\": \"free\""));
    }
}
