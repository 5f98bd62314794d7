package dev.dalmeto.villagerreroller.server;

import dev.dalmeto.villagerreroller.net.RerollCodec;

// The pure reroll authorization rules. This class imports nothing from the
// game, so every rule can be called directly.
public final class RerollRules {
    private RerollRules() {
    }

    // A zero or negative configured cooldown still rejects a second request
    // in the same game tick.
    public static int enforcedCooldown(int configuredTicks) {
        // For example, configured 0 or -5 becomes 1 tick.
        return Math.max(1, configuredTicks);
    }

    // lastAccepted < 0 means "no reroll accepted yet".
    public static boolean coolingDown(long now, long lastAccepted, int configuredTicks) {
        if (lastAccepted < 0) {
            return false;
        }
        // With the last reroll at tick 100 and a cooldown of 20, tick 119 is still cooling and
        // tick 120 is allowed.
        return now - lastAccepted < enforcedCooldown(configuredTicks);
    }

    // A player in another level is always too far. The maxDistance config is
    // clamped to 1..64 blocks.
    public static boolean tooFar(boolean sameLevel, double distanceSquared, double maxDistance) {
        if (!sameLevel) {
            return true;
        }
        // For example, 100 is clamped to 64 and compared against 4096. 0.5 becomes 1.
        double max = Math.max(1.0, Math.min(64.0, maxDistance));
        return distanceSquared > max * max;
    }

    // onlyFreshVillagers gate: a villager counts as fresh only at level 1, at
    // zero xp, and with no used trades.
    public static boolean locked(boolean onlyFresh, int level, int xp, boolean anyUses) {
        if (!onlyFresh) {
            return false;
        }
        // Any level above 1, any xp, or any used trade locks the villager.
        return level > 1 || xp > 0 || anyUses;
    }

    // costKind: 0 = free, 1 = emeralds, 2 = experience points.
    public static boolean canAfford(int costKind, int amount, int emeralds, int xpPoints) {
        if (amount <= 0 || costKind == RerollCodec.COST_FREE) {
            return true;
        }
        if (costKind == RerollCodec.COST_EMERALDS) {
            return emeralds >= amount;
        }
        if (costKind == RerollCodec.COST_XP) {
            return xpPoints >= amount;
        }
        // An unknown kind is never affordable.
        return false;
    }

    // Total experience points: the piecewise curve for the points at an
    // integer level, plus the reached fraction of the next level's requirement.
    public static int totalXp(int level, float progress, int xpNeededForNext) {
        // A negative level is treated as 0.
        int safeLevel = Math.max(0, level);
        int base;
        if (safeLevel <= 16) {
            // Level 16 gives 352. Level 17 gives 394 and level 30 gives 1395 from the middle
            // branch. Level 32 gives 1628 from the last branch.
            base = safeLevel * safeLevel + 6 * safeLevel;
        } else if (safeLevel <= 31) {
            base = (int) (2.5 * safeLevel * safeLevel - 40.5 * safeLevel + 360.0);
        } else {
            base = (int) (4.5 * safeLevel * safeLevel - 162.5 * safeLevel + 2220.0);
        }
        if (xpNeededForNext <= 0 || progress <= 0.0f) {
            return base;
        }
        // For example, level 16 with progress 0.5 toward 37 needed adds 19, giving 371.
        return base + Math.round(progress * xpNeededForNext);
    }
}
