/*
 * Opens the settings from the pause menu with J, edits toggles and number fields, then saves with
 * Done. It checks the saved JSON and the screen that Mod Menu reopens. The output is split at each
 * "> screen", so screens[1] to screens[3] are the three screen dumps in order.
 */
package dev.dalmeto.villagerreroller.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.dalmeto.villagerreroller.Launch;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings: J over the pause menu, edits, presets, Done saves and returns; Mod Menu opens it too. */
class SettingsTest {
    @TempDir
    Path dir;

    @Test
    void editsAreSaved() throws Exception {
        // Max attempts is cleared and set to 0, the durability floor to 25, and the volume to the
        // text "5x". Values that can't be used are fixed only when saved.
        String[] screens = Launch.run(dir, "", "key ESCAPE", "key J", "tick",
                "click Match sound: ON", "click Server friendly: OFF",
                "click Max attempts", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 0",
                "click Durability floor", "key BACKSPACE", "key BACKSPACE", "type 25",
                "click Match volume (0-100)", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 5x", "screen",
                "click Done", "screen", "modconfig villager_reroller", "screen").split("> screen\n");
        assertTrue(screens[1].startsWith("screen: ForgeConfigScreen"), screens[1]);
        // Before Done, the fields show the typed text as it stands, the 0 and the 5x included.
        assertTrue(screens[1].contains("| 0\n| 25\n| Match sound: OFF\n| 5x\n| Server friendly: ON\n| 20\n| 2\n| 8\n"), screens[1]);
        // Done returns to the pause menu J was pressed over.
        assertTrue(screens[2].startsWith("screen: PauseScreen"), screens[2]);
        JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("config/villager_reroller.json"))).getAsJsonObject();
        assertEquals(false, saved.get("matchSound").getAsBoolean());
        assertEquals(true, saved.get("serverFriendly").getAsBoolean());
        assertEquals(20, saved.get("ticksBetweenCycles").getAsInt());
        assertEquals(8, saved.get("lookDegreesPerTick").getAsInt());
        assertEquals(1, saved.get("maxAttempts").getAsInt()); // 0 is out of range
        assertEquals(100, saved.get("matchVolume").getAsInt()); // 5x does not parse
        assertEquals(25, saved.get("durabilityFloor").getAsInt());
        // Reopened through Mod Menu, the screen shows the saved values 1 and 100, not the typed
        // ones.
        assertTrue(screens[3].contains("| 1\n| 25\n| Match sound: OFF\n| 100\n"), screens[3]);
    }
}
