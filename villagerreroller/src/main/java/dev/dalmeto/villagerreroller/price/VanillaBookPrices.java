package dev.dalmeto.villagerreroller.price;

// The librarian book price formulas, the 64-emerald result cap, and the
// enchanted-gear formulas.
public final class VanillaBookPrices {
    public static final int EMERALD_CAP = 64;

    private VanillaBookPrices() {
    }

    // Emeralds to pay a librarian for an enchanted book; treasure books cost double.
    public static int min(int level, boolean treasure) {
        // Level 1 gives 5 and level 3 treasure gives 22.
        return cap(rawMin(level) * (treasure ? 2 : 1));
    }

    public static int max(int level, boolean treasure) {
        // Level 1 gives 19. Level 5 gives 71, which is capped to 64. Level 3 treasure gives 90,
        // also capped to 64.
        return cap(rawMax(level) * (treasure ? 2 : 1));
    }

    // The same formulas without the 64 cap.
    public static int uncappedMax(int level, boolean treasure) {
        // Level 5 gives 71 here, where max returns 64.
        return rawMax(level) * (treasure ? 2 : 1);
    }

    // Emeralds for an enchanted tool / armor piece with the given base cost.
    public static int enchantedGearMin(int baseEmeraldCost) {
        // A base cost of 10 gives 15 to 29.
        return cap(baseEmeraldCost + 5);
    }

    public static int enchantedGearMax(int baseEmeraldCost) {
        return cap(baseEmeraldCost + 19);
    }

    private static int rawMin(int level) {
        return 2 + 3 * level;
    }

    private static int rawMax(int level) {
        return 2 + (5 + level * 10 - 1) + 3 * level;
    }

    private static int cap(int emeralds) {
        return Math.min(EMERALD_CAP, emeralds);
    }
}
