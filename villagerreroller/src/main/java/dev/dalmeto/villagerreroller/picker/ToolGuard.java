package dev.dalmeto.villagerreroller.picker;

import java.util.List;

/**
 * Picks which tool to mine with from the candidates in the inventory, or whether to mine by hand.
 *
 * This class is stateless and knows nothing of Minecraft. Among tools faster than the hand and
 * above the durability floor, the fastest wins; equal speeds are decided by enchantment rank and
 * then by durability left.
 */
public final class ToolGuard {
    /** No slot. */
    public static final int NONE = -1;
    /** Slot value meaning: mine with the hand. */
    public static final int HAND = -2;

    public enum Decision {
        /** Swing this tool. */
        TOOL,
        /** Mine by hand. */
        HAND,
        /** Every tool faster than the hand is at or below the durability floor. */
        WORN,
        /** No usable tool, and the hand is not allowed or not correct for the block. */
        NONE
    }

    public record Choice(Decision decision, int slot) {
    }

    /**
     * A tool in the bag.
     *
     * @param slot       menu slot to pick up
     * @param speed      destroy-speed multiplier for the target block; 1 = no faster than the hand
     * @param remaining  durability left, or Integer.MAX_VALUE for an undamageable item
     * @param enchanted  carries any enchantment
     * @param mending    carries Mending
     */
    public record Candidate(int slot, float speed, int remaining, boolean enchanted, boolean mending) {
    }

    private ToolGuard() {
    }

    /**
     * Survey the bag once and decide. Tools whose remaining durability is at or below floor are
     * skipped.
     *
     * @param handCorrect whether mining the block by hand is acceptable
     * <ul>
     * <li>{@link Decision#TOOL} at slot: the best eligible tool.
     * <p>
     * <li>{@link Decision#HAND} only when no tool qualifies and both allowHand and handCorrect hold.
     * <p>
     * <li>{@link Decision#WORN}: a tool faster than the hand was seen, but it is at or below the floor.
     * <p>
     * <li>{@link Decision#NONE}: otherwise.
     */
    public static Choice choose(List<Candidate> tools, int floor, boolean allowHand, boolean handCorrect) {
        // best == NONE short-circuits the first eligible tool, so these starting values only hold
        // until then; they are never compared against a real tool.
        int best = NONE;
        float bestSpeed = 1f;
        int bestRank = Integer.MAX_VALUE;
        int bestRemaining = -1;
        boolean sawFastWornOut = false;

        for (Candidate t : tools) {
            // A tool no faster than the hand is skipped outright and does not count toward WORN.
            if (t.speed <= 1f)
                continue;
            // The floor is inclusive: with floor 5, a tool with 5 left is skipped. Undamageable
            // tools report Integer.MAX_VALUE and so pass any smaller floor.
            if (t.remaining <= floor) {
                sawFastWornOut = true;
                continue;
            }
            var rank = rank(t);
            // Speeds within 1e-4 count as equal, so 8.0 and 8.00005 go to the rank tiebreak. On a
            // full tie (same speed, rank and durability) the earlier tool in the list keeps the
            // slot. && binds tighter than ||, so each tie clause needs both of its conditions.
            boolean better = best == NONE
                    || t.speed > bestSpeed + 1e-4f
                    || Math.abs(t.speed - bestSpeed) <= 1e-4f && rank < bestRank
                    || Math.abs(t.speed - bestSpeed) <= 1e-4f && rank == bestRank
                    && t.remaining > bestRemaining;
            if (better) {
                best = t.slot;
                bestSpeed = t.speed;
                bestRank = rank;
                bestRemaining = t.remaining;
            }
        }

        // Order matters: any eligible tool beats the hand, and the hand beats WORN, so WORN is
        // reported only when the hand is refused or wrong for the block.
        if (best != NONE)
            return new Choice(Decision.TOOL, best);
        if (allowHand && handCorrect)
            return new Choice(Decision.HAND, HAND);
        return sawFastWornOut
                ? new Choice(Decision.WORN, NONE)
                : new Choice(Decision.NONE, NONE);
    }

    /**
     * Tiebreak rank among equal-speed tools; lower is preferred: plain tools first, then
     * enchanted ones, Mending last.
     */
    static int rank(Candidate t) {
        // Plain 0, enchanted 1, Mending 2. Mending implies nothing here unless enchanted is also
        // set.
        if (!t.enchanted)
            return 0;
        return t.mending ? 2 : 1;
    }
}
