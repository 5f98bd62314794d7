/*
 * Draws the trade hall as a scrollable list of slots inside a bevelled frame, with count pills in
 * the header, a status badge on each row, per-row remove buttons and a scrollbar driven by the
 * wheel or by dragging. init builds the bottom buttons and a fixed pool of eight hidden remove
 * buttons. Each render calls paint, which recomputes the well geometry, scroll limits and tooltip,
 * and paintSlot then shows and places a remove button for each visible row. The mouse handlers
 * read the well fields that paint stored. Any action that changes TradeHall opens a fresh screen
 * instead of updating the existing widgets.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.McBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TradeHallScreen extends Screen {
	/**
	 * Row height in pixels. It sets where rows are drawn, how many rows fit and how far the
	 * scrollbar can travel.
	 */
	private static final int ROW = 29;

	private final List<Button> removeButtons = new ArrayList<>();
	/**
	 * Holds, for each of the eight remove buttons by on-screen row, the slot index that button
	 * removes. A value of -1 means the button has no target. paintSlot refills it on every render.
	 */
	private final int[] removeSlot = new int[8];
	/**
	 * Index of the first slot shown. paint clamps it to the range 0..maxScroll.
	 */
	private int scroll;
	/**
	 * The well geometry is written by paint and read later by the mouse handlers.
	 */
	private int wellX;
	private int wellY;
	private int wellW;
	private int wellH;
	private int visibleRows;
	private int maxScroll;
	private boolean dragging;
	/**
	 * Tooltip lines collected during paint. When several checks match, the last one written wins.
	 */
	private List<Component> hover = List.of();

	private Button villagersButton;

	public TradeHallScreen() {
		super(Component.translatable("text.villager_reroller.hall.title"));
	}

	@Override public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		TradeHall.dismiss();
		super.onClose();
	}

	@Override
	protected void init() {
		Frame frame = frame();
		boolean summary = TradeHall.showingSummary();

		// The villagers button is a third of the frame width, kept between 40 and 94. For a
		// 364-wide frame, 121 is capped to 94.
		int villagersW = Math.min(94, Math.max(40, frame.w / 3));
		villagersButton = addRenderableWidget(FitButton.create(frame.left + frame.w - villagersW - 6,
				frame.top + 5, villagersW, 14,
				Component.translatable("text.villager_reroller.button.my_villagers",
						villagerCount()),
				pressed -> {
					if (minecraft != null) {
						McBridge.setScreen(minecraft, new MyVillagersScreen(this));
					}
				}));

		// Remove buttons are created once, hidden at 0,0, and paintSlot moves and reveals them.
		// The copy in button gives each lambda its own row index.
		for (int i = 0; i < removeSlot.length; i++) {
			int button = i;
			removeSlot[i] = -1;
			Button remove = addRenderableWidget(FitButton.create(0, 0, 48, 16,
					Component.translatable("text.villager_reroller.button.remove"),
					pressed -> {
						int slot = removeSlot[button];
						if (slot >= 0) {
							TradeHall.remove(slot);
						}
						if (minecraft != null) {
							// Opening a new screen rebuilds every widget, which also resets scroll
							// to 0.
							McBridge.setScreen(minecraft, new TradeHallScreen());
						}
					}));
			remove.visible = false;
			removeButtons.add(remove);
		}

		int y = frame.top + frame.h - 24;
		int gap = 6;
		// Three equal buttons span the frame minus 8px margins and two 6px gaps, with a minimum of
		// 36. For example, (364-16-12)/3 gives 112.
		int buttonW = Math.max(36, (frame.w - 16 - gap * 2) / 3);
		int x = frame.left + 8;
		if (!summary) {
			Button start = addRenderableWidget(FitButton.create(x, y, buttonW, 18,
					Component.translatable("text.villager_reroller.button.hall_start"),
					pressed -> {
						if (minecraft != null) {
							TradeHall.start(minecraft);
						}
					}));
			// Start stays disabled while the hall has no slots.
			start.active = TradeHall.size() > 0;
			addRenderableWidget(FitButton.create(x + buttonW + gap, y, buttonW, 18,
					Component.translatable("text.villager_reroller.button.clear"),
					pressed -> {
						TradeHall.clear();
						if (minecraft != null) {
							McBridge.setScreen(minecraft, new TradeHallScreen());
						}
					}));
			addRenderableWidget(FitButton.create(x + (buttonW + gap) * 2, y, buttonW, 18,
					Component.translatable("gui.done"), pressed -> onClose()));
		} else {
			// In summary mode only a centred Done button is shown.
			addRenderableWidget(FitButton.create(frame.left + (frame.w - buttonW) / 2, y,
					buttonW, 18, Component.translatable("gui.done"), pressed -> onClose()));
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
			float partialTick) {
		GuiDraw.Canvas canvas = GuiDraw.of(graphics);
		// The background is painted before the widgets so it sits under them, and the tooltip is
		// drawn last so it sits on top.
		paint(canvas, mouseX, mouseY);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		if (!hover.isEmpty()) {
			canvas.tip(hover, mouseX, mouseY);
		}
	}

	private void paint(GuiDraw.Canvas canvas, int mouseX, int mouseY) {
		// Cleared on every render so that a tooltip disappears once the mouse leaves its area.
		hover = List.of();
		Frame frame = frame();
		boolean summary = TradeHall.showingSummary();

		if (villagersButton != null) {
			// The label is refreshed on every render, so the villager count follows the roster
			// without rebuilding the button.
			villagersButton.setMessage(Component.translatable("text.villager_reroller.button.my_villagers",
					villagerCount()));
		}

		GuiDraw.beveled(canvas, frame.left, frame.top, frame.w, frame.h);

		String title = Component.translatable(summary
				? "text.villager_reroller.hall.summary"
				: "text.villager_reroller.hall.title").getString();
		// The title is capped at a quarter of the frame width, with a minimum of 20. A non-null
		// result from fit is taken as the cue to offer the full title as a tooltip over that area.
		int titleMax = Math.max(20, frame.w / 4);
		String titleTip = GuiDraw.fit(canvas, title, frame.left + 8, frame.top + 7, titleMax,
				GuiDraw.TEXT);
		if (titleTip != null && mouseY >= frame.top + 4 && mouseY <= frame.top + 16
				&& mouseX >= frame.left + 8 && mouseX < frame.left + 8 + titleMax) {
			hover = List.of(Component.literal(title));
		}
		// Pills start 6px after the title as actually drawn, which may be shortened with an
		// ellipsis, and must end 4px before the villagers button.
		int pills = frame.left + 8
				+ canvas.font().width(GuiDraw.ellipsis(canvas.font(), title, titleMax)) + 6;
		int pillLimit = villagersButton == null ? frame.left + frame.w - 8 : widgetX(villagersButton) - 4;
		paintPills(canvas, pills, frame.top + 5, pillLimit, summary);

		String hint = Component.translatable("text.villager_reroller.hall.hint").getString();
		String hintTip = GuiDraw.fit(canvas, hint, frame.left + 8, frame.top + 21,
				frame.w - 16, 0xFF555555);
		if (hintTip != null && mouseY >= frame.top + 19 && mouseY <= frame.top + 30
				&& mouseX >= frame.left + 8 && mouseX <= frame.left + frame.w - 8) {
			hover = List.of(Component.literal(hint));
		}

		wellX = frame.left + 8;
		wellY = frame.top + 33;
		wellW = frame.w - 16;
		// The well fills the space between the 33px header and the 28px footer, and is always at
		// least one row tall.
		wellH = Math.max(ROW, frame.h - 33 - 28);
		GuiDraw.recessed(canvas, wellX, wellY, wellW, wellH, 0xFF8E8E8E);

		List<TradeHall.Slot> slots = TradeHall.slots();
		// Counts the rows that fit after 2px of padding at each end. For a 212-high frame, wellH
		// is 151 and (151-4)/29 gives 5 rows. With 12 slots, maxScroll is then 7. The clamp keeps
		// scroll valid after the list shrinks or the window is resized.
		visibleRows = Math.max(1, (wellH - 4) / ROW);
		maxScroll = Math.max(0, slots.size() - visibleRows);
		scroll = Math.max(0, Math.min(scroll, maxScroll));

		// Remove buttons appear only while editing, meaning not in summary mode and not while a
		// run is active. Every button is hidden here and re-shown only for the rows painted below,
		// so rows scrolled out of view keep none.
		boolean showRemove = !summary && !TradeHall.isActive();
		for (Button button : removeButtons) {
			button.visible = false;
			button.active = false;
		}

		if (slots.isEmpty() && !summary) {
			String empty = Component.translatable("text.villager_reroller.hall.empty").getString();
			String emptyTip = GuiDraw.fit(canvas, empty, wellX + 8, wellY + 8, wellW - 20, 0xFF404040);
			if (emptyTip != null && inside(mouseX, mouseY, wellX, wellY, wellW, 16)) {
				hover = List.of(Component.literal(empty));
			}
		}

		// Clips row drawing to the inside of the well, leaving the right-hand 7px strip for the
		// scrollbar.
		canvas.scissor(wellX + 1, wellY + 1, wellX + wellW - 8, wellY + wellH - 1);
		for (int i = 0; i < visibleRows && scroll + i < slots.size(); i++) {
			paintSlot(canvas, slots.get(scroll + i), scroll + i, i, summary, showRemove,
					mouseX, mouseY);
		}
		canvas.unscissor();

		// The bar position is proportional to scroll over a travel of wellH - ROW. For example,
		// scroll 3 of 7 with travel 122 puts it 52px down. With nothing to scroll, the bar sits at
		// the top and is flagged disabled.
		int travel = Math.max(1, wellH - ROW);
		int barY = wellY + 1 + (maxScroll == 0 ? 0 : (int) ((float) scroll / maxScroll * travel));
		canvas.scroller(wellX + wellW - 7, barY, maxScroll == 0);

		// A dark 1px line over a light one forms a groove above the bottom buttons.
		canvas.fill(frame.left + 6, frame.top + frame.h - 28, frame.left + frame.w - 6,
				frame.top + frame.h - 27, 0xFF888888);
		canvas.fill(frame.left + 6, frame.top + frame.h - 27, frame.left + frame.w - 6,
				frame.top + frame.h - 26, 0xFFE8E8E8);
	}

	private void paintPills(GuiDraw.Canvas canvas, int x, int y, int limit, boolean summary) {
		if (!summary) {
			// Counts slots that TradeHall.blocker would skip. Without a client, every slot counts
			// as ready.
			int ready = 0;
			int skipped = 0;
			for (TradeHall.Slot slot : TradeHall.slots()) {
				if (minecraft != null && TradeHall.blocker(minecraft, slot.villagerId()) != null) {
					skipped++;
				} else {
					ready++;
				}
			}
			String readyText = ready + " " + Component.translatable(
					"text.villager_reroller.hall.ready").getString();
			String skipText = skipped + " " + Component.translatable(
					"text.villager_reroller.hall.skipped_short").getString();
			// Each pill is drawn only if its text plus 8px ends before the limit, and x then
			// advances by the pill's returned width plus 3. The skipped pill appears only when its
			// count is nonzero.
			if (x + canvas.font().width(readyText) + 8 < limit) {
				x += GuiDraw.pill(canvas, x, y, readyText, 0xFFD7ECD9, 0xFF2E7D32,
						0xFF1B5E20) + 3;
			}
			if (skipped > 0 && x + canvas.font().width(skipText) + 8 < limit) {
				GuiDraw.pill(canvas, x, y, skipText, 0xFFFFF0C2, 0xFFC77700, 0xFF8A5600);
			}
			return;
		}
		int found = 0;
		int skipped = 0;
		int failed = 0;
		for (TradeHall.Slot slot : TradeHall.slots()) {
			// SKIPPED and CANCELLED share one count, and PENDING slots are not counted.
			switch (slot.outcome()) {
				case FOUND -> found++;
				case SKIPPED, CANCELLED -> skipped++;
				case FAILED -> failed++;
				default -> { }
			}
		}
		String foundText = Component.translatable("text.villager_reroller.hall.found_count",
				found).getString();
		String skipText = Component.translatable("text.villager_reroller.hall.skipped_count",
				skipped).getString();
		String failText = Component.translatable("text.villager_reroller.hall.failed_count",
				failed).getString();
		if (x + canvas.font().width(foundText) + 8 < limit) {
			x += GuiDraw.pill(canvas, x, y, foundText, 0xFFD7ECD9, 0xFF2E7D32, 0xFF1B5E20) + 3;
		}
		if (x + canvas.font().width(skipText) + 8 < limit) {
			x += GuiDraw.pill(canvas, x, y, skipText, 0xFFFFF0C2, 0xFFC77700, 0xFF8A5600) + 3;
		}
		if (x + canvas.font().width(failText) + 8 < limit) {
			// The failed pill is drawn even at zero, in grey, and turns red once anything has
			// failed.
			int fill = failed > 0 ? 0xFFFADBD8 : 0xFFE0E0E0;
			int border = failed > 0 ? 0xFFAA0000 : 0xFF808080;
			int color = failed > 0 ? 0xFFAA0000 : GuiDraw.MUTED;
			GuiDraw.pill(canvas, x, y, failText, fill, border, color);
		}
	}

	private void paintSlot(GuiDraw.Canvas canvas, TradeHall.Slot slot, int index, int screenRow,
			boolean summary, boolean showRemove, int mouseX, int mouseY) {
		// The position comes from screenRow rather than the slot index, so visible rows always
		// stack from the top of the well.
		int y = wellY + 2 + screenRow * ROW;
		Kind kind = kind(slot, summary);
		// Skipped rows get a tan fill. Other rows alternate shades by screen row.
		int fill = kind == Kind.SKIPPED ? 0xFFDDD5C4 : (screenRow % 2 == 0 ? 0xFFD4D4D4 : 0xFFCACACA);
		int rowW = wellW - 14;
		canvas.fill(wellX + 1, y, wellX + 1 + rowW, y + ROW - 2, fill);
		canvas.fill(wellX + 1, y, wellX + 4, y + ROW - 2, kind.stripe);
		canvas.fill(wellX + 1, y + ROW - 2, wellX + 1 + rowW, y + ROW - 1, 0xFF787878);

		String identity = (index + 1) + ". " + slot.label().getString();
		if (!slot.place().isEmpty()) {
			identity += " · " + slot.place();
		}
		String status = status(slot, summary).getString();
		int statusW = canvas.font().width(status) + 8;
		// Identity text gets the row width minus space for the remove button (56, or 8 without
		// it), the status pill and a 16px gap, with a minimum of 16.
		int textMax = Math.max(16, rowW - (showRemove ? 56 : 8) - statusW - 16);
		String identityShown = GuiDraw.ellipsis(canvas.font(), identity, textMax);
		canvas.text(identityShown, wellX + 8, y + 4, GuiDraw.TEXT);

		int statusX = wellX + 8 + canvas.font().width(identityShown) + 6;
		int statusRight = wellX + rowW - (showRemove ? 54 : 4);
		// The status pill is drawn only if more than 12px remain before its right bound.
		if (statusX + 12 < statusRight) {
			String statusShown = GuiDraw.ellipsis(canvas.font(), status, statusRight - statusX);
			GuiDraw.pill(canvas, statusX, y + 2, statusShown, kind.pill, kind.border, kind.text);
		}

		String description = slot.description();
		int descMax = rowW - (showRemove ? 60 : 12);
		String descShown = GuiDraw.ellipsis(canvas.font(), description, descMax);
		canvas.text(descShown, wellX + 8, y + 16, GuiDraw.MUTED);

		// Only the first eight screen rows can get a button. The slot index is recorded so that a
		// click removes the correct slot at the current scroll.
		if (showRemove && screenRow < removeButtons.size()) {
			Button button = removeButtons.get(screenRow);
			removeSlot[screenRow] = index;
			FitButton.place(button, wellX + rowW - 52, y + 6);
			button.visible = true;
			button.active = true;
		}

		boolean over = mouseX >= wellX && mouseX < wellX + rowW && mouseY >= y && mouseY < y + ROW;
		// The full identity, status and description appear as a tooltip only when the identity or
		// the description was shortened.
		if (over && (!identityShown.equals(identity) || !descShown.equals(description))) {
			hover = List.of(Component.literal(identity), Component.literal(status),
					Component.literal(description));
		}
	}

	private Component status(TradeHall.Slot slot, boolean summary) {
		// Once a run has ended, or once the slot has an outcome, TradeHall's outcome line is used.
		// Otherwise the status is ready or skipped by blocker, and the blocker string becomes the
		// suffix of the reason key.
		if (summary || slot.outcome() != TradeHall.Outcome.PENDING) {
			return TradeHall.outcomeLine(slot);
		}
		if (minecraft == null) {
			return Component.translatable("text.villager_reroller.hall.pending");
		}
		String blocker = TradeHall.blocker(minecraft, slot.villagerId());
		if (blocker == null) {
			return Component.translatable("text.villager_reroller.hall.ready");
		}
		return Component.translatable("text.villager_reroller.hall.skipped",
				Component.translatable("text.villager_reroller.hall.why." + blocker));
	}

	private Kind kind(TradeHall.Slot slot, boolean summary) {
		// Follows the same branching as status, so the row colours agree with the badge text.
		if (summary || slot.outcome() != TradeHall.Outcome.PENDING) {
			return switch (slot.outcome()) {
				case FOUND -> Kind.FOUND;
				case SKIPPED, CANCELLED -> Kind.SKIPPED;
				case FAILED -> Kind.FAILED;
				case PENDING -> Kind.READY;
			};
		}
		if (minecraft != null && TradeHall.blocker(minecraft, slot.villagerId()) != null) {
			return Kind.SKIPPED;
		}
		return Kind.READY;
	}

	private int villagerCount() {
		return minecraft == null ? 0 : VillagerRosterClient.count(minecraft);
	}

	private Frame frame() {
		// The frame is the window minus 4px, bounded to 80..364 wide and 80..212 tall, centred
		// with at least a 2px margin.
		int w = Math.min(364, Math.max(80, width - 4));
		int h = Math.min(212, Math.max(80, height - 4));
		return new Frame(Math.max(2, (width - w) / 2), Math.max(2, (height - h) / 2), w, h);
	}

	private boolean scrollBy(double mouseX, double mouseY, double verticalAmount) {
		if (!inside(mouseX, mouseY, wellX, wellY, wellW, wellH)) {
			return false;
		}
		// Each wheel event moves one slot regardless of its magnitude, and a positive amount
		// scrolls up. Outside the well, this returns false so the superclass handles the event.
		int delta = (int) Math.signum(verticalAmount);
		if (delta == 0) {
			return false;
		}
		scroll = Math.max(0, Math.min(maxScroll, scroll - delta));
		return true;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// A left click in the well's right 8px strip starts a drag only when there is something to
		// scroll.
		if (event.button() == 0 && inside(event.x(), event.y(), wellX + wellW - 8, wellY, 8, wellH)
				&& maxScroll > 0) {
			dragging = true;
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (dragging) {
			// Maps the pointer linearly onto the scroll range, then clamps it. With travel 122 and
			// maxScroll 7, a pointer 61px below the well top gives 3.5, which truncates to 3.
			int travel = Math.max(1, wellH - ROW);
			scroll = Math.max(0, Math.min(maxScroll,
					(int) ((event.y() - wellY) / travel * maxScroll)));
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// The drag ends on any button release, wherever it happens.
		dragging = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (scrollBy(mouseX, mouseY, verticalAmount)) {
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	private static int widgetX(AbstractWidget widget) {
		return widget.getX();
	}

	/**
	 * Row colours in the order stripe, pill fill, pill border and pill text. READY and FOUND share
	 * the same green values.
	 */
	private enum Kind {
		READY(0xFF2E7D32, 0xFFD7ECD9, 0xFF2E7D32, 0xFF1B5E20),
		FOUND(0xFF2E7D32, 0xFFD7ECD9, 0xFF2E7D32, 0xFF1B5E20),
		SKIPPED(0xFFC77700, 0xFFFFF0C2, 0xFFC77700, 0xFF8A5600),
		FAILED(0xFFB71C1C, 0xFFFADBD8, 0xFFAA0000, 0xFFAA0000);

		private final int stripe;
		private final int pill;
		private final int border;
		private final int text;

		Kind(int stripe, int pill, int border, int text) {
			this.stripe = stripe;
			this.pill = pill;
			this.border = border;
			this.text = text;
		}
	}

	private record Frame(int left, int top, int w, int h) {
	}
}
