/*
 * Unit tests ToolGuard.choose, which takes candidate tools, a durability floor and two flags and
 * returns a Decision paired with a slot.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.picker.ToolGuard.*;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ToolGuardTest {
    /**
     * Arguments are slot, speed, remaining durability, enchanted and mending.
     */
    private static Candidate tool(int slot, float speed, int remaining, boolean enchanted, boolean mending) {
        return new Candidate(slot, speed, remaining, enchanted, mending);
    }

    @Test
    void fastestEligibleToolWins() {
        var tools = List.of(tool(3, 4f, 100, false, false), tool(7, 8f, 100, true, true), tool(9, 6f, 900, false, false));
        // Slot 7 is fastest at 8 and wins with both flags true even though it is enchanted.
        assertEquals(new Choice(Decision.TOOL, 7), ToolGuard.choose(tools, 5, true, true));
    }

    @Test
    void equalSpeedPrefersPlainThenMoreDurability() {
        // 8.00005 counts as the same speed, so the enchanted slot 2 does not beat the plain ones.
        var tools = List.of(tool(3, 8f, 50, false, false), tool(4, 8f, 60, false, false), tool(5, 8f, 60, false, false),
            tool(1, 8f, 500, true, true), tool(2, 8.00005f, 500, true, false));
        // With both flags false the enchanted slots fall behind the plain ones. Slots 4 and 5 tie
        // at 60 durability and beat slot 3 at 50, and the earlier one, 4, wins.
        assertEquals(new Choice(Decision.TOOL, 4), ToolGuard.choose(tools, 5, false, false));
    }

    @Test
    void toolAtTheFloorIsSkipped() {
        var tools = List.of(tool(1, 8f, 5, false, false), tool(0, 2f, 6, false, false));
        // Remaining 5 equals the floor of 5, so that tool is skipped, and the slower slot 0 with 6
        // is used.
        assertEquals(new Choice(Decision.TOOL, 0), ToolGuard.choose(tools, 5, true, true));
    }

    @Test
    void handOnlyWhenAllowedAndCorrect() {
        var slow = List.of(tool(1, 1f, 100, false, false));
        assertEquals(new Choice(Decision.HAND, ToolGuard.HAND), ToolGuard.choose(slow, 5, true, true));
        assertEquals(new Choice(Decision.NONE, ToolGuard.NONE), ToolGuard.choose(slow, 5, true, false));
        assertEquals(new Choice(Decision.NONE, ToolGuard.NONE), ToolGuard.choose(slow, 5, false, true));
    }

    @Test
    void wornFastToolReportedOnlyWhenTheHandIsRefused() {
        var worn = List.of(tool(1, 8f, 3, false, false));
        // A fast tool under the floor is reported as WORN only when the third flag refuses the
        // hand. Otherwise the hand is used.
        assertEquals(new Choice(Decision.WORN, ToolGuard.NONE), ToolGuard.choose(worn, 5, false, true));
        assertEquals(new Choice(Decision.HAND, ToolGuard.HAND), ToolGuard.choose(worn, 5, true, true));
    }
}
