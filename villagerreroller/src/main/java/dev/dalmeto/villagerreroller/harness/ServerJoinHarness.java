/*
 * Drives the Minecraft client through a scripted dedicated-server check, one step per client tick,
 * when the harness system property is "with" or "without". tick() keeps one static state machine
 * that moves from the title screen through multiplayer, direct connect and join to the world, then
 * to the nearest villager, the trade screen, the offers panel and a full reroll. Every state
 * change resets the shared tick counter, so each timeout counts from the moment that state was
 * entered. The run ends by writing a PASS or FAIL result file and exiting the JVM with status 0 or
 * 1. Screenshots taken along the way go to an artifacts directory.
 */
package dev.dalmeto.villagerreroller.harness;

import com.mojang.blaze3d.pipeline.RenderTarget;

import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.net.ServerRerollClient;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;
import dev.dalmeto.villagerreroller.picker.TradeSession;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dedicated-server proof harness. Inert unless the proof system property
 * selects a mode.
 *
 * <p>Connects to {@code villager_reroller.serverAddress} (default
 * {@code 127.0.0.1:25565}) and proves the two deployment shapes:
 *
 * <ul>
 *   <li>{@code with}  — the server runs the addon; the reroll handshake must
 *       succeed and the lectern must survive a full reroll.</li>
 *   <li>{@code without} — the server does not advertise the channel; the
 *       client fallback must break the lectern.</li>
 * </ul>
 */
public final class ServerJoinHarness {
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");
    /**
     * Multiplier for every timeout in timeout(); values of zero or below count as 1.
     */
    private static final int SCALE = Integer.getInteger("villager_reroller.timeoutScale", 1);

    /**
     * Any value other than "with" or "without", including the empty default, makes tick() return
     * at once, so the harness does nothing.
     */
    private static final String MODE = System.getProperty("villager_reroller.serverHarness", "");
    private static final String ADDRESS =
            System.getProperty("villager_reroller.serverAddress", "127.0.0.1:25565");

    /**
     * Set on the first active tick so the option changes and the arm log line happen only once per
     * JVM.
     */
    private static boolean armed;
    private static State state = State.WAIT_TITLE;
    /**
     * Ticks spent in the current state. tick() increments it before dispatching, so a handler sees
     * 1 on its first call after a reset to 0.
     */
    private static int ticks;
    /**
     * Lectern position found while walking to the villager. The reroll and finish checks watch
     * this block.
     */
    private static BlockPos lectern;
    /**
     * Latched flag that turns true the first time the lectern block is seen as air and is never
     * reset. The finish check uses it in both modes.
     */
    private static boolean sawAir;
    private static boolean shotPanel;
    private static boolean shotResult;

    private ServerJoinHarness() {
    }

    /**
     * Call once per client tick. Unexpected runtime exceptions from any state are turned into a
     * harness failure, so a bug in one step exits with status 1 instead of hanging.
     */
    public static void tick(Minecraft client) {
        if (!"with".equals(MODE) && !"without".equals(MODE)) {
            return;
        }
        if (!armed) {
            armed = true;
            client.options.pauseOnLostFocus = false;
            client.options.onboardAccessibility = false;
            skipMultiplayerWarning(client);
            // Fixes the GUI scale so screenshots from different runs share the same layout.
            client.options.guiScale().set(2);
            LOGGER.info("villager_reroller server harness armed mode={}", MODE);
        }
        ticks++;
        try {
            switch (state) {
                case WAIT_TITLE -> waitTitle(client);
                case OPEN_MULTIPLAYER -> openMultiplayer(client);
                case OPEN_DIRECT -> openDirect(client);
                case JOIN -> join(client);
                case WAIT_WORLD -> waitWorld(client);
                case WAIT_VILLAGER -> waitVillager(client);
                case WAIT_MERCHANT -> waitMerchant(client);
                case PANEL -> panel(client);
                case REROLL -> reroll(client);
                case DONE -> finish(client);
                default -> {
                }
            }
        } catch (RuntimeException exception) {
            // Some exceptions have no message, so the exception's own toString is used in that
            // case.
            fail(exception.getMessage() == null ? exception.toString() : exception.getMessage());
        }
    }

    private static void waitTitle(Minecraft client) {
        Screen screen = McBridge.currentScreen(client);
        // Dismisses notice-style screens such as safety, accessibility or backup prompts, matched
        // loosely on the class name, before the title screen is reached.
        if (screen != null && !(screen instanceof TitleScreen)) {
            String name = screen.getClass().getSimpleName().toLowerCase();
            if (name.contains("notice") || name.contains("safety")
                    || name.contains("accessibility") || name.contains("backup")) {
                pressContains(screen, "continue");
                pressContains(screen, "proceed");
                return;
            }
        }
        // Waits while a loading overlay is still drawn over the title screen, since its buttons
        // cannot be used yet.
        if (screen instanceof TitleScreen && !loading(client)) {
            state = State.OPEN_MULTIPLAYER;
            ticks = 0;
            return;
        }
        if (ticks > timeout(1800)) {
            fail("title screen did not open");
        }
    }

    private static void openMultiplayer(Minecraft client) {
        // press() matches the translated label, so this works in whichever language the client is
        // using.
        if (press(McBridge.currentScreen(client), "menu.multiplayer")) {
            state = State.OPEN_DIRECT;
            ticks = 0;
            return;
        }
        if (ticks > timeout(400)) {
            fail("multiplayer button missing");
        }
    }

    private static void openDirect(Minecraft client) {
        Screen screen = McBridge.currentScreen(client);
        // The multiplayer warning may still show up; confirm it if so.
        if (screen != null && screen.getClass().getSimpleName().toLowerCase().contains("safety")) {
            if (press(screen, "multiplayerWarning.check") || pressContains(screen, "proceed")
                    || pressContains(screen, "check")) {
                return;
            }
            // Otherwise open the server list directly.
            if (openJoinList(client)) {
                return;
            }
        }
        // Tries the exact translated label first, then any button whose lowercase label contains
        // "direct". The state only advances once one of them is pressed.
        if (!press(screen, "selectServer.direct") && !pressContains(screen, "direct")) {
            if (ticks > timeout(400)) {
                fail("direct connect button missing, screen=" + screen + " buttons=" + labels(screen));
            }
            return;
        }
        state = State.JOIN;
        ticks = 0;
    }

    /** Turn the multiplayer disclaimer off before its first open. */
    private static void skipMultiplayerWarning(Minecraft client) {
        try {
            // getField only finds a public field. If the options class has no such field, the
            // lookup fails quietly and the warning is dealt with later in openDirect().
            Field field = client.options.getClass()
                    .getField("skipMultiplayerWarning");
            field.setBoolean(client.options, true);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static boolean openJoinList(Minecraft client) {
        try {
            // Looked up by name at runtime, so if the class or its Screen constructor is missing
            // this returns false instead of failing. The new list uses a fresh title screen as its
            // parent.
            Class<?> type = Class.forName("net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen");
            Screen screen = (Screen) type.getConstructor(Screen.class).newInstance(new TitleScreen());
            McBridge.setScreen(client, screen);
            return true;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    /**
     * Builds a diagnostic string of Button labels joined by " | ". For example, buttons "A" and
     * "B" give "A | B", and no screen gives "[]".
     */
    private static String labels(Screen screen) {
        if (screen == null) {
            return "[]";
        }
        StringBuilder out = new StringBuilder();
        for (AbstractWidget widget : McBridge.buttons(screen)) {
            if (widget instanceof Button button) {
                if (out.length() > 0) {
                    out.append(" | ");
                }
                out.append(button.getMessage().getString());
            }
        }
        return out.toString();
    }

    private static void join(Minecraft client) {
        Screen screen = McBridge.currentScreen(client);
        if (screen == null) {
            return;
        }
        // The Direct Connect dialog's address box: set the configured address.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox box) {
                box.setValue(ADDRESS);
            }
        }
        // No early return after the transition: if the join button was pressed on this tick, ticks
        // was just reset to 0, so the timeout check below cannot fire.
        if (ticks > 5
                && (press(screen, "selectServer.select") || pressContains(screen, "join"))) {
            state = State.WAIT_WORLD;
            ticks = 0;
        }
        if (ticks > timeout(400)) {
            fail("could not join " + ADDRESS + " from " + screen.getClass().getName());
        }
    }

    private static void waitWorld(Minecraft client) {
        // The world counts as entered only when a player and level exist and no screen is open, so
        // the loading and connecting screens keep this state waiting.
        if (client.player != null && client.level != null && McBridge.currentScreen(client) == null) {
            // In "with" mode the harness keeps waiting until the channel is advertised. In
            // "without" mode an advertised channel is an immediate failure.
            if ("with".equals(MODE) && !ServerRerollClient.available()) {
                // Wait for the server to advertise the reroll channel.
                if (ticks > timeout(600)) {
                    fail("dedicated server did not advertise villager_reroller:v1");
                }
                return;
            }
            if ("without".equals(MODE) && ServerRerollClient.available()) {
                fail("server advertised the reroll channel without the addon");
            }
            note("villager_reroller server harness joined mode=" + MODE
                    + " capable=" + ServerRerollClient.available());
            state = State.WAIT_VILLAGER;
            ticks = 0;
            return;
        }
        if (ticks > timeout(1800)) {
            fail("did not enter the dedicated world, screen=" + McBridge.currentScreen(client));
        }
    }

    private static void waitVillager(Minecraft client) {
        Villager villager = nearestProofVillager(client);
        lectern = findLectern(client);
        // distanceToSqr compares squared distance, so 4.0 means more than 2 blocks away. The
        // player walks one small step per tick until within range.
        if (client.player != null && villager != null && client.player.distanceToSqr(villager) > 4.0) {
            stepToward(client, villager.getX(), villager.getY(), villager.getZ());
            return;
        }
        // With no villager in range but a known lectern, the player walks horizontally to the
        // lectern's block centre and keeps its own Y.
        if (client.player != null && villager == null && lectern != null) {
            stepToward(client, lectern.getX() + 0.5, client.player.getY(), lectern.getZ() + 0.5);
            return;
        }
        if ("without".equals(MODE) && villager != null
                && (McBridge.unemployed(villager) || McBridge.nitwit(villager))) {
            return; // wait until the villager has taken a profession
        }
        // The interaction happens only when a villager and a lectern are both known and, in
        // "without" mode, the inventory holds the required items. Otherwise this state waits until
        // the timeout.
        if (villager != null && lectern != null
                && client.gameMode != null && client.player != null && stocked(client)) {
            McBridge.interact(client.gameMode, client.player, villager, InteractionHand.MAIN_HAND);
            state = State.WAIT_MERCHANT;
            ticks = 0;
            return;
        }
        if (ticks > timeout(800)) {
            fail("librarian or lectern missing near spawn");
        }
    }

    /** In {@code without} mode the player must carry a lectern and an iron or diamond axe. */
    private static boolean stocked(Minecraft client) {
        // Always true in "with" mode or when there is no player, so only the fallback run needs
        // these items.
        if (!"without".equals(MODE) || client.player == null) {
            return true;
        }
        Inventory inventory = client.player.getInventory();
        boolean lecterns = false;
        boolean axe = false;
        // Scans slots 0 to storageSize-1 and sets independent flags. One lectern anywhere plus one
        // axe of either kind is enough.
        for (int slot = 0; slot < McBridge.storageSize(inventory); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(Items.LECTERN)) {
                lecterns = true;
            }
            if (stack.is(Items.IRON_AXE) || stack.is(Items.DIAMOND_AXE)) {
                axe = true;
            }
        }
        return lecterns && axe;
    }

    /** Nearest living villager within 48 blocks; remembered by the tracker when found. */
    private static Villager nearestProofVillager(Minecraft client) {
        if (client.player == null || client.level == null) {
            return null;
        }
        // inflate grows the box by 48 on each axis, so the search area is a cube and not a sphere.
        // Among the live villagers inside it, the closest by squared distance wins.
        AABB box = client.player.getBoundingBox().inflate(48.0);
        Villager best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Villager villager : McBridge.nearby(client.level, Villager.class, box)) {
            if (!villager.isAlive()) {
                continue;
            }
            double distance = villager.distanceToSqr(client.player);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = villager;
            }
        }
        if (best != null) {
            // The closest villager is handed to the tracker on every successful lookup, and
            // waitMerchant() later asks the tracker for its current villager.
            LibrarianTracker.remember(best);
        }
        return best;
    }

    private static void waitMerchant(Minecraft client) {
        if (McBridge.currentScreen(client) instanceof MerchantScreen) {
            state = State.PANEL;
            ticks = 0;
            return;
        }
        // Retries every 20 ticks, first at tick 20: the player either steps toward the tracked
        // villager when it is more than 2 blocks away, or interacts with it again.
        if (ticks % 20 == 0) {
            LibrarianTracker.bindNearest(client);
            Villager villager = LibrarianTracker.current(client);
            if (villager != null && client.player != null
                    && client.player.distanceToSqr(villager) > 4.0) {
                stepToward(client, villager.getX(), villager.getY(), villager.getZ());
            } else if (villager != null && client.gameMode != null && client.player != null) {
                McBridge.interact(client.gameMode, client.player, villager, InteractionHand.MAIN_HAND);
            }
        }
        if (ticks > timeout(600)) {
            fail("trade screen did not open");
        }
    }

    private static void panel(Minecraft client) {
        if (!(McBridge.currentScreen(client) instanceof MerchantScreen screen)) {
            if (ticks > timeout(200)) {
                fail("merchant screen closed before the panel");
            }
            return;
        }
        // The offers button is pressed on every tick until the session reports the panel open. A
        // missing button fails only after the timeout.
        if (!TradeSession.panelOpen()) {
            if (!press(screen, "text.villager_reroller.button.offers") && ticks > timeout(200)) {
                fail("offers button missing");
            }
            return;
        }
        if (TradeSession.entries().isEmpty()) {
            if (ticks > timeout(200)) {
                fail("trade catalog was empty");
            }
            return;
        }
        // The count returned is used as the number of rows selected, taking every catalog entry
        // except those already in the screen's offers. Zero or a negative value means there is
        // nothing to reroll.
        int selected = TradeSession.selectAllExcept(screen.getMenu().getOffers());
        if (selected <= 0) {
            fail("every catalog row was already on the counter");
            return;
        }
        // The panel screenshot is taken at most once per run, even though this method can run on
        // several ticks.
        if (!shotPanel) {
            shotPanel = true;
            shot(client, "server-" + MODE + "-panel");
        }
        if (!press(screen, "text.villager_reroller.button.start")) {
            fail("start button missing");
            return;
        }
        state = State.REROLL;
        ticks = 0;
    }

    private static void reroll(Minecraft client) {
        // The lectern is checked on every tick during the reroll, so even a brief
        // break-and-replace is caught in sawAir.
        if (lectern != null && client.level != null
                && client.level.getBlockState(lectern).isAir()) {
            sawAir = true;
        }
        // Takes one mid-reroll screenshot after timeout(40) ticks, but only while the trade screen
        // is still open.
        if (!shotResult && ticks > timeout(40) && McBridge.currentScreen(client) instanceof MerchantScreen) {
            shotResult = true;
            shot(client, "server-" + MODE + "-reroll");
        }
        boolean running = JobSiteReroller.isRunning();
        JobSiteReroller.StopReason reason = JobSiteReroller.stopReason();
        // A null stop reason means the reroller has not finished yet. Any reason other than FOUND
        // ends the run as a failure, with the attempt count in the message.
        if (!running && reason != null) {
            if (reason != JobSiteReroller.StopReason.FOUND) {
                fail("reroll stopped with " + reason + " after "
                        + JobSiteReroller.attempts() + " attempts");
                return;
            }
            state = State.DONE;
            ticks = 0;
        }
        if (ticks > timeout(3600)) {
            fail("reroll did not finish, running=" + running + " air=" + sawAir);
        }
    }

    private static void finish(Minecraft client) {
        // The checks run once, on the first tick in DONE (ticks == 1). The state then idles until
        // tick 30 and exits with status 0, so the found screenshot's callback has ticks to run
        // first.
        if (ticks < 30) {
            if (ticks == 1) {
                if (lectern != null && client.level != null
                        && client.level.getBlockState(lectern).isAir()) {
                    sawAir = true;
                }
                boolean still = lectern != null && client.level != null
                        && client.level.getBlockState(lectern).is(Blocks.LECTERN);
                shot(client, "server-" + MODE + "-found");
                // "with" mode passes only if the lectern was never seen as air, is still a lectern
                // now, and at least one attempt was made. "without" mode passes only if the
                // lectern was broken at some point.
                if ("with".equals(MODE)) {
                    if (sawAir || !still) {
                        fail("server reroll broke the lectern");
                        return;
                    }
                    if (JobSiteReroller.attempts() < 1) {
                        fail("server reroll matched without a request");
                        return;
                    }
                } else if (!sawAir) {
                    fail("fallback path never broke the lectern");
                    return;
                }
                note("villager_reroller server harness PASS mode=" + MODE
                        + " attempts=" + JobSiteReroller.attempts()
                        + " lectern=" + still);
                writeResult("PASS\nmode=" + MODE + "\nattempts=" + JobSiteReroller.attempts()
                        + "\nlectern=" + still + "\n");
            }
            return;
        }
        System.exit(0);
    }

    /**
     * Scans a 49 by 13 by 49 box around the player, loop order x, then y, then z. It returns the
     * first lectern found in that order, not the closest one. immutable() makes the returned
     * position safe to keep in the static field.
     */
    private static BlockPos findLectern(Minecraft client) {
        if (client.player == null || client.level == null) {
            return null;
        }
        BlockPos center = client.player.blockPosition();
        for (int x = -24; x <= 24; x++) {
            for (int y = -6; y <= 6; y++) {
                for (int z = -24; z <= 24; z++) {
                    BlockPos candidate = center.offset(x, y, z);
                    if (client.level.getBlockState(candidate).is(Blocks.LECTERN)) {
                        return candidate.immutable();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Exact match on the translated text. The first matching Button, in the order McBridge lists
     * them, is pressed.
     */
    private static boolean press(Screen screen, String translationKey) {
        if (screen == null) {
            return false;
        }
        String wanted = Component.translatable(translationKey).getString();
        for (AbstractWidget widget : McBridge.buttons(screen)) {
            if (widget instanceof Button button && button.getMessage().getString().equals(wanted)) {
                pressButton(button);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the button label is lowercased, so the needle must already be lowercase to match.
     */
    private static boolean pressContains(Screen screen, String needle) {
        if (screen == null) {
            return false;
        }
        for (AbstractWidget widget : McBridge.buttons(screen)) {
            if (widget instanceof Button button
                    && button.getMessage().getString().toLowerCase().contains(needle)) {
                pressButton(button);
                return true;
            }
        }
        return false;
    }

    /**
     * Presses the button directly with a zero input and zero modifiers, without simulating a real
     * mouse click.
     */
    private static void pressButton(Button button) {
        button.onPress(new InputWithModifiers() {
            @Override
            public int input() {
                return 0;
            }

            @Override
            public int modifiers() {
                return 0;
            }
        });
    }

    private static void stepToward(Minecraft client, double x, double y, double z) {
        LocalPlayer player = client.player;
        if (player == null) {
            return;
        }
        double dx = x - player.getX();
        double dy = y - player.getY();
        double dz = z - player.getZ();
        // Example: a target 2 blocks away moves the player 0.15 along the unit direction. A target
        // 0.1 away is reached in one step. Anything closer than 0.05 is left alone.
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 0.05) {
            return;
        }
        // Move at most 0.15 blocks per tick toward the target.
        double speed = Math.min(0.15, length);
        player.setPos(player.getX() + dx / length * speed,
                player.getY() + dy / length * speed,
                player.getZ() + dz / length * speed);
        // Clearing velocity stops the client's own physics from adding drift on top of the
        // teleport step.
        player.setDeltaMovement(0.0, 0.0, 0.0);
    }

    private static boolean loading(Minecraft client) {
        return client.gui.overlay() != null;
    }

    private static RenderTarget mainTarget(Minecraft client) {
        return client.gameRenderer.mainRenderTarget();
    }

    /**
     * The file is written later in the screenshot callback, so an I/O error there also calls
     * fail(), from inside the callback. The image is closed in every case.
     */
    private static void shot(Minecraft client, String name) {
        try {
            Path dir = artifacts();
            Files.createDirectories(dir);
            Screenshot.takeScreenshot(mainTarget(client), image -> {
                try {
                    Path file = dir.resolve(name + ".png");
                    image.writeToFile(file);
                    Path copyDir = Path.of("/opt/cursor/artifacts/server-reroll");
                    Files.createDirectories(copyDir);
                    Files.copy(file, copyDir.resolve(name + ".png"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException exception) {
                    fail("screenshot " + name + " failed: " + exception.getMessage());
                } finally {
                    image.close();
                }
            });
        } catch (IOException exception) {
            fail("screenshot " + name + " failed: " + exception.getMessage());
        }
    }

    private static Path artifacts() {
        String configured = System.getProperty("villager_reroller.artifacts");
        if (configured != null && !configured.isBlank()) {
            return Path.of(configured);
        }
        return Path.of("/opt/cursor/artifacts/server-reroll");
    }

    private static int timeout(int ticks) {
        // Example: with SCALE 3, timeout(400) is 1200 ticks. Inputs or scales below 1 are raised
        // to 1.
        return Math.max(1, ticks) * Math.max(1, SCALE);
    }

    private static void note(String message) {
        LOGGER.info(message);
        System.out.println(message);
    }

    /**
     * The result file is overwritten on each call, so the last PASS or FAIL written wins. Write
     * errors are ignored.
     */
    private static void writeResult(String body) {
        try {
            Path file = Path.of("/opt/cursor/artifacts/server-reroll/harness-result.txt");
            Files.createDirectories(file.getParent());
            Files.writeString(file, body);
        } catch (IOException ignored) {
        }
    }

    /**
     * Never returns normally, because System.exit(1) ends the JVM. The statements after fail()
     * calls elsewhere do not run.
     */
    private static void fail(String message) {
        LOGGER.error("villager_reroller server harness FAIL {}", message);
        System.err.println("villager_reroller server harness FAIL " + message);
        writeResult("FAIL\n" + message + "\n");
        System.exit(1);
    }

    /**
     * The states are listed in the order tick() moves through them. DONE is the only state that
     * exits with success.
     */
    private enum State {
        WAIT_TITLE,
        OPEN_MULTIPLAYER,
        OPEN_DIRECT,
        JOIN,
        WAIT_WORLD,
        WAIT_VILLAGER,
        WAIT_MERCHANT,
        PANEL,
        REROLL,
        DONE
    }
}
