package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.config.AutomatorConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the Trading Hall: one pass that walks every saved villager, opens their trade window,
 * restores the saved target trades, and lets {@link JobSiteReroller} re-roll until it stops,
 * then moves to the next villager.
 *
 * <p>The hall owns the schedule and the per-slot outcome; {@link JobSiteReroller} does the
 * rerolling and reports back its stop reason and attempt count.
 */
public final class TradeHall {
	private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");

	/** Ticks spent looking at the job site before interacting with the villager. */
	private static final int FOCUS_TICKS = 2;
	/** Ticks between one slot ending and the next beginning, and before the summary opens. */
	private static final int BETWEEN_TICKS = 5;

	/** The saved targets. */
	private static final List<Slot> SLOTS = new ArrayList<>();

	/** What one slot came to. */
	public enum Outcome {
		PENDING,
		FOUND,
		SKIPPED,
		FAILED,
		CANCELLED
	}

	/**
	 * Where the loop is. During {@link #DRIVING} the reroller is running; the hall only reads back
	 * its stop reason and attempt count once it finishes.
	 */
	private enum Phase {
		IDLE,
		FOCUS,
		WAIT_SCREEN,
		DRIVING,
		PAUSE,
		COOLDOWN,
		SUMMARY
	}

	/** One row in the pass: a villager and the trades to reach. */
	public static final class Slot {
		private final int villagerId;
		private final String labelKey;
		/** Description of the selection at save time. */
		private final String description;
		private final Map<String, Integer> selections;
		/** Where the villager's job site (or the villager) was when saved. */
		private final String place;

		private Outcome outcome = Outcome.PENDING;
		private String detail = "";
		/** Reroller attempts spent on this villager. */
		private int attempts;

		private Slot(final int villagerId, final String labelKey, final String description,
				final Map<String, Integer> selections, final String place) {
			this.villagerId = villagerId;
			this.labelKey = labelKey;
			// Null description or place is stored as an empty string.
			this.description = description == null ? "" : description;
			this.selections = Map.copyOf(selections);
			this.place = place == null ? "" : place;
		}

		public int villagerId() {
			return villagerId;
		}

		public Component label() {
			return Component.translatable(labelKey);
		}

		public String description() {
			return description;
		}

		public String place() {
			return place;
		}

		public Map<String, Integer> selections() {
			return selections;
		}

		public Outcome outcome() {
			return outcome;
		}

		public String detail() {
			return detail;
		}

		public int attempts() {
			return attempts;
		}
	}

	private static Phase phase = Phase.IDLE;
	private static int index;
	private static int waitTicks;
	private static boolean stopRequested;
	/** Job-site block to keep looking at, captured in FOCUS; null until then. */
	private static BlockPos focusPos;

	private TradeHall() {
	}

	public static List<Slot> slots() {
		return Collections.unmodifiableList(SLOTS);
	}

	public static int size() {
		return SLOTS.size();
	}

	/**
	 * IDLE and SUMMARY are inactive, so the queue can be edited while the summary is showing.
	 */
	public static boolean isActive() {
		return phase == Phase.FOCUS || phase == Phase.WAIT_SCREEN || phase == Phase.DRIVING
				|| phase == Phase.PAUSE || phase == Phase.COOLDOWN;
	}

	/** Showing the finish overview, between summary and dismiss. */
	public static boolean showingSummary() {
		return phase == Phase.SUMMARY;
	}

	/**
	 * Save the open villager and the current trade selection as one queue entry. Re-saving the
	 * same villager replaces its prior target. Refused while a run is underway.
	 */
	public static boolean queueCurrent(final Minecraft client) {
		if (isActive()) {
			return false;
		}
		if (!(McBridge.currentScreen(client) instanceof MerchantScreen)) {
			notice(client, "need_screen");
			return false;
		}
		final Villager villager = LibrarianTracker.current(client);
		if (villager == null) {
			notice(client, "not_villager");
			return false;
		}
		// Only villagers with a profession can be rerolled.
		if (McBridge.unemployed(villager) || McBridge.nitwit(villager)) {
			notice(client, "no_profession");
			return false;
		}
		if (!TradeSession.hasSelection()) {
			notice(client, "need_target");
			return false;
		}
		BlockPos job = JobSiteFinder.find(client, villager);
		if (job == null) {
			// With no job site found, the villager's own block position is saved as the place.
			job = villager.blockPosition();
		}
		// The selections are copied into an immutable map, so later changes to the session do not
		// alter the slot.
		final Slot slot = new Slot(villager.getId(), labelKey(villager),
				TradeSession.describeSelection(), TradeSession.copySelections(),
				"(" + job.getX() + ", " + job.getY() + ", " + job.getZ() + ")");
		// One slot per villager: re-targeting a villager replaces its slot in place.
		for (int i = 0; i < SLOTS.size(); i++) {
			if (SLOTS.get(i).villagerId == villager.getId()) {
				SLOTS.set(i, slot);
				LOGGER.info("Updated hall queue slot {} for villager {}", i, villager.getId());
				noticeQueued(client, slot);
				return true;
			}
		}
		SLOTS.add(slot);
		LOGGER.info("Queued villager {} ({}) with {} targets",
				villager.getId(), slot.labelKey, slot.selections.size());
		noticeQueued(client, slot);
		return true;
	}

	/** Drop the slot at {@code slotIndex}. Ignored while a run is underway. */
	public static void remove(final int slotIndex) {
		if (isActive() || slotIndex < 0 || slotIndex >= SLOTS.size()) {
			return;
		}
		SLOTS.remove(slotIndex);
	}

	/** Clear the whole queue. Ignored while a run is underway. */
	public static void clear() {
		if (isActive()) {
			return;
		}
		// Also resets the run position and pin, leaving SUMMARY for IDLE.
		SLOTS.clear();
		index = 0;
		phase = Phase.IDLE;
		stopRequested = false;
		focusPos = null;
		LibrarianTracker.unpin();
	}

	/** Close the finish overview and return to idle. */
	public static void dismiss() {
		if (phase == Phase.SUMMARY) {
			phase = Phase.IDLE;
		}
	}

	/** Start the pass; false when it is disabled, already active, or the queue is empty. */
	public static boolean start(final Minecraft client) {
		if (isActive() || SLOTS.isEmpty() || JobSiteReroller.isRunning()) {
			return false;
		}
		if (!AutomatorConfig.get().enabled()) {
			notice(client, "disabled");
			return false;
		}
		// Every run starts with fresh outcomes.
		for (final Slot slot : SLOTS) {
			slot.outcome = Outcome.PENDING;
			slot.detail = "";
			slot.attempts = 0;
		}
		index = 0;
		waitTicks = 0;
		stopRequested = false;
		focusPos = null;
		phase = Phase.FOCUS;
		LOGGER.info("Trading hall started with {} villagers", SLOTS.size());
		// Close any open window before focusing the first villager.
		if (client.player != null && McBridge.currentScreen(client) instanceof MerchantScreen) {
			client.player.closeContainer();
		} else if (McBridge.currentScreen(client) != null) {
			McBridge.setScreen(client, null);
		}
		return true;
	}

	/** Put the current slot's picks back over the saved ones a panel rebuild loaded; only during a pass. */
	public static void restoreTargets() {
		if (isActive() && index < SLOTS.size()) {
			TradeSession.restoreSelections(SLOTS.get(index).selections);
		}
	}

	/** Stop the pass at the next safe point. */
	public static void requestStop() {
		// Only sets the flag. The pass actually ends at the next FOCUS check or slot advance.
		if (!isActive()) {
			return;
		}
		stopRequested = true;
		// Also stops a running reroller.
		if (JobSiteReroller.isRunning()) {
			JobSiteReroller.stop(JobSiteReroller.StopReason.STOPPED);
		}
	}

	// --- Tick ---

	/** Per-tick driver of the state machine. */
	public static void tick(final Minecraft client) {
		if (phase == Phase.IDLE || phase == Phase.SUMMARY) {
			return;
		}
		// Turning the automator off becomes a stop request in every active phase but COOLDOWN,
		// which is already winding down to the summary.
		if (!AutomatorConfig.get().enabled() && phase != Phase.COOLDOWN) {
			stopRequested = true;
			if (JobSiteReroller.isRunning()) {
				JobSiteReroller.stop(JobSiteReroller.StopReason.DISABLED);
			}
		}
		switch (phase) {
			case FOCUS -> tickFocus(client);
			case WAIT_SCREEN -> tickWait(client);
			case DRIVING -> tickDrive(client);
			case PAUSE -> tickPause(client);
			case COOLDOWN -> tickCooldown(client);
			default -> { }
		}
		if (isActive() && client.player != null) {
			McBridge.actionBar(client.player, hudLine());
		}
	}

	/**
	 * Why a slot cannot run right now, or null when it may. The villager must still exist, have a
	 * profession, not be locked in, have a job site, and both must be within reach.
	 */
	public static String blocker(final Minecraft client, final int villagerId) {
		// Checks run in this order, so a missing villager is reported before profession, lock, job
		// site or reach.
		if (client.player == null || client.level == null) {
			return "villager_gone";
		}
		final Villager villager = find(client, villagerId);
		if (villager == null) {
			return "villager_gone";
		}
		if (McBridge.unemployed(villager) || McBridge.nitwit(villager)) {
			return "no_profession";
		}
		if (locked(villager)) {
			return "locked";
		}
		final BlockPos pos = JobSiteFinder.find(client, villager);
		if (pos == null) {
			return "no_job_site";
		}
		// Both the job site and the villager must be in reach, since the job site is looked at and
		// the villager is interacted with.
		if (!McBridge.withinBlock(client.player, pos) || !McBridge.withinEntity(client.player, villager)) {
			return "out_of_reach";
		}
		return null;
	}

	// --- HUD ---

	/** What the action bar prints: title and detail on one line. */
	public static Component hudLine() {
		return hudTitle().copy().append(" \u00b7 ").append(hudDetail());
	}

	public static Component hudTitle() {
		// After the last slot advance leaves index equal to size, so it is clamped. With 3 slots
		// and index 3 this shows 3 of 3. An empty queue shows 1 of 0.
		final int current = Math.min(index + 1, Math.max(SLOTS.size(), 1));
		final Component name = (index >= 0 && index < SLOTS.size()) ? SLOTS.get(index).label()
				: Component.literal("-");
		return switch (phase) {
			case COOLDOWN, SUMMARY -> countsLine();
			default -> Component.translatable("text.villager_reroller.hall.hud", current, SLOTS.size(), name);
		};
	}

	public static Component hudDetail() {
		return switch (phase) {
			case IDLE -> Component.empty();
			case FOCUS -> Component.translatable("text.villager_reroller.hall.focus");
			case WAIT_SCREEN -> Component.translatable("text.villager_reroller.hall.open");
			case DRIVING -> {
				// Fall back to an attempt counter until the reroller has posted a status.
				final Component rerollStatus = JobSiteReroller.status();
				// Attempts are shown 1-based, so with 0 attempts done the line reads attempt 1.
				yield rerollStatus == null || rerollStatus.getString().isEmpty()
						? Component.translatable(
								"text.villager_reroller.rerolling", JobSiteReroller.attempts() + 1)
						: rerollStatus;
			}
			case PAUSE -> Component.translatable("text.villager_reroller.hall.next");
			case COOLDOWN, SUMMARY -> countsLine();
		};
	}

	/**
	 * PENDING and CANCELLED slots are not counted in any column.
	 */
	public static Component countsLine() {
		int found = 0;
		int skipped = 0;
		int failed = 0;
		for (final Slot slot : SLOTS) {
			switch (slot.outcome) {
				case FOUND -> found++;
				case SKIPPED -> skipped++;
				case FAILED -> failed++;
				default -> { }
			}
		}
		return Component.translatable("text.villager_reroller.hall.counts", found, skipped, failed);
	}

	/** One summary row: the result, or where this slot stands. */
	public static Component outcomeLine(final Slot slot) {
		final Component why = reasonText(slot.detail);
		return switch (slot.outcome) {
			case PENDING -> Component.translatable("text.villager_reroller.hall.pending");
			case FOUND -> Component.translatable("text.villager_reroller.hall.found", slot.attempts);
			case SKIPPED -> Component.translatable("text.villager_reroller.hall.skipped", why);
			case FAILED -> Component.translatable("text.villager_reroller.hall.failed", why);
			case CANCELLED -> Component.translatable("text.villager_reroller.hall.cancelled");
		};
	}

	// --- State machine ---

	/** FOCUS to WAIT_SCREEN: check the slot, look at the job site, then interact with the villager. */
	private static void tickFocus(final Minecraft client) {
		if (stopRequested) {
			finish(client);
			return;
		}
		if (index >= SLOTS.size()) {
			finish(client);
			return;
		}

		final LocalPlayer player = client.player;
		if (player == null || client.level == null || client.gameMode == null) {
			mark(SLOTS.get(index), Outcome.FAILED, "villager_gone");
			beginPause();
			return;
		}

		final Slot slot = SLOTS.get(index);
		final String blocked = blocker(client, slot.villagerId);
		if (blocked != null) {
			mark(slot, skipOutcome(blocked), blocked);
			LOGGER.info("Hall skipped villager {} ({})", slot.villagerId, blocked);
			beginPause();
			return;
		}

		final Villager villager = find(client, slot.villagerId);
		final BlockPos job = JobSiteFinder.find(client, villager);
		if (job == null) {
			mark(slot, Outcome.SKIPPED, "no_job_site");
			beginPause();
			return;
		}
		focusPos = job;
		lookAt(player, Vec3.atCenterOf(job));
		// waitTicks starts at 0, so with FOCUS_TICKS 2 the first tick only looks at the job site.
		// The second tick turns to the villager and interacts.
		if (++waitTicks < FOCUS_TICKS) {
			return;
		}

		// Pin the villager, open the selection panel and interact; WAIT_SCREEN re-sends the
		// interaction until the merchant screen opens.
		lookAt(player, villager.getEyePosition());
		LibrarianTracker.pin(villager);
		TradeSession.setPanelOpen(true);
		McBridge.interact(client.gameMode, player, villager, InteractionHand.MAIN_HAND);
		phase = Phase.WAIT_SCREEN;
		waitTicks = 0;
		LOGGER.info("Hall focusing job site {} for villager {}", job, slot.villagerId);
	}

	/**
	 * WAIT_SCREEN to DRIVING: wait for the merchant screen, rebuild the session from it, restore
	 * the targets, and start the reroller.
	 */
	private static void tickWait(final Minecraft client) {
		if (stopRequested) {
			finish(client);
			return;
		}
		waitTicks++;
		final LocalPlayer player = client.player;
		final Slot slot = SLOTS.get(index);
		if (player == null || client.level == null || client.gameMode == null) {
			mark(slot, Outcome.FAILED, "villager_gone");
			beginPause();
			return;
		}
		final Villager villager = find(client, slot.villagerId);
		if (villager == null) {
			mark(slot, Outcome.SKIPPED, "villager_gone");
			beginPause();
			return;
		}

		if (McBridge.currentScreen(client) instanceof MerchantScreen screen) {
			LibrarianTracker.pin(villager);
			TradeSession.rebuild(client.level, villager, screen.getMenu());
			// None of the saved trades could be restored into the rebuilt session, so there is
			// nothing to reroll toward.
			if (TradeSession.restoreSelections(slot.selections) <= 0) {
				mark(slot, Outcome.FAILED, "need_target");
				beginPause();
				return;
			}
			// Offers already locked in: skip this villager.
			if (menuLocked(screen.getMenu())) {
				mark(slot, Outcome.SKIPPED, "locked");
				LOGGER.info("Hall skipped villager {} (locked offers)", slot.villagerId);
				beginPause();
				return;
			}
			// Hand over to the reroller; its stop reason and attempts are read back in DRIVING.
			JobSiteReroller.start(client);
			if (JobSiteReroller.isRunning()) {
				phase = Phase.DRIVING;
				waitTicks = 0;
				return;
			}
			// The reroller did not start.
			noteDriver(slot);
			// The reroller refused to start. Its stop reason is scored like a finished run, and
			// abort reasons end the whole pass.
			if (aborts(JobSiteReroller.stopReason()) || stopRequested) {
				stopRequested = true;
			}
			beginPause();
			return;
		}

		// Skip a villager that is out of reach after a grace period instead of waiting forever.
		if (!McBridge.withinEntity(player, villager)) {
			// The grace period before an out-of-reach villager is skipped is the scaled value of
			// 40 ticks.
			if (waitTicks > scaled(40)) {
				mark(slot, Outcome.SKIPPED, "out_of_reach");
				beginPause();
			}
			return;
		}

		// Re-send the interaction every 10 ticks until the merchant screen opens.
		if (focusPos != null) {
			lookAt(player, Vec3.atCenterOf(focusPos));
		}
		// waitTicks is raised before this check and FOCUS has just interacted. The interaction is
		// therefore re-sent on ticks 1, 11, 21 and so on.
		if (waitTicks % 10 == 1) {
			lookAt(player, villager.getEyePosition());
			LibrarianTracker.pin(villager);
			McBridge.interact(client.gameMode, player, villager, InteractionHand.MAIN_HAND);
		}
		// The screen must open within the scaled value of 120 ticks, or the slot fails as a
		// timeout.
		if (waitTicks > scaled(120)) {
			mark(slot, Outcome.FAILED, "timeout");
			beginPause();
		}
	}

	/** DRIVING to PAUSE: wait for the reroller to stop, then score the slot. */
	private static void tickDrive(final Minecraft client) {
		if (JobSiteReroller.isRunning()) {
			return;
		}
		final Slot slot = SLOTS.get(index);
		noteDriver(slot);
		if (aborts(JobSiteReroller.stopReason()) || stopRequested) {
			// Stop, disable and panic end the whole pass, not just this slot.
			stopRequested = true;
		}
		beginPause();
	}

	private static void beginPause() {
		phase = Phase.PAUSE;
		waitTicks = 0;
	}

	private static void tickPause(final Minecraft client) {
		waitTicks++;
		closeMerchant(client);
		if (waitTicks < BETWEEN_TICKS) {
			return;
		}
		advance(client);
	}

	private static void tickCooldown(final Minecraft client) {
		waitTicks++;
		closeMerchant(client);
		final boolean waitingForScreenClose = McBridge.currentScreen(client) instanceof MerchantScreen;
		// Waits up to the scaled 40 ticks for the merchant screen to close, then opens the summary
		// regardless.
		if (waitingForScreenClose) {
			if (waitTicks > scaled(40)) {
				openSummary(client);
			}
			return;
		}
		if (waitTicks >= BETWEEN_TICKS) {
			openSummary(client);
		}
	}

	private static void advance(final Minecraft client) {
		// The pin is released before the next slot so the tracker does not stay on the previous
		// villager.
		LibrarianTracker.unpin();
		// Forget the slot's picks unsaved (the next rebuild reloads the saved ones), so no later
		// profession switch writes them to the picks file. The panel stays open.
		TradeSession.simulateClientRestart();
		TradeSession.setPanelOpen(true);
		index++;
		waitTicks = 0;
		focusPos = null;
		if (stopRequested || index >= SLOTS.size()) {
			finish(client);
			return;
		}
		phase = Phase.FOCUS;
	}

	private static void finish(final Minecraft client) {
		LibrarianTracker.unpin();
		if (JobSiteReroller.isRunning()) {
			JobSiteReroller.stop(stopRequested ? JobSiteReroller.StopReason.STOPPED
					: JobSiteReroller.StopReason.DISABLED);
		}
		// Slots not reached, including the one in progress when a stop arrives in FOCUS or
		// WAIT_SCREEN, end as CANCELLED with detail "stopped".
		for (final Slot slot : SLOTS) {
			if (slot.outcome == Outcome.PENDING) {
				slot.outcome = Outcome.CANCELLED;
				slot.detail = "stopped";
			}
		}
		phase = Phase.COOLDOWN;
		waitTicks = 0;
		focusPos = null;
		closeMerchant(client);
	}

	/** Report the result in chat and as a toast, then open the summary screen. */
	private static void openSummary(final Minecraft client) {
		phase = Phase.SUMMARY;
		// Cleared here so the next start does not inherit the stop.
		stopRequested = false;
		final Component summary = countsLine();
		LOGGER.info("Trading hall finished: {}", summary.getString());
		if (client.player != null) {
			McBridge.chat(client.player,
					Component.translatable("text.villager_reroller.hall.done").append(": ").append(summary));
		}
		McBridge.toast(client,
				Component.translatable("text.villager_reroller.hall.summary"), summary);
		McBridge.setScreen(client, new TradeHallScreen());
	}

	/** Settle what one reroller run said about its villager. */
	private static void noteDriver(final Slot slot) {
		final JobSiteReroller.StopReason reason = JobSiteReroller.stopReason();
		slot.attempts = JobSiteReroller.attempts();
		// No stop reason after the reroller stopped is scored as a timeout.
		if (reason == null) {
			mark(slot, Outcome.FAILED, "timeout");
			return;
		}
		if (reason == JobSiteReroller.StopReason.FOUND) {
			mark(slot, Outcome.FOUND, "found");
		} else if (skipOutcome(reason.id()) == Outcome.SKIPPED) {
			mark(slot, Outcome.SKIPPED, reason.id());
		} else {
			mark(slot, Outcome.FAILED, reason.id());
		}
		LOGGER.info("Hall villager {} finished {} ({}) after {} attempts",
				slot.villagerId, slot.outcome, slot.detail, slot.attempts);
	}

	/** Reasons that mean the villager could not be worked on count as skipped; the rest as failed. */
	private static Outcome skipOutcome(final String reason) {
		// Matches against detail strings, which must also exist as translation keys under
		// hall.why.
		return switch (reason) {
			case "locked", "no_job_site", "out_of_reach", "not_villager", "no_profession",
					"villager_gone" -> Outcome.SKIPPED;
			default -> Outcome.FAILED;
		};
	}

	/** Reasons that mean "stop everything", not "this villager is done". */
	private static boolean aborts(final JobSiteReroller.StopReason reason) {
		return reason == JobSiteReroller.StopReason.STOPPED
				|| reason == JobSiteReroller.StopReason.DISABLED
				|| reason == JobSiteReroller.StopReason.PANIC;
	}

	private static void mark(final Slot slot, final Outcome outcome, final String detail) {
		slot.outcome = outcome;
		slot.detail = detail == null ? "" : detail;
	}

	private static void closeMerchant(final Minecraft client) {
		if (client.player != null && McBridge.currentScreen(client) instanceof MerchantScreen) {
			client.player.closeContainer();
		}
	}

	// --- Helpers ---

	/**
	 * True once the trader has XP, is past level 1, or any offer has been used: its trades can no
	 * longer be rerolled.
	 */
	public static boolean menuLocked(final MerchantMenu menu) {
		if (menu.getTraderXp() > 0 || menu.getTraderLevel() > 1) {
			return true;
		}
		for (final MerchantOffer offer : menu.getOffers()) {
			if (offer.getUses() > 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean locked(final Villager villager) {
		return McBridge.villagerXp(villager) > 0 || McBridge.villagerLevel(villager) > 1;
	}

	private static Villager find(final Minecraft client, final int villagerId) {
		if (client.level == null) {
			return null;
		}
		final Entity entity = client.level.getEntity(villagerId);
		return entity instanceof Villager villager && villager.isAlive() ? villager : null;
	}

	/** Resolve the profession to its vanilla entity-name translation key. */
	private static String labelKey(final Villager villager) {
		// For example, minecraft:librarian gives entity.minecraft.villager.librarian. Any
		// namespace is dropped, and an id without a colon is used whole.
		final String id = McBridge.professionId(villager); // namespaced id, e.g. minecraft:butcher
		final int colon = id.indexOf(':');
		final String path = colon >= 0 ? id.substring(colon + 1) : id;
		return "entity.minecraft.villager." + path;
	}

	/** Translation of a slot's detail reason; empty when there is none. */
	private static Component reasonText(final String detail) {
		if (detail == null || detail.isEmpty()) {
			return Component.empty();
		}
		final String key = "text.villager_reroller.hall.why." + detail;
		return Component.translatable(key);
	}

	private static void notice(final Minecraft client, final String reason) {
		final Component message = Component.translatable("text.villager_reroller." + reason);
		if (client.player != null) {
			McBridge.actionBar(client.player, message);
		}
	}

	private static void noticeQueued(final Minecraft client, final Slot slot) {
		if (client.player != null) {
			McBridge.actionBar(client.player,
					Component.translatable("text.villager_reroller.hall.queued", slot.label(), slot.selections.size()));
		}
	}

	/**
	 * Multiplies a wait by the integer system property villager_reroller.timeoutScale, and never
	 * returns less than the base. For example, 40 with a scale of 3 gives 120. A scale of 0, a
	 * negative scale or a non-number leaves it at 40.
	 */
	private static int scaled(final int ticks) {
		final String scale = System.getProperty("villager_reroller.timeoutScale");
		if (scale == null || scale.isBlank()) {
			return ticks;
		}
		try {
			return Math.max(ticks, ticks * Integer.parseInt(scale));
		} catch (final NumberFormatException ignored) {
			return ticks;
		}
	}

	private static void lookAt(final Player player, final Vec3 target) {
		final Vec3 eye = player.getEyePosition();
		final double dx = target.x - eye.x;
		final double dy = target.y - eye.y;
		final double dz = target.z - eye.z;
		final double horizontal = Math.sqrt(dx * dx + dz * dz);
		// Minecraft yaw 0 faces +Z, hence the 90 degree shift. A target straight along +Z (dx 0,
		// dz 1) gives atan2 90 and yaw 0.
		final float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
		// Pitch is negative when looking up. For example, a target 1 block up and 1 block away
		// gives -45.
		final float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
		player.setYRot(yaw);
		player.setXRot(pitch);
		player.setYHeadRot(yaw);
		// Send the new rotation to the server as well.
		if (player instanceof LocalPlayer localPlayer) {
			McBridge.sendLook(localPlayer, yaw, pitch);
		}
	}
}
