package dev.dalmeto.villagerreroller.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dalmeto.villagerreroller.Launch;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started through NeoForgeVillagerReroller reaches the same jobs through NeoForge's events. */
class NeoForgeStartTest {
    @TempDir
    Path dir;

    @Test
    void startsOnNeoForge() throws Exception {
        // with() prefixes the librarian setup from TradePickerTest.
        String out = Launch.run(dir, "--loader neoforge", TradePickerTest.with("/give @s minecraft:lectern",
                "/give @s minecraft:iron_axe", "click Offers", "mouse 330 130", "screen",
                "key V", "screen", "tick", "key V", "screen", "key J", "tick", "screen", "click Done",
                "modconfig villager_reroller", "screen", "click Done",
                "key K", "tick 3", "key K", "tick", "tick 40",
                "use", "click Queue", "tick", "click Hall (1)", "click Start pass", "tick 3", "screen"));
        assertTrue(Files.isRegularFile(dir.resolve("config/villager_reroller.json")));
        // Part 0 is the output before the first screen, so screens[i] is the i-th screen.
        String[] screens = out.split("> screen\n");
        // Laid out as on Fabric: the second book row sits at y 130, its price cap at x 430.
        assertTrue(screens[1].contains("| 1 picked") && screens[1].contains("| ≤8\n"), screens[1]);
        assertTrue(screens[2].startsWith("screen: MyVillagersScreen"), screens[2]);
        assertTrue(screens[3].startsWith("screen: MerchantScreen"), screens[3]);
        assertTrue(screens[4].startsWith("screen: ForgeConfigScreen") && screens[5].startsWith("screen: ForgeConfigScreen"), out);
        // K on the trade screen starts the reroll, the next press stops it: one action per press.
        int start = out.indexOf("> key K"), stop = out.indexOf("> key K", start + 1);
        assertTrue(!out.substring(start, stop).contains("[chat]"), out.substring(start, stop));
        // A split with -1 yields one more part than there are matches, so 2 means exactly one
        // "Reroll stopped."
        assertEquals(2, out.substring(stop, out.lastIndexOf("> tick 40")).split("\\[chat] Reroll stopped\\.", -1).length, out);
        assertTrue(screens[6].contains("hud| Trading Hall\nhud| Villager 1 of 1: Librarian"), screens[6]);
    }
}
