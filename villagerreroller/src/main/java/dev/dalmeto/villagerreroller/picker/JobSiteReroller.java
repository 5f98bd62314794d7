/*
 * Rerolls a villager's trades from the client until an offer matches the player's selection, by
 * one of three routes chosen in start. The routes are a server-side run through
 * ServerRerollClient, in-place trade cycling through TradeCyclingHook, or a loop that breaks and
 * replaces the villager's job site block. All run state lives in static fields shared by every
 * method. After start, tick must be called each client tick to drive the phase handlers. Each
 * handler either waits, moves on with enter, or ends the run through stop or succeed, while fail
 * refuses a run before it begins.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.compat.TradeCyclingHook;
import dev.dalmeto.villagerreroller.config.AutomatorConfig;
import dev.dalmeto.villagerreroller.config.MatchSound;
import dev.dalmeto.villagerreroller.net.ServerRerollClient;
import dev.dalmeto.villagerreroller.odds.AttemptPace;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JobSiteReroller {

	private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");

	// Per-phase wait budgets in ticks, before scaling by timeout().
	private static final int BREAK_TIMEOUT = 200;
	private static final int UNEMPLOYED_TIMEOUT = 200;
	private static final int PICKUP_TIMEOUT = 80;
	private static final int PLACE_TIMEOUT = 100;
	private static final int EMPLOYED_TIMEOUT = 300;
	private static final int OPEN_TIMEOUT = 120;
	private static final int OFFER_TIMEOUT = 40;

	/**
	 * Example: a 200-tick budget with a config multiplier of 2 and a property of 3 gives 400, then
	 * 1200; for a positive budget, a property of 0 or below leaves it at 400 because max keeps the
	 * larger value.
	 */
	private static int timeout(int ticks) {
		int scaled = ticks * AutomatorConfig.get().timeoutMultiplier();
		// -Dvillager_reroller.timeoutScale=N multiplies wait budgets.
		String raw = System.getProperty("villager_reroller.timeoutScale");
		if (raw == null || raw.isBlank()) {
			return scaled;
		}
		try {
			return Math.max(scaled, scaled * Integer.parseInt(raw));
		} catch (NumberFormatException ignored) {
			return scaled;
		}
	}

	// Estimated ticks per reroll attempt.
	public static int ticksPerAttempt() {
		return RerollMethod.usesTradeCycling() ? ticksBetweenCycles() : AttemptPace.JOB_SITE_TICKS;
	}

	private static int ticksBetweenCycles() {
		return AutomatorConfig.get().ticksBetweenCycles();
	}

	// worst case ticks to turn 180 degrees, plus a small margin.
	private static int lookBudget() {
		// The rate is clamped to at least 1 degree per tick. Example: 10 degrees per tick gives
		// ceil(18) + 4 = 22 ticks, and 0.5 is raised to 1, giving 184 ticks.
		float rate = Math.max(1F, AutomatorConfig.get().lookDegreesPerTick());
		return (int) Math.ceil(180F / rate) + 4;
	}

	// why the reroller idled. message() maps each to text.villager_reroller.<id>.
	public enum StopReason {
		FOUND("found"),
		STOPPED("stopped"),
		LOCKED("locked"),
		NO_JOB_SITE("no_job_site"),
		OUT_OF_REACH("out_of_reach"),
		NEED_BLOCK("need_block"),
		NEED_TOOL("need_tool"),
		TOOL_WORN("tool_worn"),
		TIMEOUT("timeout"),
		NO_OFFERS("no_offers"),
		ATTEMPT_CAP("attempt_cap"),
		NOT_VILLAGER("not_villager"),
		NO_PROFESSION("no_profession"),
		DISABLED("disabled"),
		PANIC("panic"),
		NEED_TARGET("need_target"),
		GUI_CLOSED("gui_closed"),
		VILLAGER_GONE("villager_gone"),
		NEED_SCREEN("need_screen"),
		CANNOT_CYCLE("cannot_cycle"),
		MISSING_TRADE_CYCLING("missing_trade_cycling"),
		// server-side refusals.
		PERMISSION("permission"),
		COST("cost"),
		COOLDOWN("cooldown"),
		TOO_FAR("too_far"),
		NOT_TRADING("not_trading"),
		SERVER_UNSUPPORTED("server_unsupported");

		/**
		 * The id is appended to the translation key prefix by message(), so each id needs a
		 * matching language entry.
		 */
		private final String id;

		StopReason(String id) {
			this.id = id;
		}

		public String id() {
			return id;
		}
	}

	/**
	 * The job site loop runs from PREPARE_BREAK through CHECK in declaration order, and CHECK
	 * returns to PREPARE_BREAK for the next roll; CYCLE is used only by trade cycling runs, and
	 * IDLE means no client-side run.
	 */
	private enum Phase {
		IDLE,
		PREPARE_BREAK,
		BREAK,
		WAIT_UNEMPLOYED,
		PICKUP,
		PREPARE_PLACE,
		PLACE,
		WAIT_EMPLOYED,
		OPEN,
		CHECK,
		CYCLE
	}

	private static Phase phase = Phase.IDLE;
	private static StopReason stopReason;
	/**
	 * Reset to 0 by enter and incremented in tick before the handler runs, so a handler first sees
	 * 1 on the tick after a phase change.
	 */
	private static int phaseTicks;
	private static int attempts;
	private static boolean breakStarted;
	/**
	 * Set just before the reroller closes the trade screen itself; open() clears it once the
	 * screen is back, so in CHECK a missing screen means the player closed it.
	 */
	private static boolean closingForReroll;

	// job site and villager of the current run.
	private static BlockPos jobPos;
	private static Block jobBlock;
	private static String professionId = "";
	/**
	 * Integer.MIN_VALUE marks "no villager", making villager() return null.
	 */
	private static int villagerId = Integer.MIN_VALUE;

	private static Component status = Component.empty();

	// trade_cycling only. Last offers signature we sent a cycle on. Any change
	// means the last cycle worked. Same = it has not yet.
	private static String pendingSignature = "";
	private static int ticksSinceSend;

	// true for a trade cycling run; only changes the success log wording.
	private static boolean packetRun;

	private JobSiteReroller() {
	}

	/**
	 * Also true while a server-side run is active, even though the local phase stays IDLE then.
	 */
	public static boolean isRunning() {
		return phase != Phase.IDLE || ServerRerollClient.isRunning();
	}

	public static StopReason stopReason() {
		return stopReason;
	}

	/**
	 * While a server run is active, its own count and status are shown instead of the local ones.
	 */
	public static int attempts() {
		return ServerRerollClient.isRunning() ? ServerRerollClient.attempts() : attempts;
	}

	public static Component status() {
		return ServerRerollClient.isRunning() ? ServerRerollClient.status() : status;
	}

	// Stops a trade hall or a running reroll, otherwise starts one.
	public static void onToggleKey() {
		// A running trade hall takes priority, so the key stops it rather than starting a single
		// reroll.
		if (TradeHall.isActive()) {
			TradeHall.requestStop();
		} else if (isRunning()) {
			stop(StopReason.STOPPED);
		} else {
			start(Minecraft.getInstance());
		}
	}

	// Records the result of a finished server-side run; panel reads it via stopReason/attempts/status.
	public static void recordStop(StopReason reason, int serverAttempts) {
		stopReason = reason;
		// A count of 0 or less keeps the previous local count.
		if (serverAttempts > 0) {
			attempts = serverAttempts;
		}
		status = message(reason);
	}

	public static void stop(StopReason reason) {
		boolean viaServer = ServerRerollClient.isRunning();
		// The server run is halted before the local state is reset, so both routes end with the
		// same reason.
		if (viaServer) {
			ServerRerollClient.halt(reason);
		}

		// nothing to stop when idle, unless a server run was halted or on panic or disable.
		if (phase == Phase.IDLE && !viaServer && reason != StopReason.PANIC && reason != StopReason.DISABLED) {
			return;
		}
		Minecraft client = Minecraft.getInstance();
		// Only BREAK has a block break in progress that must be cancelled.
		if (phase == Phase.BREAK && client.gameMode != null) {
			client.gameMode.stopDestroyBlock();
		}
		Phase from = phase;
		phase = Phase.IDLE;
		closingForReroll = false;
		breakStarted = false;
		packetRun = false;
		pendingSignature = "";
		stopReason = reason;
		status = message(reason);

		// FOUND is skipped here since succeed already announces it.
		if (reason != StopReason.FOUND) {
			announce(client, status);
		}
		LOGGER.info("Trade reroll stopped: {} during {} after {} attempts", reason, from, attempts);
	}

	public static void start(Minecraft client) {
		if (isRunning()) {
			return;
		}
		packetRun = false;
		AutomatorConfig config = AutomatorConfig.get();
		if (!config.enabled()) {
			fail(client, StopReason.DISABLED);
			return;
		}
		// Each refusal below goes through fail, which leaves the phase IDLE, so a refused start
		// needs no cleanup.
		if (!(McBridge.currentScreen(client) instanceof MerchantScreen merchant)) {
			fail(client, StopReason.NEED_SCREEN);
			return;
		}
		Villager villager = LibrarianTracker.current(client);
		if (villager == null) {
			fail(client, StopReason.NOT_VILLAGER);
			return;
		}
		MerchantMenu menu = merchant.getMenu();
		if (locked(menu)) {
			fail(client, StopReason.LOCKED);
			return;
		}

		if (!TradeSession.hasSelection()) {
			fail(client, StopReason.NEED_TARGET);
			return;
		}
		if (McBridge.unemployed(villager) || McBridge.nitwit(villager)) {
			fail(client, StopReason.NO_PROFESSION);
			return;
		}
		// already on target. succeed instead of rerolling.
		if (TradeSession.offerMatchesSelection(menu.getOffers())) {
			attempts = 0;
			succeed(client);
			return;
		}
		// trade cycling: offers are cycled in place, no job site.
		if (RerollMethod.usesTradeCycling()) {
			startCycling(client, villager, menu);
			return;
		}
		// try the server-side reroll first, else the client job site loop.
		if (ServerRerollClient.tryStart(client, villager)) {
			return;
		}
		// Reached only when the server declined the run; the job site loop is the fallback.
		ServerRerollClient.noteFallbackOnce();

		BlockPos site = JobSiteFinder.find(client, villager);
		if (site == null) {
			fail(client, StopReason.NO_JOB_SITE);
			return;
		}
		LocalPlayer player = client.player;
		if (player == null || !McBridge.withinBlock(player, site)) {
			fail(client, StopReason.OUT_OF_REACH);
			return;
		}
		BlockState state = client.level.getBlockState(site);
		// A replacement block must be on hand before the site is broken, or the villager would be
		// left without a site.
		if (!hasBlock(player, state.getBlock())) {
			fail(client, StopReason.NEED_BLOCK);
			return;
		}
		// With running set to false, a missing or worn tool is reported through fail, since stop
		// would return early while idle.
		if (!prepareTool(client, player, state, false)) {
			return;
		}
		professionId = McBridge.professionId(villager);
		// Kept as an immutable copy because it is read on every tick of the run.
		jobPos = site.immutable();
		jobBlock = state.getBlock();
		villagerId = villager.getId();
		attempts = 0;
		stopReason = null;
		TradeSession.setPanelOpen(true);
		// The trade screen is closed so the block can be broken; the flag marks this close as the
		// reroller's own.
		closingForReroll = true;
		player.closeContainer();
		enter(Phase.PREPARE_BREAK);
		status = rerolling();
		LOGGER.info("Trade reroll started at {} for {}", jobPos, professionId);
	}

	public static void tick(Minecraft client) {
		if (ServerRerollClient.isRunning()) {
			ServerRerollClient.tick(client);
			return;
		}
		if (phase == Phase.IDLE) {
			return;
		}
		if (!AutomatorConfig.get().enabled()) {
			stop(StopReason.DISABLED);
			return;
		}
		LocalPlayer player = client.player;
		// A missing player, level or game mode ends the run as if the villager were gone.
		if (player == null || client.level == null || client.gameMode == null) {
			stop(StopReason.VILLAGER_GONE);
			return;
		}
		Villager villager = villager(client);
		if (villager == null) {
			stop(StopReason.VILLAGER_GONE);
			return;
		}
		// Incremented before dispatch, so every handler's timeout and tick-modulo checks count
		// from 1.
		phaseTicks++;
		switch (phase) {
			case PREPARE_BREAK -> prepareBreak(client, player);
			case BREAK -> breaking(client, player);
			case WAIT_UNEMPLOYED -> waitUnemployed(villager);
			case PICKUP -> pickup(player);
			case PREPARE_PLACE -> preparePlace(client, player);
			case PLACE -> place(client, player);
			case WAIT_EMPLOYED -> waitEmployed(villager);
			case OPEN -> open(client, player, villager);
			case CHECK -> check(client, player);
			case CYCLE -> cycle(client);
			default -> {
			}
		}
	}

	// Cycles the open villager's offers in place, no job site needed.
	private static void startCycling(Minecraft client, Villager villager, MerchantMenu menu) {
		if (!TradeCyclingHook.installed()) {
			fail(client, StopReason.MISSING_TRADE_CYCLING);
			return;
		}
		if (!TradeCyclingHook.serverSupports()) {
			// server lacks trade cycling support.
			fail(client, StopReason.SERVER_UNSUPPORTED);
			return;
		}
		if (!TradeCyclingHook.canCycle(menu)) {
			fail(client, StopReason.CANNOT_CYCLE);
			return;
		}
		villagerId = villager.getId();
		attempts = 0;
		// Starting at the full gap means the first cycle is not held back by the wait in cycle().
		ticksSinceSend = ticksBetweenCycles();
		// no cycle sent yet.
		pendingSignature = "";
		packetRun = true;
		stopReason = null;
		TradeSession.setPanelOpen(true);
		enter(Phase.CYCLE);
		status = rerolling();
		LOGGER.info("Trade cycling reroll started for {}", McBridge.professionId(villager));
	}

	private static void prepareBreak(Minecraft client, LocalPlayer player) {
		BlockState state = client.level.getBlockState(jobPos);
		// If the block is already gone or replaced by another block, the break is skipped and the
		// run waits for the villager to lose its job.
		if (state.isAir() || state.getBlock() != jobBlock) {
			// block already gone.
			enter(Phase.WAIT_UNEMPLOYED);
			return;
		}
		if (!hasBlock(player, jobBlock)) {
			// no replacement block in inventory, wait for one before breaking.
			if (phaseTicks > timeout(PICKUP_TIMEOUT)) {
				stop(StopReason.NEED_BLOCK);
			}
			return;
		}
		// The tool is checked again on each tick here, since the inventory can change between
		// rerolls.
		if (!prepareTool(client, player, state, true)) {
			return;
		}

		Vec3 look = Vec3.atCenterOf(jobPos);
		lookAt(player, look);
		// must face block before break packet.
		if (phaseTicks >= 1 && (facing(player, look) || phaseTicks >= lookBudget())) {
			breakStarted = false;
			enter(Phase.BREAK);
		}
	}

	private static void breaking(Minecraft client, LocalPlayer player) {
		BlockState state = client.level.getBlockState(jobPos);
		if (state.isAir() || state.getBlock() != jobBlock) {
			enter(Phase.WAIT_UNEMPLOYED);
			return;
		}
		// Example: with the default 200 ticks and a multiplier of 1, a block still standing after
		// 200 ticks of breaking ends the run.
		if (phaseTicks > timeout(BREAK_TIMEOUT)) {
			client.gameMode.stopDestroyBlock();
			stop(StopReason.TIMEOUT);
			return;
		}
		// re-check the held tool and keep aiming at the block every tick until it breaks.
		if (!heldIsSafe(player, state) && !prepareTool(client, player, state, true)) {
			client.gameMode.stopDestroyBlock();
			return;
		}
		lookAt(player, Vec3.atCenterOf(jobPos));
		// The first tick starts the break and later ticks continue it, both on the top face.
		if (!breakStarted) {
			breakStarted = true;
			client.gameMode.startDestroyBlock(jobPos, Direction.UP);
			McBridge.swing(player, InteractionHand.MAIN_HAND);
		} else {
			client.gameMode.continueDestroyBlock(jobPos, Direction.UP);
			McBridge.swing(player, InteractionHand.MAIN_HAND);
		}
	}

	private static void waitUnemployed(Villager villager) {
		// The villager gives up its profession once the site is gone; the loop waits for that
		// before placing the block back.
		if (McBridge.unemployed(villager)) {
			enter(Phase.PICKUP);
		} else if (phaseTicks > timeout(UNEMPLOYED_TIMEOUT)) {
			stop(StopReason.TIMEOUT);
		}
	}

	private static void pickup(LocalPlayer player) {
		// Waits for the dropped block item to arrive in the inventory.
		if (hasBlock(player, jobBlock)) {
			enter(Phase.PREPARE_PLACE);
		} else if (phaseTicks > timeout(PICKUP_TIMEOUT)) {
			stop(StopReason.NEED_BLOCK);
		}
	}

	private static void preparePlace(Minecraft client, LocalPlayer player) {
		int slot = blockSlot(player, jobBlock);
		// The block can leave the inventory between ticks, so the run falls back to PICKUP to wait
		// for it.
		if (slot < 0) {
			enter(Phase.PICKUP);
			return;
		}
		selectSlot(client, slot);

		// Aim at the top face of the block below, like right-clicking it with the job block.
		Vec3 look = Vec3.atCenterOf(jobPos.below()).add(0, 0.5, 0);
		lookAt(player, look);
		if (phaseTicks >= 1 && (facing(player, look) || phaseTicks >= lookBudget())) {
			enter(Phase.PLACE);
		}
	}

	private static void place(Minecraft client, LocalPlayer player) {
		BlockState state = client.level.getBlockState(jobPos);
		// Placement is detected from the world state, not from the use call's result.
		if (state.getBlock() == jobBlock) {
			enter(Phase.WAIT_EMPLOYED);
			return;
		}
		if (phaseTicks > timeout(PLACE_TIMEOUT)) {
			stop(StopReason.TIMEOUT);
			return;
		}

		BlockPos below = jobPos.below();
		Vec3 hit = Vec3.atCenterOf(below).add(0, 0.5, 0);
		lookAt(player, hit);
		// must look down before place packet.
		if (!facing(player, hit) && phaseTicks < lookBudget()) {
			return;
		}
		// The place packet is sent on ticks 1, 5, 9 and so on, retrying every 4 ticks until the
		// block shows up or PLACE_TIMEOUT passes.
		if (phaseTicks % 4 != 1) {
			return;
		}
		BlockHitResult hitResult = new BlockHitResult(hit, Direction.UP, below, false);
		client.gameMode.useItemOn(player, InteractionHand.MAIN_HAND, hitResult);
		// swing like real use.
		McBridge.swing(player, InteractionHand.MAIN_HAND);
	}

	private static void waitEmployed(Villager villager) {
		// Only the profession recorded at start counts; a villager taking a different profession
		// keeps this phase waiting until the timeout.
		if (McBridge.professionId(villager).equals(professionId)) {
			enter(Phase.OPEN);
		} else if (phaseTicks > timeout(EMPLOYED_TIMEOUT)) {
			stop(StopReason.TIMEOUT);
		}
	}

	private static void open(Minecraft client, LocalPlayer player, Villager villager) {
		if (McBridge.currentScreen(client) instanceof MerchantScreen) {
			closingForReroll = false;
			enter(Phase.CHECK);
			return;
		}
		if (phaseTicks > timeout(OPEN_TIMEOUT)) {
			stop(StopReason.TIMEOUT);
			return;
		}
		// A villager out of reach gets the shorter OFFER_TIMEOUT budget before the run stops with
		// OUT_OF_REACH.
		if (!McBridge.withinEntity(player, villager)) {
			if (phaseTicks > timeout(OFFER_TIMEOUT)) {
				stop(StopReason.OUT_OF_REACH);
			}
			return;
		}
		Vec3 look = villager.getEyePosition();
		lookAt(player, look);
		// must face villager before interact packet.
		if (!facing(player, look) && phaseTicks < lookBudget()) {
			return;
		}

		// Interaction is retried on ticks 1, 11, 21 and so on until the trade screen opens.
		if (phaseTicks % 10 == 1) {
			McBridge.interact(client.gameMode, player, villager, InteractionHand.MAIN_HAND);
		}
	}

	private static void check(Minecraft client, LocalPlayer player) {
		if (McBridge.currentScreen(client) instanceof MerchantScreen merchant) {
			MerchantMenu menu = merchant.getMenu();
			if (menu.getOffers().isEmpty()) {
				// wait for the offers to arrive.
				if (phaseTicks > timeout(OFFER_TIMEOUT)) {
					stop(StopReason.NO_OFFERS);
				}
				return;
			}
			// A villager that has been traded with keeps its job and offers, so rerolling cannot
			// continue.
			if (locked(menu)) {
				stop(StopReason.LOCKED);
				return;
			}
			if (TradeSession.offerMatchesSelection(menu.getOffers())) {
				succeed(client);
				return;
			}
			// Each non-matching roll counts once. Example: with maxAttempts 50, the run stops on
			// the 50th non-matching roll without breaking the site again.
			attempts++;
			if (attempts >= AutomatorConfig.get().maxAttempts()) {
				stop(StopReason.ATTEMPT_CAP);
				return;
			}
			status = rerolling();
			closingForReroll = true;
			player.closeContainer();
			enter(Phase.PREPARE_BREAK);
		} else if (!closingForReroll) {
			// player closed the trade screen.
			stop(StopReason.GUI_CLOSED);
		}
	}

	private static void cycle(Minecraft client) {
		if (!(McBridge.currentScreen(client) instanceof MerchantScreen merchant)) {
			stop(StopReason.GUI_CLOSED);
			return;
		}
		MerchantMenu menu = merchant.getMenu();
		MerchantOffers offers = menu.getOffers();
		if (offers.isEmpty()) {
			// wait for the offers to arrive.
			if (phaseTicks > timeout(OFFER_TIMEOUT)) {
				stop(StopReason.NO_OFFERS);
			}
			return;
		}
		if (locked(menu)) {
			stop(StopReason.LOCKED);
			return;
		}
		if (TradeSession.offerMatchesSelection(offers)) {
			succeed(client);
			return;
		}
		String signature = signature(offers);
		// If the offers changed since the last send, or none was sent yet, the next cycle goes out
		// at once; otherwise the wait counts up. Example: with a gap of 5 and unchanged offers,
		// the fifth tick brings ticksSinceSend to 5 and the cycle is resent.
		if (signature.equals(pendingSignature)) {
			// offers unchanged since the last cycle: wait before sending another.
			ticksSinceSend++;
			if (ticksSinceSend < ticksBetweenCycles()) {
				return;
			}
		}
		// Checked before sending, so attempts counts cycles actually sent and never exceeds the
		// cap.
		if (attempts >= AutomatorConfig.get().maxAttempts()) {
			stop(StopReason.ATTEMPT_CAP);
			return;
		}
		// re-check server support while running.
		if (!TradeCyclingHook.serverSupports()) {
			stop(StopReason.SERVER_UNSUPPORTED);
			return;
		}
		if (!TradeCyclingHook.cycle(menu)) {
			// A failed send caused by a hook that is no longer installed is reported apart from a
			// menu that cannot be cycled.
			stop(TradeCyclingHook.installed() ? StopReason.CANNOT_CYCLE : StopReason.MISSING_TRADE_CYCLING);
			return;
		}
		attempts++;
		pendingSignature = signature;
		ticksSinceSend = 0;
		status = rerolling();
	}

	// fingerprint of the offers. changes when a cycle takes effect.
	private static String signature(MerchantOffers offers) {
		// Each offer contributes its first cost count, result count and result key. Two rolls that
		// agree on all three give the same signature and are treated as unchanged.
		StringBuilder builder = new StringBuilder();
		for (MerchantOffer offer : offers) {
			ItemStack result = offer.getResult();
			builder.append(offer.getCostA().getCount()).append(':')
					.append(result.getCount()).append(':')
					.append(TradeEntry.stackKey(result)).append(';');
		}
		return builder.toString();
	}

	private static void succeed(Minecraft client) {
		// The phase is reset directly rather than through stop, so FOUND skips stop's announce and
		// log and gets its own.
		phase = Phase.IDLE;
		closingForReroll = false;
		breakStarted = false;
		stopReason = StopReason.FOUND;
		status = message(StopReason.FOUND);
		TradeSession.setPanelOpen(true);
		announce(client, status);
		AutomatorConfig config = AutomatorConfig.get();
		// play the match sound if it is audible.
		if (MatchSound.audible(config.matchSound(), config.matchVolume())) {
			McBridge.playMatchFound(client, MatchSound.scale(config.matchVolume()));
		}
		LOGGER.info("Trade reroll found a target after {} {}", attempts,
				packetRun ? "cycles" : "replacements");
		// Cleared only after logging, since the log wording reads it.
		packetRun = false;
	}

	private static void fail(Minecraft client, StopReason reason) {
		// The phase is left untouched, so this is only for refusals before a run starts.
		stopReason = reason;
		status = message(reason);
		announce(client, status);
		LOGGER.info("Trade reroll refused: {}", reason);
	}

	private static void enter(Phase next) {
		phase = next;
		phaseTicks = 0;
		// CHECK keeps the current status; check() sets it again itself before the next reroll.
		if (next != Phase.CHECK) {
			status = rerolling();
		}
	}

	private static Component rerolling() {
		// The number shown is the attempt in progress. Example: with 0 attempts done it shows 1.
		return Component.translatable("text.villager_reroller.rerolling", attempts + 1);
	}

	private static Component message(StopReason reason) {
		return Component.translatable("text.villager_reroller." + reason.id());
	}

	// reroller messages go to chat and a toast.
	private static void announce(Minecraft client, Component text) {
		if (client.player != null) {
			McBridge.chat(client.player, text);
		}
		McBridge.toast(client, Component.translatable("text.villager_reroller.toast"), text);
	}

	// Traded before: any xp, a level above 1, or an offer with uses.
	private static boolean locked(MerchantMenu menu) {
		// Any one of these signs is enough to treat the villager as traded with.
		if (menu.getTraderXp() > 0 || menu.getTraderLevel() > 1) {
			return true;
		}
		for (MerchantOffer offer : menu.getOffers()) {
			if (offer.getUses() > 0) {
				return true;
			}
		}
		return false;
	}

	private static Villager villager(Minecraft client) {
		if (client.level == null || villagerId == Integer.MIN_VALUE) {
			return null;
		}
		// looked up by id each tick; null once unloaded or dead.
		Entity entity = client.level.getEntity(villagerId);
		// Dead villagers are rejected along with entities that are no longer villagers.
		return entity instanceof Villager villager && villager.isAlive() ? villager : null;
	}

	private static boolean hasBlock(LocalPlayer player, Block block) {
		return blockSlot(player, block) >= 0;
	}

	// first slot holding the block item, -1 if none.
	private static int blockSlot(LocalPlayer player, Block block) {
		Item item = block.asItem();
		Inventory inventory = player.getInventory();
		// Slots are scanned from index 0 over McBridge.storageSize slots, so the lowest matching
		// index wins.
		for (int i = 0; i < McBridge.storageSize(inventory); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(item) && stack.getCount() > 0) {
				return i;
			}
		}
		return -1;
	}

	// tool choice for breaking the block, decided by ToolGuard.
	public static ToolGuard.Choice chooseTool(LocalPlayer player, BlockState state) {
		AutomatorConfig config = AutomatorConfig.get();
		Inventory inventory = player.getInventory();
		ArrayList<ToolGuard.Candidate> candidates = new ArrayList<>();
		// Only non-empty stacks that ToolWear marks as correct for the block become candidates,
		// each with its slot index, speed, remaining durability and enchantment flags.
		for (int i = 0; i < McBridge.storageSize(inventory); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.isEmpty() || !ToolWear.correct(stack, state)) {
				continue;
			}
			candidates.add(new ToolGuard.Candidate(
					i, ToolWear.speed(stack, state), ToolWear.remaining(stack),
					ToolWear.enchanted(stack), ToolWear.mending(stack)));
		}
		// ToolGuard weighs the candidates against the durability floor, the bare-hand setting and
		// whether the block can be mined by hand.
		return ToolGuard.choose(candidates, config.durabilityFloor(), config.allowBareHand(), ToolWear.handCanMine(state));
	}

	// validate + select break tool. False when no tool is usable.
	private static boolean prepareTool(Minecraft client, LocalPlayer player, BlockState state, boolean running) {
		// In creative instabuild mode any held item breaks the block, so no tool is chosen.
		if (player.getAbilities().instabuild) {
			return true;
		}
		ToolGuard.Choice choice = chooseTool(player, state);
		switch (choice.decision()) {
			case TOOL -> selectSlot(client, choice.slot());
			case HAND -> {
				// bare hand: switch to an empty slot.
				int empty = emptySlot(player);
				if (empty >= 0) {
					selectSlot(client, empty);
					return true;
				}
				// The running flag picks stop during a run and fail before one, since stop does
				// nothing while idle for these reasons.
				if (running) {
					stop(StopReason.TOOL_WORN);
				} else {
					fail(client, StopReason.TOOL_WORN);
				}
				return false;
			}
			default -> {
				// A NONE decision means no fitting tool exists; any other remaining decision is
				// reported as worn.
				StopReason reason = choice.decision() == ToolGuard.Decision.NONE
						? StopReason.NEED_TOOL : StopReason.TOOL_WORN;
				if (running) {
					stop(reason);
				} else {
					fail(client, reason);
				}
				return false;
			}
		}
		return true;
	}

	// whether the held item may keep breaking the block.
	private static boolean heldIsSafe(LocalPlayer player, BlockState state) {
		if (player.getAbilities().instabuild) {
			return true;
		}
		ItemStack held = player.getMainHandItem();
		AutomatorConfig config = AutomatorConfig.get();
		if (held.isEmpty()) {
			// bare hand only if allowed and it can mine the block.
			return config.allowBareHand() && ToolWear.handCanMine(state);
		}
		return ToolWear.correct(held, state)
				&& !(ToolWear.speed(held, state) <= 1.0F)
				&& ToolWear.remaining(held) > config.durabilityFloor();
	}

	// first empty main slot for fist break. Hotbar first. -1 none.
	private static int emptySlot(LocalPlayer player) {
		Inventory inventory = player.getInventory();
		int size = McBridge.storageSize(inventory);
		for (int i = 0; i < size; i++) {
			// Slots 0 to 8 are the hotbar, as in selectSlot, so they are scanned before the rest.
			if (inventory.getItem(i).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	// bring slot into hand. Hotbar slots are selected, others swapped into the selected hotbar slot.
	private static void selectSlot(Minecraft client, int slot) {
		LocalPlayer player = client.player;
		Inventory inventory = player.getInventory();
		if (slot < 9) {
			McBridge.selectHotbar(inventory, slot);
		} else {
			int hotbar = McBridge.selectedHotbar(inventory);
			McBridge.swapWithHotbar(client, player, slot, hotbar);
		}
	}

	// Look toward point, at most configured step per tick.
	private static void lookAt(LocalPlayer player, Vec3 target) {
		float[] angles = angles(player, target);
		float step = AutomatorConfig.get().lookDegreesPerTick();
		// LookStep.approach moves each angle toward its target by at most the configured step.
		float yaw = LookStep.approach(player.getYRot(), angles[0], step);
		float pitch = LookStep.approach(player.getXRot(), angles[1], step);
		player.setYRot(yaw);
		player.setXRot(pitch);
		// The head yaw is kept in line with the body yaw, and the new angles are sent to the
		// server before any break, place or interact packet relies on them.
		player.setYHeadRot(yaw);
		McBridge.sendLook(player, yaw, pitch);
	}

	// True within 3 degrees of point.
	private static boolean facing(LocalPlayer player, Vec3 target) {
		float[] angles = angles(player, target);
		// Both yaw and pitch must be within 3 degrees of the target.
		return LookStep.within(player.getYRot(), player.getXRot(), angles[0], angles[1], 3F);
	}

	// Yaw & pitch from the eyes to point, in Minecraft's rotation convention.
	private static float[] angles(LocalPlayer player, Vec3 target) {
		Vec3 eye = player.getEyePosition();
		double dx = target.x - eye.x;
		double dy = target.y - eye.y;
		double dz = target.z - eye.z;
		double flat = Math.sqrt(dx * dx + dz * dz);
		// Example: a target straight along +z gives atan2 of 90 degrees, so yaw is 0, facing
		// south. A target 1 block below at 1 block of horizontal distance gives atan2 of -45, so
		// pitch is 45, looking down.
		float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
		float pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
		return new float[]{yaw, pitch};
	}
}
