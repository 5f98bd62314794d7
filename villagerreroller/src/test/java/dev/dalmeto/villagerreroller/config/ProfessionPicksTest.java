/*
 * Checks the rules for replacing a catalog in ProfessionPicks, a save and load round trip, the
 * refusal to change a file it could not read, and how fitPrice clamps a price cap. Each test
 * builds its own ProfessionPicks and works under a temporary folder.
 */
package dev.dalmeto.villagerreroller.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class ProfessionPicksTest {
    private static final String LIB = "minecraft:librarian";

    @TempDir
    Path dir;

    @Test
    void replacedPicksSurviveSaveAndLoad() {
        ProfessionPicks picks = new ProfessionPicks();
        picks.replaceCatalog(LIB, Set.of("a", "b", "c"), Map.of("a", 5, "b", 6, "c", 7));
        // The second call drops a (cap 0) and ignores x (not in the catalog), keeps c from the
        // first call, and takes the new caps for b and for the quoted key.
        picks.replaceCatalog(LIB, Set.of("a", "b", "q\"uote"), Map.of("b", 9, "q\"uote", 3, "x", 4, "a", 0));
        // A profession the catalog doesn't know adds nothing to the snapshot.
        picks.replaceCatalog("unknown", Set.of("z"), Map.of("z", 1));
        var expected = Map.of(LIB, Map.of("b", 9, "c", 7, "q\"uote", 3));
        assertEquals(expected, picks.snapshot());
        Path file = dir.resolve("picks/picks.json");
        assertTrue(picks.save(file));
        ProfessionPicks loaded = ProfessionPicks.load(file);
        assertTrue(loaded.readable());
        assertEquals(expected, loaded.snapshot());
        // A save leaves no .tmp file behind.
        assertFalse(Files.exists(dir.resolve("picks/picks.json.tmp")));
    }

    @ParameterizedTest
    @ValueSource(strings = {"{broken", "[1]", "{\"professions\": {\"p\": {\"t\": \"cheap\"}}}"})
    void unreadableFileIsNeverOverwritten(String text) throws Exception {
        Path file = dir.resolve("picks.json");
        Files.writeString(file, text);
        ProfessionPicks picks = ProfessionPicks.load(file);
        assertFalse(picks.readable());
        // A picks object loaded from an unreadable file ignores edits and won't save, so the file
        // keeps its text.
        picks.replaceCatalog(LIB, Set.of("a"), Map.of("a", 5));
        assertTrue(picks.snapshot().isEmpty());
        assertFalse(picks.save(file));
        assertEquals(text, Files.readString(file));
    }

    @Test
    void fitPriceClampsEmeraldCapsOnly() {
        // A cap of 0 and a cap of Integer.MAX_VALUE stay unchanged; any other emerald cap is
        // clamped into 5..19. With the last argument false, the result is Integer.MAX_VALUE.
        assertEquals(0, ProfessionPicks.fitPrice(0, 5, 19, true));
        assertEquals(Integer.MAX_VALUE, ProfessionPicks.fitPrice(3, 5, 19, false));
        assertEquals(Integer.MAX_VALUE, ProfessionPicks.fitPrice(Integer.MAX_VALUE, 5, 19, true));
        assertEquals(5, ProfessionPicks.fitPrice(2, 5, 19, true));
        assertEquals(19, ProfessionPicks.fitPrice(40, 5, 19, true));
        assertEquals(12, ProfessionPicks.fitPrice(12, 5, 19, true));
    }
}
