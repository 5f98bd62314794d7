package dev.dalmeto.villagerreroller.odds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Offline estimator for how likely a trade-cycling attempt is to land a target.
 *
 * <p>A pool holds the possible offer counts and the independent listings an
 * offer table is drawn from. {@link #estimate} computes the hit probability of
 * one table against every selected target, and {@link #simulate} is a
 * Monte-Carlo run of the same {@link #rollOnce} model, an independent reading
 * on that figure.</p>
 */
public final class TradeOdds {
    private TradeOdds() {
    }

    /**
     * How a branch's price is rolled.
     */
    public enum Kind {
        /** A concrete item whose emerald count lies in a fixed range. */
        FIXED,
        /** An enchanted book, the price follows its level and treasure flag. */
        BOOK,
        /** A tool, weapon or armour piece, the price follows its base. */
        GEAR,
        /** A trade with no random payment: it passes on any price cap. */
        SELL
    }

    /**
     * One random branch: its group, its weight, and how its price is rolled.
     */
    public record Roll(String group, String branch, int weight, Kind kind, int primary, boolean treasure,
                       boolean together) {
        public Roll {
            // Weights below 1 are raised to 1, so a branch built from a Roll never drops out of
            // its listing's weighted mean.
            if (weight < 1) weight = 1;
        }

        /** A fixed item branch. */
        public static Roll fixed(String group) {
            return new Roll(group, "item", 1, Kind.FIXED, 0, false, false);
        }

        /** A trade with nothing random to roll. */
        public static Roll sell(String group) {
            return new Roll(group, "sell", 1, Kind.SELL, 0, false, false);
        }

        /** One gear branch; {@code base} is its price base. */
        public static Roll gear(String group, int base) {
            return new Roll(group, "gear", 1, Kind.GEAR, base, false, false);
        }

        /** One enchanted-book branch at one level. */
        public static Roll book(String group, String enchantmentId, int weight, int level, boolean treasure) {
            return new Roll(group, enchantmentId, weight, Kind.BOOK, level, treasure, false);
        }

        /** A branch whose results are all offered together. */
        public static Roll together(String group) {
            return new Roll(group, "all", 1, Kind.FIXED, 0, false, true);
        }
    }

    /**
     * How one result is priced. {@code Fixed} is a concrete range;
     * {@code Book}/{@code Gear} carry their own random price.
     */
    public sealed interface Price permits Price.Fixed, Price.Book, Price.Gear, Price.Sell {
        record Fixed(int min, int max) implements Price {
        }

        record Book(int level, boolean treasure) implements Price {
        }

        record Gear(int base) implements Price {
        }

        /** A result that passes on any price cap. */
        record Sell() implements Price {
        }
    }

    /** One trade in a branch. */
    public record Result(String tradeId, Price price) {
    }

    /**
     * One weighted alternative of a listing. A {@code together} branch offers
     * all its results at once; otherwise one of its results is picked uniformly.
     */
    public record Branch(int weight, boolean together, List<Result> results) {
    }

    /** One independent trade listing on the table. */
    public record Listing(List<Branch> branches) {
    }

    /**
     * One host's offer distribution: the equally likely offer counts, whether
     * listings may repeat, and the listings offers are drawn from.
     */
    public record Pool(int[] offerCounts, boolean duplicates, List<Listing> listings) {
        public static final Pool EMPTY = new Pool(new int[]{0}, false, List.of());

        public Pool {
            // A null or empty array becomes {0}, so an offer count always exists and the mean
            // never divides by zero. The clone keeps later changes by the caller out of the pool.
            // List.copyOf throws on a null list.
            offerCounts = offerCounts == null || offerCounts.length == 0 ? new int[]{0} : offerCounts.clone();
            listings = List.copyOf(listings);
        }
    }

    /**
     * The figures of one estimate. {@code oneIn} is the reciprocal of the
     * probability in attempts; {@code impossible} is set when no offer can pass,
     * in which case the texts are empty.
     */
    public record Estimate(double probability, long oneIn, String oneInText, String timeText, boolean impossible) {
    }

    /**
     * A host's chance to clear the targets per attempt and the expected time for
     * it, at {@code ticksPerAttempt} server ticks per attempt. Returns
     * {@code null} when there is nothing to estimate.
     */
    public static Estimate estimate(Pool pool, Map<String, Integer> targets, int ticksPerAttempt) {
        if (pool == null || targets == null || targets.isEmpty()) return null;
        double probability = hitProbability(pool, targets);
        // The negated test also catches NaN. A zero or NaN chance is reported as impossible, with
        // empty texts.
        if (!(probability > 0.0)) return new Estimate(0.0, 0, "", "", true);
        long oneIn = oneIn(probability);
        // Ticks are floored at 1, and 20 ticks make a second. For example, oneIn 100 at 8 ticks
        // gives 40 sec.
        int ticks = Math.max(1, ticksPerAttempt);
        double seconds = oneIn * (ticks / 20.0);
        return new Estimate(probability, oneIn, formatCount(oneIn), formatDuration(seconds), false);
    }

    /**
     * The chance as a round count of attempts — {@code 1} in {@code n}, at least
     * one; {@link Long#MAX_VALUE} for a non-positive chance or an overflowing count.
     */
    public static long oneIn(double probability) {
        if (!(probability > 0.0)) return Long.MAX_VALUE;
        double mean = 1.0 / probability;
        // A mean at or above Long.MAX_VALUE saturates rather than being rounded.
        if (mean >= Long.MAX_VALUE) return Long.MAX_VALUE;
        // A value within floating-point noise of a half is snapped to it, so it rounds up consistently.
        double nearestHalf = Math.floor(mean) + 0.5;
        // For example, a mean of 2.4999999999 becomes 2.5, which Math.round takes to 3.
        if (Math.abs(mean - nearestHalf) < 1.0e-8) mean = nearestHalf;
        // The floor of 1 covers means under 0.5, which would otherwise round to 0.
        return Math.max(1L, Math.round(mean));
    }

    /** A count with grouping separators. */
    public static String formatCount(long count) {
        return String.format(Locale.US, "%,d", count);
    }

    /**
     * A duration in seconds as seconds, minutes, hours or days.
     */
    public static String formatDuration(double seconds) {
        if (seconds < 1.0) return "<1 sec";
        if (seconds < 60.0) return Math.round(seconds) + " sec";
        double minutes = seconds / 60.0;
        // Under 10 units one decimal is shown, so 90 sec gives "1.5 min" and 900 sec gives "15
        // min".
        if (minutes < 60.0) return minutes < 10.0
            ? String.format(Locale.US, "%.1f min", minutes) : Math.round(minutes) + " min";
        double hours = minutes / 60.0;
        // Hours run up to 48 before switching to days, so 200,000 sec (about 55.6 hr) gives "2
        // days".
        if (hours < 48.0) return hours < 10.0
            ? String.format(Locale.US, "%.1f hr", hours) : Math.round(hours) + " hr";
        return Math.round(hours / 24.0) + " days";
    }

    /** The chance one table offers at least one target at or under its price cap. */
    public static double hitProbability(Pool pool, Map<String, Integer> targets) {
        // With no listings there is nothing to offer, so the chance is 0.
        if (pool == null || targets == null || targets.isEmpty() || pool.listings.isEmpty()) return 0.0;
        double[] listingHit = new double[pool.listings.size()];
        for (int i = 0; i < listingHit.length; i++) listingHit[i] = listingHit(pool.listings.get(i), targets);
        // Every offer count is equally likely, so the result is their mean.
        double expected = 0.0;
        // Negative offer counts are treated as zero offers, which contribute a 0 chance.
        for (int offers : pool.offerCounts) expected += attemptHit(listingHit, Math.max(0, offers), pool.duplicates);
        return expected / pool.offerCounts.length;
    }

    /** The chance that {@code n} offers drawn from the listings include a hit. */
    private static double attemptHit(double[] listingHit, int n, boolean duplicates) {
        int l = listingHit.length;
        if (l == 0 || n <= 0) return 0.0;
        if (duplicates) {
            // Each offer is an independent draw from all listings.
            double miss = 0.0;
            for (double hit : listingHit) miss += 1.0 - hit;
            // Each draw misses with the mean miss chance. For example, listings hitting 0.5 and 0
            // give a mean miss of 0.75, and two offers give 1 - 0.5625 = 0.4375.
            return 1.0 - Math.pow(miss / l, n);
        }
        // Without duplicates no more than l distinct listings can be offered.
        int k = Math.min(n, l);
        double subsets = combinations(l, k);
        // Exact enumeration walks every k-subset; above 100,000 subsets the draw is sampled
        // instead.
        if (subsets <= 0.0 || subsets > COMBINATION_LIMIT) return sampledAttempt(listingHit, k);
        // Every k-subset is equally likely. With three listings and k = 2 the miss chance is (ab +
        // ac + bc) / 3 over the miss chances a, b and c.
        return 1.0 - missSum(listingHit, k, 0, 1.0) / subsets;
    }

    /** The same draw without replacement, sampled with a fixed seed. */
    private static double sampledAttempt(double[] listingHit, int k) {
        // The fixed seed makes the sampled figure repeat across calls. With 20,000 trials its
        // standard error is at most about 0.0035.
        Random random = new Random(0x5EED);
        int trials = 20_000;
        int hit = 0;
        List<Integer> deck = new ArrayList<>();
        for (int trial = 0; trial < trials; trial++) {
            deck.clear();
            for (int i = 0; i < listingHit.length; i++) deck.add(i);
            boolean landed = false;
            for (int drawn = 0; drawn < k && !deck.isEmpty(); drawn++) {
                int at = random.nextInt(deck.size());
                // Each drawn listing is tested once, and the trial stops at its first hit.
                if (random.nextDouble() < listingHit[deck.remove(at)]) {
                    landed = true;
                    break;
                }
            }
            if (landed) hit++;
        }
        return (double) hit / trials;
    }

    /** Sum, over every way to choose {@code left} listings from {@code start} on, of the product of their miss chances. */
    private static double missSum(double[] listingHit, int left, int start, double product) {
        // Indices only increase from start, so each subset is counted once and in one order only.
        if (left == 0) return product;
        double sum = 0.0;
        for (int at = start; at <= listingHit.length - left; at++) {
            sum += missSum(listingHit, left - 1, at + 1, product * (1.0 - listingHit[at]));
        }
        return sum;
    }

    private static double combinations(int n, int k) {
        if (k < 0 || k > n) return 0.0;
        if (k == 0 || k == n) return 1.0;
        // By symmetry C(n, k) = C(n, n - k), which shortens the loop.
        k = Math.min(k, n - k);
        double result = 1.0;
        // After step i the result equals C(n - k + i, i). For C(5, 2): 1*4/1 = 4, then 4*5/2 = 10.
        for (int i = 1; i <= k; i++) result = result * (n - k + i) / i;
        return result;
    }

    /**
     * A listing's hit chance: the weighted mean over its branches.
     */
    private static double listingHit(Listing listing, Map<String, Integer> targets) {
        int total = 0;
        for (Branch branch : listing.branches) total += branch.weight;
        // A listing with no branches, or with zero total weight, never hits.
        if (total <= 0) return 0.0;
        double sum = 0.0;
        for (Branch branch : listing.branches) {
            // Weights 3 and 1 give shares of 0.75 and 0.25.
            sum += (double) branch.weight / total * branchHit(branch, targets);
        }
        return sum;
    }

    private static double branchHit(Branch branch, Map<String, Integer> targets) {
        if (branch.results.isEmpty()) return 0.0;
        if (branch.together) {
            // A together branch hits if any of its results hits, and the results are treated as
            // independent.
            double missAll = 1.0;
            for (Result result : branch.results) missAll *= 1.0 - resultHit(result, targets);
            return 1.0 - missAll;
        }
        double sum = 0.0;
        for (Result result : branch.results) sum += resultHit(result, targets);
        // Otherwise one result is picked uniformly, so the chances are averaged.
        return sum / branch.results.size();
    }

    private static double resultHit(Result result, Map<String, Integer> targets) {
        Integer cap = targets.get(result.tradeId);
        // Trades that are not targets never count.
        if (cap == null) return 0.0;
        return priceAtMost(result.price, cap);
    }

    /**
     * The probability one result prices at or under {@code cap}.
     */
    private static double priceAtMost(Price price, int cap) {
        if (price instanceof Price.Sell) return 1.0;
        if (price instanceof Price.Fixed fixed) {
            int lo = fixed.min;
            // A reversed range collapses to its min.
            int hi = Math.max(lo, fixed.max);
            if (cap >= hi) return 1.0;
            if (cap < lo) return 0.0;
            // Prices are uniform over the integers. For example, 3..7 with a cap of 5 gives 3/5.
            return (double) (cap - lo + 1) / (hi - lo + 1);
        }
        if (price instanceof Price.Book book) {
            return bookAtMost(book.level, book.treasure, cap);
        }
        if (price instanceof Price.Gear gear) {
            return gearAtMost(gear.base, cap);
        }
        return 0.0;
    }

    // ---- enchanted books ----

    /** The cap, in emeralds, every rolled price is clamped to. */
    private static final int EMERALD_CAP = 64;

    /**
     * Above this many combinations an exact enumeration is replaced by sampling.
     */
    private static final int COMBINATION_LIMIT = 100_000;

    /**
     * The chance a book of {@code level} prices at or under {@code cap}, over all
     * equally likely rolls.
     */
    public static double bookAtMost(int level, boolean treasure, int cap) {
        // Levels and caps below 1 never pass.
        if (level < 1 || cap < 1) return 0.0;
        int outcomes = bookRollCount(level);
        int hit = 0;
        for (int roll = 0; roll < outcomes; roll++) {
            // Costs are clamped to 64, so any cap of 64 or more passes every roll.
            if (bookCost(level, treasure, roll) <= cap) hit++;
        }
        return (double) hit / outcomes;
    }

    public static int bookRollCount(int level) {
        // Level 1 has 15 rolls and level 3 has 35.
        return 5 + level * 10;
    }

    public static int bookCost(int level, boolean treasure, int roll) {
        // Level 2, roll 0 costs 8, or 16 as treasure. Level 3, roll 34 costs 45; as treasure that
        // doubles to 90 and is clamped to 64.
        int cost = 2 + roll + 3 * level;
        if (treasure) cost *= 2;
        return Math.min(EMERALD_CAP, cost);
    }

    // ---- gear ----

    /**
     * The chance a gear piece prices at or under {@code cap} emeralds, over a
     * price of {@code base + 5 + roll} with roll in {@code [0, 15)}.
     */
    public static double gearAtMost(int base, int cap) {
        if (cap < 1) return 0.0;
        int outcomes = 15;
        int hit = 0;
        for (int roll = 0; roll < outcomes; roll++) {
            // Base 10 prices run from 15 to 29, so a cap of 20 passes rolls 0 to 5, which is 6/15
            // = 0.4.
            if (gearCost(base, roll) <= cap) hit++;
        }
        return (double) hit / outcomes;
    }

    public static int gearCost(int base, int roll) {
        return Math.min(EMERALD_CAP, base + 5 + roll);
    }

    // ---- pool construction ----

    /** One rolled leaf: a trade, its price range, and the branch it belongs to. */
    public record RolledRow(String tradeId, int priceMin, int priceMax, Roll roll) {
    }

    /**
     * Group rolled leaves into a pool.
     *
     * <p>Rows sharing a {@code group} form one listing; within it, rows sharing
     * a {@code branch} form one weighted branch, taking the weight and
     * {@code together} flag of its first row.</p>
     */
    public static Pool pool(List<RolledRow> rows, int[] offerCounts, boolean duplicates) {
        // group -> branch -> rows
        Map<String, Map<String, List<RolledRow>>> byGroup = new LinkedHashMap<>();
        for (RolledRow row : rows) {
            byGroup.computeIfAbsent(row.roll.group(), g -> new LinkedHashMap<>())
                .computeIfAbsent(row.roll.branch(), b -> new ArrayList<>())
                .add(row);
        }
        List<Listing> listings = new ArrayList<>();
        for (Map<String, List<RolledRow>> branches : byGroup.values()) {
            List<Branch> branchList = new ArrayList<>();
            for (List<RolledRow> members : branches.values()) {
                // The first row's weight and together flag stand for the whole branch; those of
                // later rows are ignored.
                Roll first = members.get(0).roll;
                List<Result> results = new ArrayList<>();
                for (RolledRow member : members) results.add(new Result(member.tradeId, priceOf(member)));
                branchList.add(new Branch(first.weight, first.together, results));
            }
            listings.add(new Listing(branchList));
        }
        return new Pool(offerCounts, duplicates, listings);
    }

    private static Price priceOf(RolledRow row) {
        Roll roll = row.roll;
        return switch (roll.kind) {
            // A reversed range collapses to its min.
            case FIXED -> new Price.Fixed(row.priceMin, Math.max(row.priceMin, row.priceMax));
            case BOOK -> new Price.Book(roll.primary, roll.treasure);
            case GEAR -> new Price.Gear(roll.primary);
            case SELL -> new Price.Sell();
        };
    }

    // ---- one-table rolling simulation (the same rules, sampled) ----

    /**
     * Roll one table and report whether any offer hits a target.
     *
     * <p>The same rules {@link #estimate} integrates exactly, applied to a
     * sampled table.</p>
     */
    public static boolean rollOnce(Pool pool, Map<String, Integer> targets, Random rng) {
        if (pool == null || targets == null || targets.isEmpty() || pool.listings.isEmpty()) return false;
        // Every offer count is equally likely, matching the mean taken in hitProbability.
        int n = pool.offerCounts[rng.nextInt(pool.offerCounts.length)];
        if (n <= 0) return false;
        List<Listing> offered = new ArrayList<>(pool.listings);
        int drawn = 0;
        // Without duplicates, drawn listings are removed, and no more than the listing count can
        // be drawn.
        int limit = pool.duplicates ? n : offered.size();
        while (drawn < n && !offered.isEmpty() && drawn < limit) {
            int at = rng.nextInt(offered.size());
            Listing listing = pool.duplicates ? offered.get(at) : offered.remove(at);
            drawn++;
            if (listingHits(listing, targets, rng)) return true;
        }
        return false;
    }

    /** Monte-Carlo over the same model {@link #hitProbability}/{@link #estimate} integrate exactly. */
    public static double simulate(Pool pool, Map<String, Integer> targets, long seed, int runs) {
        Random rng = new Random(seed);
        int hit = 0;
        for (int i = 0; i < runs; i++) {
            if (rollOnce(pool, targets, rng)) hit++;
        }
        // A run count of zero gives NaN.
        return (double) hit / runs;
    }

    /** A listing as one sampled outcome: it commits to a weighted branch. */
    private static boolean listingHits(Listing listing, Map<String, Integer> targets, Random rng) {
        int total = 0;
        for (Branch branch : listing.branches) total += branch.weight;
        if (total <= 0 || listing.branches.isEmpty()) return false;
        // Cumulative weights choose the branch. With weights 3 and 1, picks 0 to 2 choose the
        // first branch and 3 chooses the second.
        int pick = rng.nextInt(total);
        // This fallback only stays chosen if the walk never passes pick.
        Branch chosen = listing.branches.get(0);
        int walk = 0;
        for (Branch branch : listing.branches) {
            walk += branch.weight;
            if (pick < walk) {
                chosen = branch;
                break;
            }
        }
        if (chosen.results.isEmpty()) return false;
        if (chosen.together) {
            for (Result result : chosen.results) {
                if (priceHits(result, targets, rng)) return true;
            }
            return false;
        }
        Result one = chosen.results.get(rng.nextInt(chosen.results.size()));
        return priceHits(one, targets, rng);
    }

    private static boolean priceHits(Result result, Map<String, Integer> targets, Random rng) {
        Integer cap = targets.get(result.tradeId);
        if (cap == null) return false;
        return rolledCost(result.price, rng) <= cap;
    }

    /** One sampled price of a result — the distribution {@link #priceAtMost} integrates. */
    private static int rolledCost(Price price, Random rng) {
        // A sell result costs 0.
        if (price instanceof Price.Sell) return 0;
        if (price instanceof Price.Fixed fixed) {
            int lo = fixed.min;
            int hi = Math.max(lo, fixed.max);
            return lo >= hi ? lo : lo + rng.nextInt(hi - lo + 1);
        }
        if (price instanceof Price.Book book) {
            // The level is floored at 1, so nextInt always gets a bound of at least 15.
            int level = Math.max(1, book.level);
            return bookCost(level, book.treasure, rng.nextInt(bookRollCount(level)));
        }
        if (price instanceof Price.Gear gear) {
            return gearCost(gear.base, rng.nextInt(15));
        }
        return Integer.MAX_VALUE;
    }

}
