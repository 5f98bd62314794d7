/*
 * Loads server reroll settings from JSON and checks that cost names are trimmed and normalised,
 * numbers are clamped and a blank permission falls back to the default node. A missing or
 * unreadable file yields defaults, which are written back.
 */
package dev.dalmeto.villagerreroller.server;

import dev.dalmeto.villagerreroller.net.RerollCodec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ServerSettingsTest {
    /**
     * Defaults as sent to clients, which loads from missing or broken files must reproduce.
     */
    private static final RerollCodec.Hello DEFAULT_HELLO = new RerollCodec.Hello(0, 1, 1, true, 8000);

    @TempDir
    Path dir;

    /**
     * Every call overwrites the same reroll.json in the temporary directory.
     */
    private ServerSettings loadText(String json) throws Exception {
        Path file = dir.resolve("reroll.json");
        Files.writeString(file, json);
        return ServerSettings.load(file);
    }

    @Test
    void sanitizeNormalisesCostAndClampsEveryField() throws Exception {
        ServerSettings low = loadText("{\"cost\":\" Emerald \",\"costAmount\":-5,\"cooldownTicks\":-3,"
            + "\"permission\":\" my.node \",\"opLevel\":-1,\"maxDistance\":0.2}");
        assertEquals("emeralds", low.cost());
        assertEquals(0, low.costAmount());
        assertEquals(0, low.cooldownTicks());
        assertEquals("my.node", low.permission());
        assertEquals(0, low.opLevel());
        // The distance is sent in thousandths after clamping: 0.2 rises to 1 and becomes 1000, and
        // 100 falls to 64 and becomes 64,000.
        assertEquals(new RerollCodec.Hello(1, 0, 1, true, 1000), low.hello());

        ServerSettings high = loadText("{\"cost\":\"gold\",\"costAmount\":200000,\"cooldownTicks\":99999,"
            + "\"permission\":\"  \",\"opLevel\":9,\"maxDistance\":100}");
        // An unrecognised cost such as gold becomes free, kind 0. A mixed-case "XP" still maps to
        // kind 2.
        assertEquals("free", high.cost());
        assertEquals("villager_reroller.reroll", high.permission());
        assertEquals(4, high.opLevel());
        assertEquals(new RerollCodec.Hello(0, 100_000, 36_000, true, 64_000), high.hello());
        assertEquals(2, loadText("{\"cost\":\"XP\"}").costKind());
    }

    @Test
    void missingFileGivesDefaultsAndWritesThem() {
        Path file = dir.resolve("config/reroll.json");
        // The missing config directory and file are created, and reading the new file back gives
        // the same defaults.
        assertEquals(DEFAULT_HELLO, ServerSettings.load(file).hello());
        assertTrue(Files.isRegularFile(file));
        ServerSettings reread = ServerSettings.load(file);
        assertEquals(DEFAULT_HELLO, reread.hello());
        assertEquals("villager_reroller.reroll", reread.permission());
    }

    @Test
    void emptyOrMalformedFileGivesDefaultsAndIsRewritten() throws Exception {
        // Empty text, broken JSON and a wrong value type all fall back to defaults, and the file
        // is rewritten with its keys.
        for (String text : new String[] {"", "{ not json", "{\"costAmount\": \"lots\"}"}) {
            assertEquals(DEFAULT_HELLO, loadText(text).hello(), text);
            assertTrue(Files.readString(dir.resolve("reroll.json")).contains("\"cooldownTicks\""), text);
        }
    }
}
