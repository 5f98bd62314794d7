/*
 * Runs a client-side, tick-driven loop that asks the trade-cycling hook to reroll the open
 * merchant's offers until an emerald-priced enchanted book with the configured enchantment, exact
 * level and price ceiling shows up. start() checks the screen and config, resets the counters and
 * sets running. tick() must then be called every client tick: it re-checks config, screen, level,
 * librarian status and offers, then either stops or sends one more cycle request. The static
 * fields are shared state for start, tick and stop. stop clears running and forwards a mapped
 * reason to JobSiteReroller. Player messages go to the action bar as translation keys built from
 * StopReason ids.
 */
package dev.dalmeto.villagerreroller.client;

import de.maxhenkel.tradecycling.gui.CycleTradesButton;

import dev.dalmeto.villagerreroller.compat.TradeCyclingHook;
import dev.dalmeto.villagerreroller.config.AutomatorConfig;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;
import dev.dalmeto.villagerreroller.picker.TradeEntry;
import dev.dalmeto.villagerreroller.price.LibrarianBookPrices;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** Repeatedly cycles trades until it sees a matching enchanted book. */
public final class CycleAutomator {
    /**
     * Minimum number of ticks to wait, while the offers still match the last request's signature,
     * before sending another cycle request.
     */
    private static final int TICKS_BETWEEN_CYCLES = 8;
    /**
     * Number of consecutive empty-offer ticks that are tolerated; because the check uses >, the
     * 41st empty tick stops the run.
     */
    private static final int EMPTY_OFFER_TIMEOUT = 40;
    private static boolean running;
    private static int attempts;
    private static int ticksSinceSend;
    private static int emptyTicks;
    private static String pendingSignature = "";

    private CycleAutomator() {}

    public static boolean isRunning() {
        return running;
    }

    public static void toggle() {
        JobSiteReroller.onToggleKey();
    }

    public static void start() {
        Minecraft client = Minecraft.getInstance();
        if (!(McBridge.currentScreen(client) instanceof MerchantScreen)) {
            tell(StopReason.NEED_SCREEN);
            return;
        }
        AutomatorConfig config = AutomatorConfig.get();
        if (!config.enabled()) {
            tell(StopReason.DISABLED);
            return;
        }
        // Any config problem aborts the start with the key text.villager_reroller.invalid.<kind in
        // lower case>, passing the problem's limit as the argument.
        LibrarianBookPrices.Problem problem = config.problem().orElse(null);
        if (problem != null) {
            tell(Component.translatable(
                    "text.villager_reroller.invalid." + problem.kind().name().toLowerCase(),
                    problem.limit()
            ));
            return;
        }
        running = true;
        attempts = 0;
        ticksSinceSend = TICKS_BETWEEN_CYCLES;
        emptyTicks = 0;
        // An empty signature never equals the signature of a non-empty offer list, so the first
        // tick with offers sends a request without waiting.
        pendingSignature = "";
        tell(StopReason.STARTED);
    }

    public static void stop(StopReason reason) {
        running = false;
        // Reasons with no JobSiteReroller counterpart, such as GUI_CLOSED, NOT_LIBRARIAN or
        // ATTEMPT_CAP, fall to the default branch and are reported as STOPPED, the same as
        // KEYBIND.
        JobSiteReroller.StopReason mapped = switch (reason) {
            case FOUND -> JobSiteReroller.StopReason.FOUND;
            case KEYBIND -> JobSiteReroller.StopReason.STOPPED;
            case DISABLED -> JobSiteReroller.StopReason.DISABLED;
            case PANIC -> JobSiteReroller.StopReason.PANIC;
            default -> JobSiteReroller.StopReason.STOPPED;
        };
        JobSiteReroller.stop(mapped);
    }

    /** Older stop path that kept its own state and reported the reason on the action bar. */
    @SuppressWarnings("unused")
    private static void stopLegacy(StopReason reason) {
        boolean wasRunning = running;
        running = false;
        pendingSignature = "";
        if (wasRunning || reason == StopReason.PANIC || reason == StopReason.KEYBIND) {
            if (wasRunning || reason == StopReason.PANIC) {
                tell(reason);
            }
        }
    }

    /**
     * The checks run in a fixed order, and each failure stops the run and returns, so a later
     * check only runs once every earlier one has passed.
     */
    public static void tick(Minecraft client) {
        if (!running) {
            return;
        }
        AutomatorConfig config = AutomatorConfig.get();
        if (!config.enabled()) {
            stop(StopReason.DISABLED);
            return;
        }
        if (!(McBridge.currentScreen(client) instanceof MerchantScreen screen)) {
            stop(StopReason.GUI_CLOSED);
            return;
        }
        // Reported as GUI_CLOSED. The level is needed below for registryAccess when resolving the
        // target enchantment.
        if (client.level == null) {
            stop(StopReason.GUI_CLOSED);
            return;
        }
        if (!LibrarianTracker.currentIsLibrarian(client)) {
            stop(StopReason.NOT_LIBRARIAN);
            return;
        }

        MerchantMenu menu = screen.getMenu();
        MerchantOffers offers = menu.getOffers();
        if (offers.isEmpty()) {
            emptyTicks++;
            if (emptyTicks > EMPTY_OFFER_TIMEOUT) {
                stop(StopReason.NO_OFFERS);
            }
            return;
        }
        // Resetting here makes the timeout count only consecutive empty ticks.
        emptyTicks = 0;

        Holder<Enchantment> target = McBridge.enchantmentHolder(client.level.registryAccess(), config.enchantment())
                .orElse(null);
        if (target == null) {
            stop(StopReason.INVALID);
            return;
        }
        // The match check runs before canCycle and the attempt cap, so offers produced by the last
        // allowed cycle still end as FOUND, not as ATTEMPT_CAP or CANNOT_CYCLE.
        if (containsTarget(offers, target, config.level(), config.maxPrice())) {
            stop(StopReason.FOUND);
            return;
        }
        if (!CycleTradesButton.canCycle(menu)) {
            stop(StopReason.CANNOT_CYCLE);
            return;
        }

        // Offers unchanged since the last cycle request: wait a few ticks before sending another.
        String signature = signature(offers);
        if (signature.equals(pendingSignature)) {
            // Example: right after a send ticksSinceSend is 0; unchanged ticks raise it to 1
            // through 7 and return, and on the 8th it reaches 8 and a new request goes out.
            // Changed offers skip this wait entirely.
            ticksSinceSend++;
            if (ticksSinceSend < TICKS_BETWEEN_CYCLES) {
                return;
            }
        }
        // Only requests that were sent increase attempts, so at most maxAttempts cycles are sent
        // per run.
        if (attempts >= config.maxAttempts()) {
            stop(StopReason.ATTEMPT_CAP);
            return;
        }
        if (!TradeCyclingHook.cycle(menu)) {
            // installed() tells apart a hook that refused to cycle from a hook that has no
            // trade-cycling mod behind it.
            stop(TradeCyclingHook.installed() ? StopReason.CANNOT_CYCLE : StopReason.MISSING_TRADE_CYCLING);
            return;
        }
        attempts++;
        pendingSignature = signature;
        ticksSinceSend = 0;
    }

    /**
     * Skips offers that are out of stock, whose first cost is not emeralds, whose price falls
     * outside 1..maxPrice, or whose result is not an enchanted book. Example with maxPrice 10: a
     * matching book at 12 emeralds is skipped, and the same book at 9 returns true.
     */
    static boolean containsTarget(MerchantOffers offers, Holder<Enchantment> target, int level, int maxPrice) {
        for (MerchantOffer offer : offers) {
            if (offer.isOutOfStock()) {
                continue;
            }
            ItemStack cost = offer.getCostA();
            if (!cost.is(Items.EMERALD)) {
                continue;
            }
            int price = cost.getCount();
            if (price <= 0 || price > maxPrice) {
                continue;
            }
            ItemStack result = offer.getResult();
            if (!result.is(Items.ENCHANTED_BOOK)) {
                continue;
            }
            ItemEnchantments stored = result.get(DataComponents.STORED_ENCHANTMENTS);
            // The level must be exactly equal, so a level II book does not satisfy a target of
            // level I.
            boolean levelMatches = stored != null && stored.getLevel(target) == level;
            if (levelMatches) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one "costCount:resultCount:stackKey;" segment per offer, in offer order. It is
     * compared only for equality, to tell whether the offers changed since the last request.
     */
    private static String signature(MerchantOffers offers) {
        StringBuilder builder = new StringBuilder();
        for (MerchantOffer offer : offers) {
            ItemStack result = offer.getResult();
            builder.append(offer.getCostA().getCount())
                    .append(':')
                    .append(result.getCount())
                    .append(':')
                    .append(TradeEntry.stackKey(result))
                    .append(';');
        }
        return builder.toString();
    }

    private static void tell(StopReason reason) {
        // Example: GUI_CLOSED resolves to the key text.villager_reroller.gui_closed.
        tell(Component.translatable("text.villager_reroller." + reason.id));
    }

    private static void tell(Component message) {
        Minecraft client = Minecraft.getInstance();
        // With no player the message is dropped.
        if (client.player != null) {
            McBridge.actionBar(client.player, message);
        }
    }

    /**
     * Each constant carries the id used in its message key. KEYBIND uses "stopped". start reports
     * STARTED and NEED_SCREEN directly instead of passing them to stop.
     */
    public enum StopReason {
        STARTED("started"),
        FOUND("found"),
        KEYBIND("stopped"),
        GUI_CLOSED("gui_closed"),
        NOT_LIBRARIAN("not_librarian"),
        ATTEMPT_CAP("attempt_cap"),
        DISABLED("disabled"),
        PANIC("panic"),
        CANNOT_CYCLE("cannot_cycle"),
        INVALID("invalid"),
        NO_OFFERS("no_offers"),
        MISSING_TRADE_CYCLING("missing_trade_cycling"),
        NEED_SCREEN("need_screen");

        private final String id;

        StopReason(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }
}
