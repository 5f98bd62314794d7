/*
 * Drives the client through an end-to-end check, one step per client tick. tick advances a single
 * static state machine that runs from the title screen through the config screen, world creation,
 * platform building and the librarian's trade panel to a reroll and its result. Each state handler
 * polls the game, resets the shared tick counter when it hands over to the next state, and fails
 * once the counter passes a scaled deadline. World setup is done with server commands that are
 * queued in COMMANDS and sent one per tick. The lectern and villager coordinates stored at that
 * point are reused later to re-park the villager and to watch the lectern. Screenshots, the odds
 * text and harness-result.txt go to the artifact directory, and any failure writes FAIL there and
 * exits the process.
 */
package dev.dalmeto.villagerreroller.harness;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.compat.TradeCyclingHook;
import dev.dalmeto.villagerreroller.config.ForgeConfigScreen;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;
import dev.dalmeto.villagerreroller.picker.RerollMethod;
import dev.dalmeto.villagerreroller.picker.TradeEntry;
import dev.dalmeto.villagerreroller.picker.TradePickerUi;
import dev.dalmeto.villagerreroller.picker.TradeSession;
import dev.dalmeto.villagerreroller.text.ScrollingNames;
import dev.dalmeto.villagerreroller.text.TradeNameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.NoticeWithLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runtime checks for the 1.21.1 client. Opens the configuration screen,
 * creates a flat world with a librarian, checks the trade panel (price ranges,
 * the odds line and the name scroll against the price) and runs a reroll until
 * it matches, writing screenshots and a result file to an artifact directory.
 */
public final class ClientHarness121 {
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");
    /**
     * Multiplier for every deadline passed through timeout, read from a system property with a
     * default of 1. For example, a scale of 3 turns the 900-tick title deadline into 2700 ticks.
     */
    private static final int SCALE = Integer.getInteger("villager_reroller.timeoutScale", 1);

    /**
     * Guards the one-time option setup, since tick runs on every tick.
     */
    private static boolean armed;
    /**
     * The current step of the state machine. It only moves forward, in the order the State
     * constants are declared, and each step resets ticks to 0.
     */
    private static State state = State.WAIT_TITLE;
    /**
     * Counts calls since the current state was entered. Every deadline and every "every 20 ticks"
     * cadence in the handlers is measured against it.
     */
    private static int ticks;
    /**
     * x, y and z are the lectern block position chosen when the platform is queued. Later states
     * test this block for a lectern or for air.
     */
    private static int x;
    private static int y;
    private static int z;
    /**
     * Horizontal spot the villager is summoned at and teleported back to, one block east of the
     * lectern's column and offset into that block.
     */
    private static double villagerX;
    private static double villagerZ;
    /**
     * Set once the merchant screen opens, from whether the server supports Trade Cycling. It
     * chooses between the job-site path and the Trade Cycling path in the later states.
     */
    private static boolean cycling;
    /**
     * Latches true if the lectern block is seen as air on any tick during the reroll, which is how
     * the job-site path is shown to have broken the lectern.
     */
    private static boolean sawAir;
    /**
     * Each of these shot flags makes its screenshot, or its one-time step, happen once, because
     * the handlers run again on every tick.
     */
    private static boolean midShot;
    private static boolean maxShot;
    private static boolean jobSiteShot;
    private static boolean cyclingPanelShot;
    private static boolean rerollShot;
    private static boolean oddsShot;
    private static boolean oddsCleared;
    private static boolean unsupportedShot;
    /**
     * Lectern items in the player's inventory just before the reroll. The Trade Cycling path must
     * end with the same count.
     */
    private static int lecternsBefore;
    /**
     * Name of the reroller's stop reason once the reroll ends. It is reset to "running" when start
     * is pressed.
     */
    private static String stopReason = "running";

    /**
     * Setup commands waiting to be sent. waitPlayer sends one per tick, so the commands run in the
     * order they were queued.
     */
    private static final ArrayDeque<String> COMMANDS = new ArrayDeque<>();
    private static boolean platformQueued;
    private static int commandGap;

    private ClientHarness121() {
    }

    /**
     * Entry point called on every client tick. It does nothing unless the
     * villager_reroller.harness system property is "true".
     */
    public static void tick(Minecraft client) {
        if (!Boolean.getBoolean("villager_reroller.harness")) {
            return;
        }
        // The options are set only on the first armed tick: no pausing on focus loss, no
        // onboarding or menu blur, a fixed GUI scale and short distances. This keeps the run
        // unattended and the screenshots consistent.
        if (!armed) {
            armed = true;
            client.options.pauseOnLostFocus = false;
            client.options.onboardAccessibility = false;
            client.options.menuBackgroundBlurriness().set(0);
            client.options.guiScale().set(2);
            client.options.renderDistance().set(2);
            client.options.simulationDistance().set(5);
            client.options.framerateLimit().set(20);
            LOGGER.info("1.21.1 client harness armed");
            note("villager_reroller harness check mod-loaded");
        }

        // Incremented before dispatch, so a handler first sees ticks == 1 right after a state
        // change.
        ticks++;
        try {
            switch (state) {
                case WAIT_TITLE -> waitTitle(client);
                case OPEN_CONFIG -> openConfig(client);
                case WAIT_CONFIG -> waitConfig(client);
                case WAIT_PRESETS -> waitPresets(client);
                case WAIT_PLAYER -> waitPlayer(client);
                case WAIT_LIBRARIAN -> waitLibrarian(client);
                case WAIT_MERCHANT -> waitMerchant(client);
                case PANEL -> openPanel(client);
                case WAIT_SCROLL -> waitScroll(client);
                case START_REROLL -> startReroll(client);
                case WAIT_FOUND -> waitFound(client);
                case DONE -> finish(client);
            }
        } catch (RuntimeException e) {
            fail(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    // Notice-style screens in front of the title screen are dismissed through
    // their continue/proceed/offline button.
    private static void waitTitle(Minecraft client) {
        // The accessibility onboarding screen is marked finished and replaced directly with a
        // fresh title screen.
        if (McBridge.currentScreen(client) instanceof AccessibilityOnboardingScreen) {
            client.options.onboardingAccessibilityFinished();
            McBridge.setScreen(client, new TitleScreen());
            return;
        }
        if (McBridge.currentScreen(client) instanceof NoticeWithLinkScreen notice) {
            notice.onClose();
            return;
        }
        Screen early = McBridge.currentScreen(client);
        // Other early screens are tried only every 20 ticks after tick 20, so a screen gets time
        // to build its buttons. Only screens whose class name hints at a notice, safety, warning
        // or backup prompt are handled.
        if (early != null && !(early instanceof TitleScreen) && ticks > 20 && ticks % 20 == 0) {
            String typeName = early.getClass().getName().toLowerCase(Locale.ROOT);
            if (typeName.contains("notice") || typeName.contains("safety")
                    || typeName.contains("warning") || typeName.contains("backup")) {
                for (AbstractWidget widget : McBridge.buttons(early)) {
                    if (widget instanceof Button button) {
                        String label = button.getMessage().getString().toLowerCase(Locale.ROOT);
                        if (label.contains("continue") || label.contains("proceed")
                                || label.contains("offline")) {
                            pressButton(button);
                            return;
                        }
                    }
                }
            }
        }
        // The deadline here counts every tick spent before the title screen appears, including
        // ticks spent dismissing prompts.
        if (!(McBridge.currentScreen(client) instanceof TitleScreen)) {
            if (ticks > timeout(900)) {
                fail("title screen did not open, screen=" + McBridge.currentScreen(client));
            }
            return;
        }
        // Even with the title screen current, the check waits for the loading overlay to clear
        // before moving on.
        if (loadingOverlay(client)) {
            if (ticks > timeout(2400)) {
                fail("loading overlay did not finish, screen=" + McBridge.currentScreen(client));
            }
            return;
        }
        state = State.OPEN_CONFIG;
        ticks = 0;
    }

    // Open the configuration screen on top of the title screen
    private static void openConfig(Minecraft client) {
        // Leaving the title screen at this point is unexpected. The handler waits up to the
        // deadline in case it comes back.
        if (!(McBridge.currentScreen(client) instanceof TitleScreen)) {
            if (ticks > timeout(400)) {
                fail("title screen left before the config screen, screen=" + McBridge.currentScreen(client));
            }
            return;
        }
        // The title screen is passed in as the parent of the config screen.
        Screen config = new ForgeConfigScreen(McBridge.currentScreen(client));
        if (config == null) {
            fail("config screen factory returned null");
            return;
        }
        McBridge.setScreen(client, config);
        state = State.WAIT_CONFIG;
        ticks = 0;
    }

    /**
     * Waits for a non-title screen with no loading overlay and gives it 20 ticks to settle. It
     * then confirms that this is the configuration screen, takes a screenshot and starts world
     * creation.
     */
    private static void waitConfig(Minecraft client) {
        Screen screen = McBridge.currentScreen(client);
        if (screen != null && !(screen instanceof TitleScreen) && !loadingOverlay(client)) {
            if (ticks < 20) {
                return;
            }
            // Success needs the config screen's own identity: a generic title
            // with any buttons is not evidence that the configuration opened.
            String title = screen.getTitle().getString();
            String typeName = screen.getClass().getName();
            // Any one of these is accepted: a title mentioning Villager or the mod id, a class
            // name naming ForgeConfigScreen, or a class name containing "cloth".
            boolean config = title.contains("Villager")
                    || title.contains("villager_reroller")
                    || typeName.contains("ForgeConfigScreen")
                    || typeName.toLowerCase(Locale.ROOT).contains("cloth");
            if (!config) {
                fail("config screen opened the wrong screen: " + typeName + " title=" + title);
                return;
            }
            shot(client, "config-screen");
            note("villager_reroller harness check config-screen");
            openCreateWorld(client, screen);
            state = State.WAIT_PRESETS;
            ticks = 0;
            return;
        }
        // Ticks are reset while the overlay shows, so the 600-tick deadline counts only time
        // without an overlay.
        if (loadingOverlay(client)) {
            ticks = 0;
        }
        if (ticks > timeout(600)) {
            fail("config screen did not open, screen=" + screen);
        }
    }

    /**
     * Treats any overlay reported through the GUI as a load still in progress.
     */
    private static boolean loadingOverlay(Minecraft client) {
        return client.gui.overlay() != null;
    }

    /**
     * Opens a fresh create-world screen whose cancel action goes back to a new title screen. The
     * parent argument is not used.
     */
    private static void openCreateWorld(Minecraft client, Screen parent) {
        CreateWorldScreen.openFresh(client, () -> McBridge.setScreen(client, new TitleScreen()));
    }

    /**
     * The preset list fills in after the screen opens, so the handler keeps polling until it is
     * non-empty or the deadline passes.
     */
    private static void waitPresets(Minecraft client) {
        if (McBridge.currentScreen(client) instanceof CreateWorldScreen create) {
            List<WorldCreationUiState.WorldTypeEntry> presets = create.getUiState()
                    .getNormalPresetList();
            if (presets.isEmpty()) {
                if (ticks > timeout(1200)) {
                    fail("world presets never loaded");
                }
                return;
            }
            WorldCreationUiState ui = create.getUiState();
            ui.setGameMode(WorldCreationUiState.SelectedGameMode.SURVIVAL);
            ui.setAllowCommands(true);
            ui.setName("reroll");
            // Picks the flat preset if it is in the list. Otherwise the screen's default world
            // type stays selected and creation goes ahead anyway.
            presets.stream().filter(entry -> entry.preset().is(WorldPresets.FLAT))
                    .findFirst().ifPresent(ui::setWorldType);
            create.onCreate();
            state = State.WAIT_PLAYER;
            ticks = 0;
            return;
        }
        if (ticks > timeout(1200)) {
            fail("create-world screen did not open");
        }
    }

    /**
     * Handles prompts until the world loads, then queues the platform commands once and sends one
     * per tick until the queue is empty.
     */
    private static void waitPlayer(Minecraft client) {
        Screen current = McBridge.currentScreen(client);
        // Only the first Button on a confirmation screen is pressed, one button per tick.
        if (current instanceof ConfirmScreen) {
            // Accept a confirmation prompt with its first button
            for (AbstractWidget widget : McBridge.buttons(current)) {
                if (widget instanceof Button button) {
                    pressButton(button);
                    return;
                }
            }
        }
        // Press Create again while the create-world screen is still showing
        if (current instanceof CreateWorldScreen && ticks > 20 && ticks % 20 == 0
                && !press(current, "selectWorld.create")) {
            for (AbstractWidget widget : McBridge.buttons(current)) {
                if (widget instanceof Button button && button.getMessage().getString()
                        .toLowerCase(Locale.ROOT).contains("create")) {
                    pressButton(button);
                    break;
                }
            }
        }
        // The world counts as loaded only when the player, the level and the integrated server all
        // exist.
        if (client.player == null || client.level == null || client.getSingleplayerServer() == null) {
            if (ticks > timeout(3600)) {
                fail("world did not load, screen=" + McBridge.currentScreen(client));
            }
            return;
        }
        // Let the world settle before building the platform
        if (ticks < 40) {
            return;
        }
        if (client.player == null) {
            return;
        }
        if (!platformQueued) {
            BlockPos feet = client.player.blockPosition();
            // The platform is placed 6 blocks east of the player's feet. For example, feet at (10,
            // 4, -3) give a lectern at (16, 4, -3) and a villager at (17.15, 4, -2.5).
            x = feet.getX() + 6;
            y = feet.getY();
            z = feet.getZ();
            villagerX = x + 1.15;
            villagerZ = z + 0.5;
            // Stable world for screenshots
            enqueue("gamerule send_command_feedback false");
            enqueue("gamerule advance_time false");
            enqueue("gamerule spawn_mobs false");
            enqueue("gamerule immediate_respawn true");
            enqueue("time set day");
            // A 6-by-5 stone floor runs from x-2 to x+3 and z-2 to z+2 one block below the
            // lectern. The second fill clears four layers of air above it.
            enqueue("fill " + (x - 2) + " " + (y - 1) + " " + (z - 2) + " "
                    + (x + 3) + " " + (y - 1) + " " + (z + 2) + " minecraft:stone");
            enqueue("fill " + (x - 2) + " " + y + " " + (z - 2) + " "
                    + (x + 3) + " " + (y + 3) + " " + (z + 2) + " minecraft:air");
            enqueue("setblock " + x + " " + y + " " + z + " minecraft:lectern");
            // Fences around the lectern keep the villager in place
            enqueue("setblock " + (x - 1) + " " + y + " " + z + " minecraft:oak_fence");
            enqueue("setblock " + (x + 2) + " " + y + " " + z + " minecraft:oak_fence");
            enqueue("setblock " + x + " " + y + " " + (z + 1) + " minecraft:oak_fence");
            enqueue("setblock " + (x + 1) + " " + y + " " + (z + 1) + " minecraft:oak_fence");
            enqueue("setblock " + (x - 1) + " " + y + " " + (z - 1) + " minecraft:oak_fence");
            enqueue("setblock " + (x + 2) + " " + y + " " + (z - 1) + " minecraft:oak_fence");
            // PersistenceRequired stops the summoned villager from despawning during the run.
            enqueue("summon minecraft:villager " + villagerX + " " + y + " " + villagerZ
                    + " {PersistenceRequired:1b}");
            // The player stands north of the lectern, facing a point between the lectern and the
            // villager at head height.
            enqueue("tp @p " + (x + 0.5) + " " + y + " " + (z - 1.6)
                    + " facing " + (x + 1.0) + " " + (y + 1) + " " + z);
            enqueue("gamemode survival @p");
            enqueue("clear @p");
            // The axe and the 16 lecterns are the tools for the job-site path. The lectern count
            // is also what the Trade Cycling path must leave unchanged.
            enqueue("give @p minecraft:diamond_axe");
            enqueue("give @p minecraft:lectern 16");
            // Every re-park uses the same nearest-villager teleport with yaw 90 and pitch 0, so
            // the villager faces the same way each time.
            enqueue("tp @e[type=minecraft:villager,limit=1,sort=nearest] "
                    + villagerX + " " + y + " " + villagerZ + " 90 0");
            platformQueued = true;
        }
        // Sending one command per tick keeps the order of the commands. The state only advances
        // after the queue has been drained.
        if (!COMMANDS.isEmpty()) {
            if (client.player == null) {
                fail("player left before the platform was built");
                return;
            }
            command(client, COMMANDS.removeFirst());
            return;
        }
        state = State.WAIT_LIBRARIAN;
        ticks = 0;
    }

    private static void enqueue(String command) {
        COMMANDS.add(command);
    }

    /**
     * Re-parks the villager every 20 ticks until the nearest librarian is found. The handler then
     * records that villager and right-clicks it to open trading.
     */
    private static void waitLibrarian(Minecraft client) {
        // Keep the villager parked next to the lectern until it becomes a librarian
        if (ticks % 20 == 0) {
            command(client, "tp @e[type=minecraft:villager,limit=1,sort=nearest] "
                    + villagerX + " " + y + " " + villagerZ + " 90 0");
        }
        Villager villager = nearestLibrarian(client);
        if (villager == null) {
            if (ticks > timeout(800)) {
                fail("librarian did not claim the lectern");
            }
            return;
        }
        LibrarianTracker.remember(villager);
        McBridge.interact(client.gameMode, client.player, villager, InteractionHand.MAIN_HAND);
        state = State.WAIT_MERCHANT;
        ticks = 0;
    }

    /**
     * Keeps retrying until the merchant screen opens. It then presses the mod's offers button to
     * open the trade panel.
     */
    private static void waitMerchant(Minecraft client) {
        if (!(McBridge.currentScreen(client) instanceof MerchantScreen)) {
            // Keep retrying the interaction until the trade screen opens
            Villager villager = nearestLibrarian(client);
            // Re-park the villager only when it has drifted
            if (villager != null && ticks % 20 == 10 && villager.distanceToSqr(
                    villagerX, y, villagerZ) > 4.0) {
                command(client, "tp @e[type=minecraft:villager,limit=1,sort=nearest] "
                        + villagerX + " " + y + " " + villagerZ + " 90 0");
            }
            if (villager != null && ticks > 0 && ticks % 20 == 0) {
                McBridge.interact(client.gameMode, client.player, villager, InteractionHand.MAIN_HAND);
            }
            if (ticks > timeout(400)) {
                fail("merchant screen did not open");
            }
            return;
        }
        // Give the trade screen a few ticks before pressing its buttons
        if (ticks < 10) {
            return;
        }
        // The reroll method is reset before the panel opens. The Trade Cycling path then has to
        // select that method through its toggle later.
        RerollMethod.reset();
        // Remember whether the server supports Trade Cycling for the screenshot
        // name and the lectern assertions below
        cycling = TradeCyclingHook.serverSupports();
        if (!cycling) {
            shot(client, "merchant-button");
        }
        // Buttons are matched by their translated label. A missing offers button fails the run.
        if (!press(McBridge.currentScreen(client), "text.villager_reroller.button.offers")) {
            fail("offers button missing");
            return;
        }
        state = State.PANEL;
        ticks = 0;
    }

    /**
     * After 5 ticks the panel's catalog must hold a ranged row and a fixed-price row. For example,
     * an emerald price of 5 to 19 is ranged and 1 to 1 is fixed. The fixed check does not look at
     * paysEmeralds.
     */
    private static void openPanel(Minecraft client) {
        if (ticks < 5) {
            return;
        }
        // One row must have a fixed price and another a genuine min/max range
        boolean ranged = TradeSession.entries().stream()
                .anyMatch(entry -> entry.paysEmeralds && entry.emeraldMin != entry.emeraldMax);
        boolean fixed = TradeSession.entries().stream()
                .anyMatch(entry -> entry.emeraldMin == entry.emeraldMax && entry.emeraldMin > 0);
        if (!ranged || !fixed) {
            fail("panel catalog missing a fixed price or a min/max range: "
                    + TradeSession.entries().size());
            return;
        }
        note("villager_reroller harness check trade-panel");
        state = State.WAIT_SCROLL;
        ticks = 0;
    }

    /**
     * Runs the panel checks in order: the odds sample, then the unsupported toggle if applicable,
     * then the name scroll. Ticks are not reset between these phases within the state.
     */
    private static void waitScroll(Minecraft client) {
        // First select an enchanted book row, check and record its odds line,
        // then clear the selection again
        if (!oddsShot) {
            // The sample row is selected on tick 1, and the odds line is read from tick 3, once
            // the panel has redrawn with the selection.
            if (ticks == 1) {
                if (!selectOddsSample()) {
                    fail("no enchanted book to estimate");
                }
                return;
            }
            if (ticks < 3) {
                return;
            }
            String[] lines = TradePickerUi.oddsLines();
            // The first odds line must contain "1 in". The optional second line is written as an
            // empty line when it is absent.
            if (lines == null || lines[0] == null || !lines[0].contains("1 in")) {
                fail("odds line missing: " + Arrays.toString(lines));
                return;
            }
            try {
                Path dir = artifacts();
                Files.createDirectories(dir);
                String time = lines.length > 1 && lines[1] != null ? lines[1] : "";
                Files.writeString(dir.resolve("panel-odds.txt"),
                        lines[0] + "\n" + time + "\n");
            } catch (IOException e) {
                fail("odds text was not written: " + e.getMessage());
                return;
            }
            shot(client, "panel-odds");
            oddsShot = true;
            return;
        }
        if (!oddsCleared) {
            TradeSession.clearSelection();
            oddsCleared = true;
        }
        // Without server support the Trade Cycling toggle must be shown but inactive
        if (TradeCyclingHook.installed() && !TradeCyclingHook.serverSupports() && !unsupportedShot) {
            if (!TradePickerUi.hasMethodButton()) {
                fail("Trade Cycling toggle was not shown");
                return;
            }
            if (TradePickerUi.methodButtonActive()) {
                fail("Trade Cycling toggle was clickable on a server without the channel");
                return;
            }
            // Hover the toggle for the screenshot
            TradePickerUi.aimCursorAtMethodButton();
            if (ticks < 8) {
                return;
            }
            unsupportedShot = true;
            shot(client, "trade-cycling-unsupported");
            TradePickerUi.clearAim();
        }
        ScrollSpot spot = scrollSpot(client);
        // The mid-scroll screenshot is taken only on the job-site path. It is also copied to
        // name-scroll.png and trade-panel.png.
        if (!cycling && spot == ScrollSpot.MID && !midShot) {
            midShot = true;
            shot(client, "name-scroll-mid", "name-scroll", "trade-panel");
        }
        // The handler waits until the scroll reaches its far end. scrollSpot returns NONE when the
        // name does not overflow by 8 pixels, so that case ends in this deadline.
        if (spot != ScrollSpot.MAX) {
            if (ticks > timeout(800)) {
                fail("name scroll did not reach the far end"); // covers the no-overflow case
            }
            return;
        }
        // On the job-site path, the far-end screenshot doubles as panel-job-site.png before the
        // layout check and the selection.
        if (!cycling) {
            if (!maxShot) {
                maxShot = true;
                shot(client, "name-scroll-max", "panel-job-site");
            }
            assertNameClearsThePrice(client);
            selectAndRemember(client);
            state = State.START_REROLL;
            ticks = 0;
            return;
        }
        // With server support, switch the method from job site to Trade Cycling
        if (!jobSiteShot) {
            jobSiteShot = true;
            shot(client, "panel-job-site");
            if (!press(McBridge.currentScreen(client), "text.villager_reroller.method.job_site")) {
                fail("method button missing");
                return;
            }
            return;
        }
        if (!RerollMethod.usesTradeCycling()) {
            if (ticks > timeout(200)) {
                fail("method toggle did not select Trade Cycling");
            }
            return;
        }
        if (!cyclingPanelShot) {
            cyclingPanelShot = true;
            shot(client, "panel-trade-cycling");
        }
        assertNameClearsThePrice(client);
        selectAndRemember(client);
        state = State.START_REROLL;
        ticks = 0;
    }

    // Select Mending I if offered, otherwise the first enchanted book row
    private static boolean selectOddsSample() {
        TradeSession.clearSelection();
        for (TradeEntry entry : TradeSession.entries()) {
            if ("enchant:minecraft:mending:1".equals(entry.id)) {
                TradeSession.toggle(entry);
                // Scroll the panel so the sample row is visible
                TradePickerUi.reveal(entry.id);
                return true;
            }
        }
        for (TradeEntry entry : TradeSession.entries()) {
            if (entry.id.startsWith("enchant:")) {
                TradeSession.toggle(entry);
                TradePickerUi.reveal(entry.id);
                return true;
            }
        }
        return false;
    }

    /**
     * Selects every catalog row not already offered and requires at least one such row. It then
     * confirms that the lectern is at (x, y, z) and records the inventory lectern count for
     * finish.
     */
    private static void selectAndRemember(Minecraft client) {
        if (McBridge.currentScreen(client) instanceof MerchantScreen screen) {
            // Select every catalog row except the ones already offered
            int selected = TradeSession.selectAllExcept(screen.getMenu().getOffers());
            if (selected <= 0) {
                fail("every catalog row was already on the counter");
                return;
            }
            if (!client.level.getBlockState(new BlockPos(x, y, z)).is(Blocks.LECTERN)) {
                // Both paths require the lectern to exist before the reroll
                fail("lectern missing before the reroll");
                return;
            }
            lecternsBefore = lecternCount(client);
            return;
        }
        fail("offers button did not leave the merchant screen open");
    }

    /**
     * Presses the start button, then clears the air latch and the stop reason so that only this
     * reroll is observed.
     */
    private static void startReroll(Minecraft client) {
        if (!press(McBridge.currentScreen(client), "text.villager_reroller.button.start")) {
            fail("start button missing");
            return;
        }
        sawAir = false;
        stopReason = "running";
        state = State.WAIT_FOUND;
        ticks = 0;
    }

    private static void waitFound(Minecraft client) {
        // While the reroll runs, bring the librarian back when it is out of reach
        // or has wandered off
        boolean running = JobSiteReroller.isRunning()
                || JobSiteReroller.stopReason() == null;
        // Every 10 ticks while the trade screen is closed, the villager is teleported back if the
        // player cannot reach it or it is more than 2 blocks from its spot.
        if (running && !(McBridge.currentScreen(client) instanceof MerchantScreen)
                && ticks % 10 == 0) {
            Villager villager = nearestLibrarian(client);
            boolean outOfReach = villager != null && client.player != null
                    && !McBridge.withinEntity(client.player, villager);
            boolean wandered = villager != null && villager.distanceToSqr(villagerX, y, villagerZ) > 4.0;
            if (outOfReach || wandered) {
                command(client, "tp @e[type=minecraft:villager,limit=1,sort=nearest] "
                        + villagerX + " " + y + " " + villagerZ + " 90 0");
            }
        }
        // Checked on every tick, including after the reroll stops, so a lectern broken at any
        // point in this state is recorded.
        if (client.level.getBlockState(new BlockPos(x, y, z)).isAir()) {
            sawAir = true;
        }
        if (running) {
            if (ticks > timeout(6000)) {
                fail("reroll still running after the deadline");
            }
            return;
        }
        stopReason = JobSiteReroller.stopReason().name();
        if (!"FOUND".equals(stopReason)) {
            // On a missing job site, re-park the villager and press start again for a while
            if ("NO_JOB_SITE".equals(stopReason) && ticks < 400) {
                if (ticks % 20 == 0) {
                    command(client, "tp @e[type=minecraft:villager,limit=1,sort=nearest] "
                            + villagerX + " " + y + " " + villagerZ + " 90 0");
                }
                if (ticks % 20 == 10) {
                    press(McBridge.currentScreen(client), "text.villager_reroller.button.start");
                }
                return;
            }
            fail("reroll stopped with " + stopReason + " after " + JobSiteReroller.attempts() + " attempts");
            return;
        }
        state = State.DONE;
        ticks = 0;
    }

    /**
     * Waits for the trade screen to reopen and settle for 5 ticks, takes the result screenshot
     * once, then checks the path-specific lectern rules before writing PASS and stopping the
     * client.
     */
    private static void finish(Minecraft client) {
        if (!(McBridge.currentScreen(client) instanceof MerchantScreen)) {
            if (ticks > timeout(400)) {
                fail("merchant screen did not reopen after a found trade");
            }
            return;
        }
        if (ticks < 5) {
            return;
        }
        String shotName = cycling ? "reroll-cycling" : "reroll-found";
        if (!rerollShot) {
            rerollShot = true;
            shot(client, shotName);
        }
        boolean stillLectern = client.level.getBlockState(new BlockPos(x, y, z)).is(Blocks.LECTERN);
        int lecternsAfter = lecternCount(client);
        int attempts = JobSiteReroller.attempts();
        // Trade Cycling must never break or use up a lectern: the block stays a lectern, it was
        // never seen as air, and the inventory count is unchanged. At least one cycle must also
        // have been sent. The job-site path only has to have broken the lectern.
        if (cycling) {
            if (sawAir || !stillLectern || lecternsAfter != lecternsBefore) {
                fail("Trade Cycling path broke the lectern: air=" + sawAir
                        + " still=" + stillLectern + " items " + lecternsBefore + "->" + lecternsAfter);
                return;
            }
            if (attempts < 1) {
                fail("Trade Cycling path matched without sending a cycle");
                return;
            }
        } else if (!sawAir) {
            fail("job-block path never broke the lectern");
            return;
        }
        // The screenshot is written from a callback, so the handler polls for the file until the
        // deadline before declaring a pass.
        if (!Files.exists(artifacts().resolve(shotName + ".png"))) {
            if (ticks > timeout(400)) {
                fail("reroll screenshot was not written");
            }
            return;
        }
        note("villager_reroller harness check reroll-matched");
        LOGGER.info("1.21.1 client harness passed (cycling={})", cycling);
        System.out.println("1.21.1 client harness passed (cycling=" + cycling + ")");
        System.out.flush();
        writeResult("PASS\ncycling=" + cycling + "\nmod-loaded\nconfig-screen\ntrade-panel\nreroll-matched\n");
        client.stop();
    }

    /**
     * Sends the text as a server command through the player's connection. Callers pass it without
     * a leading slash.
     */
    private static void command(Minecraft client, String command) {
        if (client.player == null) {
            fail("player left before command: " + command);
            return;
        }
        client.player.connection.sendCommand(command);
    }

    /**
     * Finds the librarian with the smallest squared distance to the player inside the player's box
     * grown by 24 blocks. It returns null without a player, without a level, or when no librarian
     * is in range.
     */
    private static Villager nearestLibrarian(Minecraft client) {
        if (client.player == null || client.level == null) {
            return null;
        }
        AABB box = client.player.getBoundingBox().inflate(24.0);
        Villager nearest = null;
        double best = Double.MAX_VALUE;
        for (Villager villager : McBridge.nearby(client.level, Villager.class, box)) {
            if (!McBridge.isLibrarian(villager)) {
                continue;
            }
            double distance = villager.distanceToSqr(client.player);
            if (distance < best) {
                best = distance;
                nearest = villager;
            }
        }
        return nearest;
    }

    /**
     * Matches a Button whose shown text equals the key's translation in the current language. Only
     * the first match is pressed, and the method returns false when the screen is null or nothing
     * matches.
     */
    private static boolean press(Screen screen, String key) {
        if (screen == null) {
            return false;
        }
        String wanted = Component.translatable(key).getString();
        for (AbstractWidget widget : McBridge.buttons(screen)) {
            if (widget.getMessage().getString().equals(wanted) && widget instanceof Button button) {
                pressButton(button);
                return true;
            }
        }
        return false;
    }

    /**
     * Coarse position of a scrolling name: somewhere unremarkable, around the middle of its
     * travel, or at its far end.
     */
    private enum ScrollSpot {
        NONE,
        MID,
        MAX
    }

    /** Where the "Bane of Arthropods" row currently is on its name scroll. */
    private static ScrollSpot scrollSpot(Minecraft client) {
        // Uses the same name budget the panel gets from the price width. For example, an overflow
        // of 50 reports MID for offsets 20 to 30 and MAX from offset 49, and an overflow under 8
        // is always NONE.
        TradeEntry bane = bane(client);
        if (bane == null || client.font == null) {
            return ScrollSpot.NONE;
        }
        int available = TradePickerUi
                .nameBudget(client.font.width(bane.priceLabel()));
        int textWidth = client.font.width(bane.name);
        int overflow = textWidth - available;
        if (overflow < 8) {
            return ScrollSpot.NONE;
        }
        // The offset comes from the wall clock in milliseconds, so successive ticks sample the
        // scroll animation as it moves.
        int offset = ScrollingNames.offset(textWidth, available, Util.getMillis());
        if (offset >= overflow - 1) {
            return ScrollSpot.MAX;
        }
        if (offset >= overflow * 2 / 5 && offset <= overflow * 3 / 5) {
            return ScrollSpot.MID;
        }
        return ScrollSpot.NONE;
    }

    /**
     * At every scroll offset of the "Bane of Arthropods" row, the clipped end of
     * its name must stay clear of the price.
     */
    private static void assertNameClearsThePrice(Minecraft client) {
        TradeEntry bane = bane(client);
        if (bane == null) {
            fail("Bane of Arthropods was not in the catalog");
            return;
        }
        // Rebuilds the row layout: the name box spans NAME_LEFT to NAME_LEFT plus the budget, and
        // the price starts PRICE_GAP past the box. Subtracting the gap again means the clipped
        // name may not pass the box's right edge.
        int priceWidth = client.font.width(bane.priceLabel());
        int textWidth = client.font.width(bane.name);
        int available = TradePickerUi.nameBudget(priceWidth);
        int nameLeft = TradeNameLayout.NAME_LEFT;
        int nameRight = nameLeft + available;
        int priceX = nameRight + TradeNameLayout.PRICE_GAP;
        int overflow = textWidth - available;
        if (overflow < 8) {
            fail("Bane of Arthropods does not overflow the name box");
            return;
        }
        // Every whole offset from 0 to the full overflow is tried. An overflow of 30 gives 31
        // checks, with the first one that crosses failing the run.
        for (int offset = 0; offset <= overflow; offset++) {
            int visibleRight = TradeNameLayout.clippedRight(
                    nameLeft, nameRight, textWidth, offset);
            if (visibleRight > priceX - TradeNameLayout.PRICE_GAP) {
                fail("name reaches the price at offset " + offset);
                return;
            }
        }
    }

    /**
     * Returns the first catalog row whose name starts with the English "Bane of Arthropods", or
     * null when there is none.
     */
    private static TradeEntry bane(Minecraft client) {
        for (TradeEntry entry : TradeSession.entries()) {
            if (entry.name.startsWith("Bane of Arthropods")) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Sums the stack sizes of every lectern stack in the storage slots reported by McBridge.
     */
    private static int lecternCount(Minecraft client) {
        int count = 0;
        Inventory inventory = client.player.getInventory();
        for (int slot = 0; slot < McBridge.storageSize(inventory); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(Items.LECTERN)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * The artifact directory is created first. The callback writes name.png, copies it to each
     * alias, and closes the image whether or not writing worked.
     */
    private static void shot(Minecraft client, String name, String... aliases) {
        try {
            Path dir = artifacts();
            Files.createDirectories(dir);
            Screenshot.takeScreenshot(mainTarget(client), image -> {
                try {
                    writeShot(dir, name, image, aliases);
                } catch (IOException e) {
                    fail("screenshot " + name + " failed: " + e.getMessage());
                    return;
                } finally {
                    image.close();
                }
            });
        } catch (IOException e) {
            fail("screenshot " + name + " failed: " + e.getMessage());
        }
    }

    private static void writeShot(Path dir, String name, NativeImage image, String[] aliases)
            throws IOException {
        image.writeToFile(dir.resolve(name + ".png"));
        for (String alias : aliases) {
            // The copies replace files from earlier runs. For example, name-scroll-mid.png is
            // duplicated as name-scroll.png and trade-panel.png.
            Files.copy(dir.resolve(name + ".png"), dir.resolve(alias + ".png"),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * A non-blank villager_reroller.artifacts property wins. Otherwise a fixed default directory
     * is used.
     */
    private static Path artifacts() {
        String configured = System.getProperty("villager_reroller.artifacts");
        if (configured != null && !configured.isBlank()) {
            return Path.of(configured);
        }
        return Path.of("/opt/cursor/artifacts/1.21.1/plain");
    }

    private static RenderTarget mainTarget(Minecraft client) {
        return client.gameRenderer.mainRenderTarget();
    }

    /**
     * Presses the button directly with an input and modifiers of 0, without going through the
     * mouse.
     */
    private static void pressButton(Button button) {
        // Press with a blank input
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

    /**
     * Both the base tick count and the scale are raised to at least 1. For example, timeout(400)
     * is 400 with a scale of 0 and 800 with a scale of 2.
     */
    private static int timeout(int ticks) {
        return Math.max(1, ticks) * Math.max(1, SCALE);
    }

    /**
     * Each line goes to the log and to standard output, flushed at once so an external runner sees
     * the checks as they pass.
     */
    private static void note(String message) {
        LOGGER.info(message);
        System.out.println(message);
        System.out.flush();
    }

    /**
     * Overwrites harness-result.txt in the artifact directory. A write error is only logged, so
     * fail still goes on to exit.
     */
    private static void writeResult(String body) {
        try {
            Path file = artifacts().resolve("harness-result.txt");
            Files.createDirectories(file.getParent());
            Files.writeString(file, body);
        } catch (IOException e) {
            LOGGER.error("could not write harness result: {}", e.getMessage());
        }
    }

    /**
     * Reports the message on the log and on standard error, records FAIL with the message, then
     * exits the JVM with status 1. Code after a call to fail therefore never runs.
     */
    private static void fail(String message) {
        LOGGER.error("1.21.1 client harness failed: {}", message);
        System.err.println("1.21.1 client harness failed: " + message);
        System.err.flush();
        writeResult("FAIL\n" + message + "\n");
        System.exit(1);
    }

    /**
     * Declared in the order the run advances through the states. The dispatch in tick has one
     * handler for each constant.
     */
    private enum State {
        WAIT_TITLE,
        OPEN_CONFIG,
        WAIT_CONFIG,
        WAIT_PRESETS,
        WAIT_PLAYER,
        WAIT_LIBRARIAN,
        WAIT_MERCHANT,
        PANEL,
        WAIT_SCROLL,
        START_REROLL,
        WAIT_FOUND,
        DONE
    }
}
