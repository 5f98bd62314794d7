/*
 * Runs a client-side loop that asks the server to reroll the villager whose trade screen is open,
 * once the server has announced support with a Hello. accept decodes server messages: a Hello
 * enables the loop for the current connection, and a Result with the last nonce clears the wait,
 * delays for a cooldown or stops the loop. tick, called repeatedly, checks the screen's offers
 * against the trade selection, sends one request at a time and waits until the offers change or a
 * timeout runs out. All state is static and shared between these calls.
 */
package dev.dalmeto.villagerreroller.net;

import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.config.AutomatorConfig;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller.StopReason;
import dev.dalmeto.villagerreroller.picker.TradeEntry;
import dev.dalmeto.villagerreroller.picker.TradeSession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerRerollClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");
    /**
     * Number of ticks to wait for offers to appear or change after a request, before timeout
     * scaling.
     */
    private static final int RESULT_TIMEOUT = 80;

    public interface Sender {
        boolean canSend();

        void send(byte[] data);
    }

    /**
     * Until bind is called nothing can be sent, so tick halts any running loop.
     */
    private static Sender sender = new Sender() {
        @Override
        public boolean canSend() {
            return false;
        }

        @Override
        public void send(byte[] data) {
        }
    };
    /**
     * The server counts as available only while helloGeneration equals generation. The value -1
     * never matches, and each join or disconnect increments generation, so a Hello counts only for
     * the connection it arrived on.
     */
    private static int generation;
    private static int helloGeneration = -1;
    private static boolean running;
    private static int attempts;
    private static int nonce;
    private static int phaseTicks;
    /**
     * Delay used after a COOLDOWN denial, taken from the Hello and kept at no less than 1.
     */
    private static int cooldownTicks = 1;
    private static int wait;
    /**
     * Offer signature captured when the last request was sent; an empty value means no request is
     * waiting for its offers to change.
     */
    private static String pending = "";
    private static boolean fallbackNoted;
    private static Component status = Component.empty();

    private ServerRerollClient() {
    }

    public static void bind(Sender value) {
        if (value != null) {
            sender = value;
        }
    }

    public static void onJoin() {
        generation++;
        helloGeneration = -1;
    }

    public static void onDisconnect() {
        generation++;
        helloGeneration = -1;
        if (running) {
            halt(StopReason.VILLAGER_GONE);
        }
    }

    public static void accept(byte[] data) {
        Object message = RerollCodec.decode(data);
        if (message instanceof RerollCodec.Hello hello) {
            helloGeneration = generation;
            cooldownTicks = Math.max(1, hello.cooldownTicks());
            LOGGER.info("villager_reroller server capability {} costKind={} amount={} cooldown={} freshOnly={} maxDistanceMilli={}", RerollCodec.CHANNEL,
                    hello.costKind(), hello.costAmount(), hello.cooldownTicks(), hello.freshOnly(), hello.maxDistanceMilli());
            return;
        }
        // Data that fails to decode is ignored. A Result counts only when a Hello was seen on this
        // connection and its nonce equals the last one sent, so a stale reply to an earlier
        // request is dropped.
        if (!available() || !(message instanceof RerollCodec.Result result) || result.nonce() != nonce) {
            return;
        }
        if (!running) {
            return;
        }
        // A COOLDOWN denial does not stop the loop. tick waits cooldownTicks ticks and then sends
        // a fresh request with the next nonce, which counts as another attempt.
        if (result.deny() == RerollCodec.Deny.COOLDOWN) {
            wait = cooldownTicks;
            pending = "";
            return;
        }
        if (result.deny() != RerollCodec.Deny.OK) {
            halt(map(result.deny()));
            return;
        }
        // On OK the pending signature is cleared, so the next tick that still sees non-matching
        // offers sends a new request without waiting for the offers to change.
        pending = "";
        phaseTicks = 0;
    }

    public static boolean available() {
        return helloGeneration == generation;
    }

    public static boolean isRunning() {
        return running;
    }

    public static int attempts() {
        return attempts;
    }

    public static Component status() {
        return status;
    }

    public static void noteFallbackOnce() {
        if (fallbackNoted) {
            return;
        }
        fallbackNoted = true;
        LOGGER.info("villager_reroller server capability absent, using job site");
    }

    /**
     * Refuses when no Hello has arrived on this connection, when a loop is already running, or
     * when the villager is null. The villager is only logged here, because tick looks up its
     * target on each request.
     */
    public static boolean tryStart(Minecraft client, Villager villager) {
        if (!available() || running || villager == null) {
            return false;
        }
        attempts = 0;
        nonce = 0;
        wait = 0;
        pending = "";
        phaseTicks = 0;
        running = true;
        status = rerolling();
        LOGGER.info("villager_reroller server reroll started for {}", villager.getId());
        return true;
    }

    public static void halt(StopReason reason) {
        // PANIC records and announces a stop even when no loop is running, while other reasons do
        // nothing then. FOUND is not announced here.
        if (!running && reason != StopReason.PANIC) {
            return;
        }
        int stopped = attempts;
        running = false;
        status = Component.translatable("text.villager_reroller." + reason.id());
        JobSiteReroller.recordStop(reason, stopped);
        if (reason != StopReason.FOUND) {
            announce(Minecraft.getInstance(), status);
        }
        LOGGER.info("villager_reroller server reroll stopped: {} after {} attempts", reason, stopped);
    }

    public static void tick(Minecraft client) {
        if (!running) {
            return;
        }
        // The checks run in order: connection and config first, then the screen, then a match.
        // Because of this order, a match seen during a cooldown wait or while a request is pending
        // still stops the loop at once.
        if (!available() || !AutomatorConfig.get().enabled()) {
            halt(AutomatorConfig.get().enabled() ? StopReason.VILLAGER_GONE : StopReason.DISABLED);
            return;
        }
        if (!sender.canSend()) {
            halt(StopReason.VILLAGER_GONE);
            return;
        }

        var player = client.player;
        if (player == null || !(McBridge.currentScreen(client) instanceof MerchantScreen screen)) {
            // phaseTicks is shared by all waiting phases. With no scaling, the counts 0 to 40
            // pass, and the 42nd tick without a screen halts, since 41 > 40.
            if (phaseTicks++ > timeout(40)) {
                halt(StopReason.GUI_CLOSED);
            }
            return;
        }

        var offers = screen.getMenu().getOffers();
        if (offers.isEmpty()) {
            if (phaseTicks++ > timeout(RESULT_TIMEOUT)) {
                halt(StopReason.NO_OFFERS);
            }
            return;
        }
        if (TradeSession.offerMatchesSelection(offers)) {
            int stopped = attempts;
            running = false;
            status = Component.translatable("text.villager_reroller.found");
            JobSiteReroller.recordStop(StopReason.FOUND, stopped);
            announce(client, status);
            LOGGER.info("villager_reroller server reroll matched after {} requests", stopped);
            return;
        }
        if (wait > 0) {
            wait--;
            return;
        }

        String signature = signature(offers);
        if (!pending.isEmpty()) {
            // Unchanged offers mean the server has not rerolled yet. Changed offers clear the
            // pending request so a new one can go out on this same tick.
            if (signature.equals(pending)) {
                if (phaseTicks++ > timeout(RESULT_TIMEOUT)) {
                    halt(StopReason.TIMEOUT);
                }
                return;
            }
            pending = "";
            phaseTicks = 0;
        }
        if (attempts >= AutomatorConfig.get().maxAttempts()) {
            halt(StopReason.ATTEMPT_CAP);
            return;
        }
        Villager villager = LibrarianTracker.current(client);
        if (villager == null) {
            halt(StopReason.NOT_VILLAGER);
            return;
        }
        // Nonce and attempts advance together, so the first request carries nonce 1 and its Result
        // must echo that value.
        nonce++;
        attempts++;
        pending = signature;
        phaseTicks = 0;
        status = rerolling();
        sender.send(RerollCodec.request(new RerollCodec.Request(villager.getId(), nonce)));
    }

    /**
     * OK and BAD_PACKET fall to the default case and stop as TIMEOUT.
     */
    private static StopReason map(RerollCodec.Deny deny) {
        return switch (deny) {
            case DISABLED -> StopReason.DISABLED;
            case NOT_VILLAGER -> StopReason.NOT_VILLAGER;
            case NO_PROFESSION -> StopReason.NO_PROFESSION;
            case LOCKED -> StopReason.LOCKED;
            case TOO_FAR -> StopReason.TOO_FAR;
            case PERMISSION -> StopReason.PERMISSION;
            case COOLDOWN -> StopReason.COOLDOWN;
            case COST -> StopReason.COST;
            case NOT_TRADING -> StopReason.NOT_TRADING;
            default -> StopReason.TIMEOUT;
        };
    }

    /**
     * Joins each offer's first-cost count, result count and result item key; an offer costing 5
     * for 1 result gives "5:1:" plus the key and ";". Any change in these values shows that the
     * offers were rerolled.
     */
    private static String signature(MerchantOffers offers) {
        StringBuilder builder = new StringBuilder();
        for (MerchantOffer offer : offers) {
            ItemStack result = offer.getResult();
            builder.append(offer.getCostA().getCount()).append(':')
                    .append(result.getCount()).append(':')
                    .append(TradeEntry.stackKey(result)).append(';');
        }
        return builder.toString();
    }

    /**
     * Shows attempts + 1, so it reads 1 before the first request and 2 right after that request is
     * sent.
     */
    private static Component rerolling() {
        return Component.translatable("text.villager_reroller.rerolling", attempts + 1);
    }

    /**
     * The chat message goes only to a present player, while the toast is shown either way.
     */
    private static void announce(Minecraft client, Component message) {
        if (client.player != null) {
            McBridge.chat(client.player, message);
        }
        McBridge.toast(client, Component.translatable("text.villager_reroller.toast"), message);
    }

    /**
     * An integer system property multiplies the base, and the result never drops below the base. A
     * scale of 3 on 80 gives 240, while 0, a negative value, a blank or a non-number leaves 80.
     */
    private static int timeout(int base) {
        String scale = System.getProperty("villager_reroller.timeoutScale");
        if (scale == null || scale.isBlank()) {
            return base;
        }
        try {
            return Math.max(base, base * Integer.parseInt(scale));
        } catch (NumberFormatException ex) {
            return base;
        }
    }
}
