/*
 * Adds a toggleable side panel to the merchant screen that lists the session's trades as checkbox
 * rows, with the trader level, a pick count, odds or reroll status, and buttons to queue, open the
 * hall or villager list, and start or stop a reroll. attach installs the toggle on each new screen
 * and reopens the panel when it was open or a run is active. open first calls close, then computes
 * a layout, shifts the merchant sideways if needed and appends its widgets. panelWidgets lets
 * close remove exactly those widgets and undo the shift. OfferList's render refreshes the shared
 * buttons every frame.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.odds.TradeOdds;
import dev.dalmeto.villagerreroller.text.ScrollingNames;
import dev.dalmeto.villagerreroller.text.TradeNameLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

/** The picker side panel opened from a button on the merchant screen: an icon checklist of every
 *  trade, click-to-toggle, with the trader level and live status. Built from {@link TradeSession}. */
public final class TradePickerUi {
    /**
     * Holds only static members and is never instantiated.
     */
    private TradePickerUi() {}

    /** Vanilla's trading screen is 276 px wide. From WIDE_AT on the full-width panel is used,
     *  below it the compact one. */
    private static final int MERCHANT_WIDTH = 276;
    /**
     * Used with MERCHANT_WIDTH to find the centred top-left corner of the merchant area.
     */
    private static final int MERCHANT_HEIGHT = 166;
    private static final int PANEL_WIDTH = 168;
    private static final int COMPACT_PANEL_WIDTH = 144;
    /**
     * WIDE_AT is 276 + 168 + 8 = 452, so a screen 452 px or wider gets the 168 px panel and a
     * narrower one gets the 144 px compact panel.
     */
    private static final int WIDE_AT = MERCHANT_WIDTH + PANEL_WIDTH + 8;
    /**
     * The panel is this tall only when the screen allows it; open shrinks it to the screen height
     * minus 4, but never below 96.
     */
    private static final int PANEL_HEIGHT = 200;
    /**
     * These offsets, measured from the panel's top, describe the full-height layout; open derives
     * the layout fields from them.
     */
    private static final int LIST_TOP = 35;
    private static final int LIST_HEIGHT = 82;
    /**
     * The full-width list's inner width of 156 px, used only by nameBudget; the live list takes
     * its width from the panel actually built.
     */
    private static final int LIST_WIDTH = PANEL_WIDTH - 12;
    private static final int STATUS_TOP = 120;
    private static final int ODDS_SECOND = 133;
    private static final int METHOD_TOP = 146;
    private static final int QUEUE_TOP = 163;
    private static final int START_TOP = 180;
    /**
     * Each list row is 20 px, so the full 82 px list shows four whole rows (82 / 20).
     */
    private static final int ROW_HEIGHT = 20;
    private static final int TEXT = 0xFF404040;
    private static final int CURSE = 0xFFAA0000;
    private static final int SELECTED_NAME = 0xFF164A1A;

    // Layout offsets inside the panel, recomputed on every open: on short screens the list
    // shrinks first, then the status box.
    private static int layoutListH = LIST_HEIGHT;
    private static int layoutStatus = STATUS_TOP;
    private static int layoutOdds = ODDS_SECOND;
    private static int layoutMethod = METHOD_TOP;
    private static int layoutQueue = QUEUE_TOP;
    private static int layoutStart = START_TOP;

    /** Horizontal shift applied to the merchant screen and its widgets while the panel is open,
     *  and the merchant position to restore when it closes. */
    private static int merchantShift;
    /**
     * MIN_VALUE marks that no merchant position is saved; close restores the saved position and
     * then resets these to the sentinel.
     */
    private static int savedMerchantLeft = Integer.MIN_VALUE;
    private static int savedMerchantTop = Integer.MIN_VALUE;

    /**
     * Ids in the default namespace, so the panel draws the game's own checkbox and villager
     * scroller sprites.
     */
    private static Identifier sprite(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    private static final Identifier CHECKBOX = sprite("widget/checkbox");
    private static final Identifier CHECKBOX_SELECTED = sprite("widget/checkbox_selected");
    private static final Identifier SCROLLER = sprite("container/villager/scroller");
    private static final Identifier SCROLLER_DISABLED = sprite("container/villager/scroller_disabled");

    /**
     * Every widget that open added to the screen, so that close can skip them when unshifting and
     * then remove exactly these.
     */
    private static final List<AbstractWidget> panelWidgets = new ArrayList<>();
    private static OfferList list;
    /**
     * These are non-null only while the panel is open; refreshQueueButtons, syncMethodButton and
     * the aim methods test them for null before use.
     */
    private static Button methodButton, queueButton, hallButton, listButton;

    /** Adds the panel toggle button to the merchant screen and reopens the panel if it was open
     *  or a reroll or hall run is in progress. */
    public static void attach(Minecraft client, MerchantScreen screen) {
        // Forget any widget references left from an earlier screen before building for this one.
        panelWidgets.clear();
        list = null;
        methodButton = null;
        queueButton = null;
        hallButton = null;
        listButton = null;
        // The fresh screen's widgets and merchant sit where its init put them: nothing is shifted.
        merchantShift = 0;
        savedMerchantLeft = Integer.MIN_VALUE;
        // Runs before open, which reads LibrarianTracker.current to rebuild the session.
        LibrarianTracker.bindNearest(client);

        // Centred merchant position; the toggle is placed 24 px in from its right edge and 4 px
        // below its top.
        int left = (screen.width - MERCHANT_WIDTH) / 2;
        int top = (screen.height - MERCHANT_HEIGHT) / 2;
        // The toggle reuses vanilla's recipe-book button sprites.
        McBridge.buttons(screen).add(new ImageButton(left + MERCHANT_WIDTH - 24, top + 4, 20, 18,
                RecipeBookComponent.RECIPE_BUTTON_SPRITES,
                button -> toggle(client, screen),
                Component.translatable("text.villager_reroller.button.offers")));
        // A running reroll or hall run forces the panel open and records it as open, so its stop
        // button stays reachable.
        if (TradeSession.panelOpen() || JobSiteReroller.isRunning() || TradeHall.isActive()) {
            TradeSession.setPanelOpen(true);
            open(client, screen);
        }
    }

    /**
     * When closing, the screen is restored before the open flag is cleared; when opening, the flag
     * is set before the panel is built.
     */
    private static void toggle(Minecraft client, MerchantScreen screen) {
        if (TradeSession.panelOpen()) {
            close(screen);
            TradeSession.setPanelOpen(false);
        } else {
            TradeSession.setPanelOpen(true);
            open(client, screen);
        }
    }

    private static void open(Minecraft client, MerchantScreen screen) {
        // Closing first makes open repeatable: widgets from a previous open are removed and the
        // merchant shift is undone before a new layout is measured.
        close(screen);
        Villager villager = LibrarianTracker.current(client);
        // Without a tracked villager or a loaded level the session is not rebuilt and keeps its
        // current trades.
        if (villager != null && client.level != null) TradeSession.rebuild(client.level, villager, screen.getMenu());
        // During a hall pass the rebuilt panel checks against the slot's picks, not the saved ones.
        TradeHall.restoreTargets();

        int naturalLeft = (screen.width - MERCHANT_WIDTH) / 2;
        int naturalTop = (screen.height - MERCHANT_HEIGHT) / 2;
        // Example: a 500 px wide screen is at least 452, so it gets the full 168 px panel.
        boolean wide = screen.width >= WIDE_AT;
        int panelW = wide ? PANEL_WIDTH : COMPACT_PANEL_WIDTH;
        // The height is the screen height minus 4, capped at 200 and floored at 96; for example, a
        // 180 px tall screen gives 176, so 24 px must be taken away below.
        int panelH = Math.min(PANEL_HEIGHT, Math.max(96, screen.height - 4));
        // Take the missing height from the list first (down to one row), then from the status box.
        int deficit = PANEL_HEIGHT - panelH, give;
        int listH = LIST_HEIGHT, statusH = METHOD_TOP - STATUS_TOP - 3;
        if (deficit > 0) { give = Math.min(deficit, LIST_HEIGHT - ROW_HEIGHT); listH -= give; deficit -= give; }
        if (deficit > 0) { give = Math.min(deficit, 11); statusH -= give; deficit -= give; }
        layoutListH = listH;
        // With no deficit these reproduce the constants: 35 + 82 + 3 = 120, 120 + 23 + 3 = 146,
        // then 163 and 180.
        layoutStatus = LIST_TOP + listH + 3;
        // The second odds line sits 13 px below the first when the box is at least 20 px tall and
        // 8 px otherwise; in that case the background does not draw it.
        layoutOdds = layoutStatus + (statusH >= 20 ? ODDS_SECOND - STATUS_TOP : 8);
        layoutMethod = layoutStatus + statusH + 3;
        layoutQueue = layoutMethod + 17;
        layoutStart = layoutQueue + 17;
        // Move the controls up so the start button stays inside the panel.
        if (layoutStart + 16 > panelH - 2) {
            int up = layoutStart + 16 - (panelH - 2);
            layoutMethod -= up; layoutQueue -= up; layoutStart -= up;
        }
        // The side-by-side layout needs combined plus 2 px: 425 for the compact panel and 449 for
        // the wide one, so a wide screen (at least 452) is always side by side.
        int combined = MERCHANT_WIDTH + 3 + panelW;
        boolean sideBySide = screen.width >= combined + 2;
        int merchantLeft = naturalLeft;
        // Only the compact layout moves the merchant: the pair is centred as one block. On a 440
        // px screen merchantLeft becomes (440 - 423) / 2 = 8 instead of the natural 82.
        if (!wide && sideBySide) merchantLeft = Math.max(2, (screen.width - combined) / 2);
        int panelX;
        if (!sideBySide) {
            // No room beside the merchant screen: overlap it at the right edge instead.
            panelW = Math.min(panelW, Math.max(80, screen.width - 8));
            panelX = Math.max(2, screen.width - panelW - 2);
        } else {
            panelX = merchantLeft + MERCHANT_WIDTH + (wide ? 4 : 3);
        }
        // Final clamp that keeps the panel's right edge at least 2 px inside the screen.
        if (panelX + panelW > screen.width - 2) panelX = Math.max(2, screen.width - panelW - 2);
        int panelY = Math.max(2, (screen.height - panelH) / 2);
        // close has just restored and reset the saved position, so the position recorded here is
        // the one the next close puts back.
        if (savedMerchantLeft == Integer.MIN_VALUE) {
            savedMerchantLeft = McBridge.merchantLeft(screen);
            savedMerchantTop = McBridge.merchantTop(screen);
        }
        // The merchant keeps its natural top and only its left moves; merchantShift records the
        // move for the widgets and for close.
        McBridge.placeMerchant(screen, merchantLeft, naturalTop);
        merchantShift = merchantLeft - naturalLeft;

        List<AbstractWidget> buttons = McBridge.buttons(screen);
        if (merchantShift != 0) {
            // The screen's existing widgets, including the toggle, move by the same amount to stay
            // with the merchant; panel widgets are added after this loop and are never shifted.
            for (AbstractWidget widget : buttons) FitButton.place(widget, widgetX(widget) + merchantShift, widgetY(widget));
        }
        int listX = panelX + 6;
        int listY = panelY + LIST_TOP;
        int listW = Math.max(40, panelW - 12);
        // Added first among the panel widgets; its isMouseOver always returns false, so it never
        // takes clicks meant for the widgets over it.
        PanelBackground background = new PanelBackground(panelX, panelY, panelW, panelH,
                screen.getMenu().getTraderLevel());
        buttons.add(background);
        panelWidgets.add(background);

        Component panelSearch = Component.translatable("gui.recipebook.search_hint");
        EditBox search = new EditBox(client.font, panelX + 6, panelY + 17,
                panelW - 12, 14, panelSearch);
        // The hint is shortened to 8 px less than the box's inner width.
        String hint = panelSearch.getString(), visibleHint = GuiDraw.ellipsis(client.font, hint, panelW - 20);
        // Show the full hint as a tooltip when it had to be shortened.
        search.setHint(Component.literal(visibleHint));
        if (!visibleHint.equals(hint)) search.setTooltip(Tooltip.create(panelSearch));
        // Restores the session's filter so text typed before a reopen is kept.
        search.setValue(TradeSession.filter());
        // Changing the filter scrolls the list back to the top.
        search.setResponder(value -> { TradeSession.setFilter(value); if (list != null) list.setScroll(0); });
        buttons.add(search); panelWidgets.add(search);
        // The queue, hall and list buttons split the inner width about 40:44:44 with 2 px gaps,
        // each at least 24 px. Compact example: inner 132, share 128, widths 40, 44 and 132 - 84 -
        // 4 = 44.
        int inner = panelW - 12, gap = 2, share = Math.max(0, inner - gap * 2);
        int queueW = Math.max(24, share * 40 / 128), hallW = Math.max(24, share * 44 / 128);
        int listBtnW = Math.max(24, inner - queueW - hallW - gap * 2);
        queueButton = FitButton.create(panelX + 6, panelY + layoutQueue, queueW, 15,
                Component.translatable("text.villager_reroller.button.queue"), pressed -> TradeHall.queueCurrent(client));
        // The hall label carries the queue size; pressing the button while a hall run is active
        // does nothing.
        hallButton = FitButton.create(panelX + 6 + queueW + gap, panelY + layoutQueue, hallW, 15,
                Component.translatable("text.villager_reroller.button.hall", TradeHall.size()),
                pressed -> { if (!TradeHall.isActive()) McBridge.setScreen(client, new TradeHallScreen()); });
        listButton = FitButton.create(panelX + 6 + queueW + hallW + gap * 2, panelY + layoutQueue, listBtnW, 15,
                Component.translatable("text.villager_reroller.button.list", VillagerRosterClient.count(client)),
                pressed -> McBridge.setScreen(client, new MyVillagersScreen(screen)));
        // One button that starts a reroll or stops the current run; OfferList relabels it every
        // frame through actionLabel.
        Button action = FitButton.create(panelX + 6, panelY + layoutStart, panelW - 12, 16, actionLabel(),
                button -> onAction(client));
        buttons.add(queueButton); panelWidgets.add(queueButton);
        buttons.add(hallButton); panelWidgets.add(hallButton);
        buttons.add(listButton); panelWidgets.add(listButton);
        buttons.add(action); panelWidgets.add(action);
        // The method toggle exists only when showToggle is true; otherwise the background draws
        // the method as text. It starts 46 px in, after the 40 px prefix.
        if (RerollMethod.showToggle()) {
            int buttonWidth = Math.max(36, panelW - 52);
            methodButton = FitButton.create(panelX + 46, panelY + layoutMethod, buttonWidth, 15,
                    RerollMethod.label(), pressed -> {
                // Switching the method is ignored while a reroll or hall run is active, even if
                // the button was left enabled.
                if (JobSiteReroller.isRunning() || TradeHall.isActive()) return;
                RerollMethod.toggle();
                pressed.setMessage(RerollMethod.label());
            });
            buttons.add(methodButton);
            panelWidgets.add(methodButton);
        }
        // The list is created last and is given the action button so it can update that label
        // every frame.
        list = new OfferList(listX, listY, listW, layoutListH, action);
        buttons.add(list);
        panelWidgets.add(list);
    }

    /**
     * Undoes open in order: move the screen's own widgets back, restore the merchant, then remove
     * the panel widgets. With nothing open, every step is skipped or empty.
     */
    private static void close(MerchantScreen screen) {
        List<AbstractWidget> buttons = McBridge.buttons(screen);
        if (merchantShift != 0) {
            // Only widgets that open shifted are moved back; panel widgets are skipped here and
            // removed below instead.
            for (AbstractWidget widget : List.copyOf(buttons)) {
                if (!panelWidgets.contains(widget)) {
                    FitButton.place(widget, widgetX(widget) - merchantShift, widgetY(widget));
                }
            }
            merchantShift = 0;
        }
        if (savedMerchantLeft != Integer.MIN_VALUE) {
            McBridge.placeMerchant(screen, savedMerchantLeft, savedMerchantTop);
            savedMerchantLeft = Integer.MIN_VALUE;
        }
        // Removal must come after the unshift loop, which uses panelWidgets to tell the two kinds
        // of widget apart.
        for (AbstractWidget widget : panelWidgets) buttons.remove(widget);
        panelWidgets.clear();
        list = null;
        methodButton = null;
        queueButton = null;
        hallButton = null;
        listButton = null;
    }

    /** Width left for an offer name in a full-width list row next to a price of the given width. */
    public static int nameBudget(int priceWidth) {
        // Uses the fixed full-width list width, so the budget matches the wide panel rather than
        // the compact one.
        return TradeNameLayout.availableWidth(LIST_WIDTH, priceWidth);
    }

    private static void onAction(Minecraft client) {
        // A hall run is tested before a plain reroll, so during a hall run the button stops the
        // hall and not the reroll directly.
        if (TradeHall.isActive()) TradeHall.requestStop();
        else if (JobSiteReroller.isRunning()) JobSiteReroller.stop(JobSiteReroller.StopReason.STOPPED);
        else JobSiteReroller.start(client);
    }

    /**
     * Called every frame from OfferList. Queueing is blocked during a reroll or hall run, and the
     * hall button only during a hall run. Labels are rebuilt so the hall size and roster count
     * stay current.
     */
    private static void refreshQueueButtons() {
        if (queueButton != null) {
            queueButton.active = !JobSiteReroller.isRunning() && !TradeHall.isActive();
            queueButton.setMessage(Component.translatable("text.villager_reroller.button.queue"));
        }
        if (hallButton != null) {
            hallButton.active = !TradeHall.isActive();
            hallButton.setMessage(Component.translatable("text.villager_reroller.button.hall", TradeHall.size()));
        }
        if (listButton != null) {
            listButton.setMessage(Component.translatable("text.villager_reroller.button.list",
                    VillagerRosterClient.count(Minecraft.getInstance())));
        }
    }

    /**
     * Paints the panel frame, the list well, the status box, the title with the trader level and
     * pick count, the odds or status text, and the method label.
     */
    private static final class PanelBackground extends AbstractWidget {
        private final int villagerLevel;

        private PanelBackground(int x, int y, int width, int height, int villagerLevel) {
            super(x, y, width, height, Component.empty());
            // Clamped to 1..5 so the merchant.level key always names a level; for example, 0
            // becomes 1 and 7 becomes 5.
            this.villagerLevel = Math.max(1, Math.min(5, villagerLevel));
        }

        @Override public boolean isMouseOver(double mouseX, double mouseY) {
            // The background never takes the mouse; the panel's own widgets handle their input.
            return false;
        }

        private int left() { return getX(); }
        private int top() { return getY(); }

        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            GuiDraw.Canvas canvas = GuiDraw.of(graphics);

            GuiDraw.beveled(canvas, left(), top(), width, height);
            // The well extends one pixel beyond the list on every side and takes its height from
            // the layout computed in open.
            GuiDraw.recessed(canvas, left() + 5, top() + LIST_TOP - 1, width - 10, layoutListH + 2, 0xFF8E8E8E);
            // The status box keeps a height of at least 12 px.
            int statusH = Math.max(12, layoutMethod - layoutStatus - 3);
            // At full height the box is 146 - 120 - 3 = 23 px; after the controls move up the
            // difference can drop below 12, and the floor stops the box from collapsing.
            GuiDraw.recessed(canvas, left() + 6, top() + layoutStatus,
                width - 12, statusH, 0xFFB4B4B4);

            Minecraft minecraft = Minecraft.getInstance();
            String title = Component.translatable("text.villager_reroller.panel.title",
                Component.translatable("merchant.level." + villagerLevel)).getString();
            // The pick-count pill appears only when something is picked; its width (text plus 8)
            // is reserved on the right before the title is fitted.
            int picked = TradeSession.selectionCount();
            String pickedText = picked == 0 ? "" : Component.translatable(
                    "text.villager_reroller.panel.picked", picked).getString();
            int pillW = pickedText.isEmpty() ? 0 : minecraft.font.width(pickedText) + 8;
            // fit returns non-null when it had to shorten the text, which gates the title tooltip
            // below.
            String titleTip = GuiDraw.fit(canvas, title, left() + 6, top() + 6,
                    Math.max(8, width - 12 - pillW), TEXT);
            if (picked > 0) GuiDraw.pill(canvas, left() + width - 6 - pillW, top() + 4,
                    pickedText, 0xFFD7ECD9, 0xFF388E3C, 0xFF1B5E20);
            // Show the full title on hover when it was shortened.
            if (titleTip != null && mouseX >= left() + 6
                    && mouseX < left() + width - pillW && mouseY >= top() + 4 && mouseY <= top() + 16) {
                canvas.tip(List.of(Component.literal(title)), mouseX, mouseY);
            }
            // oddsLines returns null during runs, so while a run is active the box always shows
            // the status line.
            String[] odds = oddsLines();
            String second = null;
            String first;
            // Prefer the odds estimate; otherwise the reroll status, then the idle text.
            if (odds != null && odds[0] != null) {
                first = odds[0];
                if (odds.length > 1) second = odds[1];
            } else {
                Component status = statusLine();
                if (status != null && !status.getString().isEmpty()) first = status.getString();
                else first = Component.translatable("text.villager_reroller.odds.idle").getString();
            }
            // The text width is the box width minus 16, with an 8 px floor. The second line is
            // skipped under 20 px, matching the odds offset chosen in open.
            int textW = Math.max(8, width - 16);
            String firstShown = GuiDraw.fit(canvas, first, left() + 8, top() + layoutStatus + 3, textW, TEXT);
            String secondShown = second == null || statusH < 20 ? null :
                    GuiDraw.fit(canvas, second, left() + 8, top() + layoutOdds, textW, TEXT);
            // Hovering the status box shows the full lines when one of them was shortened.
            if (mouseX >= left() + 6 && mouseX < left() + width - 6
                    && mouseY >= top() + layoutStatus && mouseY < top() + layoutStatus + statusH
                    && (firstShown != null || secondShown != null)) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.literal(first));
                if (second != null) lines.add(Component.literal(second));
                canvas.tip(lines, mouseX, mouseY);
            }
            String method = Component.translatable("text.villager_reroller.method.prefix").getString();
            // The prefix gets 40 px starting 6 px in, which ends before the button or label at 46.
            GuiDraw.fit(canvas, method, left() + 6, top() + layoutMethod + 4, 40, TEXT);
            // Without a method button the method is drawn as text, with a hover tooltip when shortened.
            if (methodButton == null) {
                String label = RerollMethod.label().getString();
                String labelTip = GuiDraw.fit(canvas, label, left() + 46, top() + layoutMethod + 4,
                    Math.max(8, width - 52), TEXT);
                // This tooltip test checks only the 14 px vertical span of the method row, not the
                // horizontal position.
                if (labelTip != null && mouseY >= top() + layoutMethod
                        && mouseY <= top() + layoutMethod + 14) {
                    canvas.tip(List.of(Component.literal(label)), mouseX, mouseY);
                }
            }
        }

        @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
    }

    /**
     * Scrollable view of TradeSession.visible: each row shows a checkbox, an item icon, a
     * scrolling name and a price. Clicks toggle a pick or step the price.
     */
    private static final class OfferList extends AbstractWidget {
        private final Button action;
        private int scroll;

        private OfferList(int x, int y, int width, int height, Button action) {
            super(x, y, width, height, Component.translatable("text.villager_reroller.panel.title", ""));
            this.action = action;
        }

        /**
         * Only the lower bound is enforced here; render and scrollBy clamp the upper bound once
         * the row count is known.
         */
        private void setScroll(int scroll) { this.scroll = Math.max(0, scroll); }
        private int widgetHeight() { return getHeight(); }
        private int left() { return getX(); }
        private int top() { return getY(); }

        /** Draws a row's name. A name that fits stays still; a longer one scrolls inside a
         *  scissor limited to its space. */
        private static void drawName(GuiGraphicsExtractor graphics, Font font, String text, int color,
                int left, int right, int rowTop, int rowBottom) {
            int available = right - left;
            // A non-positive width means the price took all the room, so no name is drawn.
            if (available <= 0) return;
            int textWidth = font.width(text);
            int top = rowTop + 6;
            if (textWidth <= available) {
                graphics.text(font, text, left, top, color, false);
                return;
            }
            // The offset comes from the overflow and the clock, and the scissor clips the shifted
            // text to the name area.
            int offset = ScrollingNames.offset(textWidth, available, Util.getMillis());
            graphics.enableScissor(left, rowTop, right, rowBottom);
            graphics.text(font, text, left - offset, top, color, false);
            graphics.disableScissor();
        }

        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Rendering also refreshes the shared controls, so their states follow the reroll and
            // hall every frame while the panel is open.
            action.setMessage(actionLabel());
            refreshQueueButtons();
            syncMethodButton();
            List<TradeEntry> rows = TradeSession.visible();
            // Rows that fit fully, at least one: 82 px gives 4 and a 20 px list gives 1. Clamping
            // here handles a filter that just shrank the rows.
            int visibleRows = Math.max(1, height / ROW_HEIGHT);
            int maxScroll = Math.max(0, rows.size() - visibleRows);
            scroll = Mth.clamp(scroll, 0, maxScroll);
            Minecraft minecraft = Minecraft.getInstance();
            // The clip leaves the right 8 px free for the scroller.
            graphics.enableScissor(left(), top(), left() + width - 8, top() + height);
            for (int i = 0; i < visibleRows && scroll + i < rows.size(); i++) {
                TradeEntry entry = rows.get(scroll + i);
                int rowY = top() + i * ROW_HEIGHT;
                boolean selected = TradeSession.selected(entry.id);
                int rowRight = left() + width - 8;
                if (selected) {
                    graphics.fill(left(), rowY, rowRight, rowY + ROW_HEIGHT, 0xFFC6E2C8);
                    graphics.fill(left() + 1, rowY, left() + 3, rowY + ROW_HEIGHT, 0xFF2E7D32);
                    graphics.fill(left(), rowY + ROW_HEIGHT - 1, rowRight, rowY + ROW_HEIGHT, 0xFF8FB892);
                } else {
                    // Stripes follow the absolute row index, so the pattern moves with the rows as
                    // they scroll.
                    int stripe = (scroll + i) % 2 == 0 ? 0xFFC0C0C0 : 0xFFB8B8B8;
                    graphics.fill(left(), rowY, rowRight, rowY + ROW_HEIGHT - 1, stripe);
                    graphics.fill(left(), rowY + ROW_HEIGHT - 1, rowRight, rowY + ROW_HEIGHT, 0xFF9E9E9E);
                }
                Identifier checkbox = selected ? CHECKBOX_SELECTED : CHECKBOX;
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, checkbox, left() + 1, rowY + 4, 12, 12);
                ItemStack icon = entry.icon;
                graphics.item(icon, left() + 16, rowY + 1);
                graphics.itemDecorations(minecraft.font, icon, left() + 16, rowY + 1);
                String price = priceText(entry, selected);
                // A selected emerald-paid trade shows its cap in a green pill, and 6 px are
                // reserved for the pill's border.
                boolean pill = selected && entry.paysEmeralds;
                int priceWidth = minecraft.font.width(price) + (pill ? 6 : 0);
                int priceX = TradeNameLayout.priceX(left(), width, priceWidth);
                int nameLeft = TradeNameLayout.nameLeft(left());
                int nameRight = TradeNameLayout.nameRight(priceX);
                int nameColor = entry.curse ? CURSE : (selected ? SELECTED_NAME : 0xFF303030);
                drawName(graphics, minecraft.font, entry.name, nameColor, nameLeft, nameRight, rowY, rowY + ROW_HEIGHT);
                // The full name is shown as a tooltip only when it overflows and the mouse is over
                // the name area.
                if (minecraft.font.width(entry.name) > nameRight - nameLeft && mouseX >= nameLeft
                        && mouseX < nameRight && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT) {
                    GuiDraw.of(graphics).tip(List.of(Component.literal(entry.name)), mouseX, mouseY);
                }
                if (pill) {
                    graphics.fill(priceX - 2, rowY + 4, priceX + minecraft.font.width(price) + 3, rowY + 15, 0xFF2E7D32);
                    graphics.fill(priceX - 1, rowY + 5, priceX + minecraft.font.width(price) + 2, rowY + 14, 0xFFE6F5E7);
                }
                int priceColor = pill ? 0xFF1B5E20 : TEXT;
                graphics.text(minecraft.font, price, priceX, rowY + 6, priceColor, false);
            }
            graphics.disableScissor();
            Identifier scroller = maxScroll == 0 ? SCROLLER_DISABLED : SCROLLER;
            // The scroller is 27 px tall and travels height - 27 (at least 1). Example: 82 px
            // list, 10 rows, 4 visible, maxScroll 6; scroll 3 gives 3 / 6 * 55 = 27 px down.
            int travel = Math.max(1, height - 27);
            int scrollerY = top() + (maxScroll == 0 ? 0 : (int) ((float) scroll / maxScroll * travel));
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, scroller, left() + width - 6, scrollerY, 6, 27);

            // Drawn from the list's render, which runs every frame while the panel is open.
            drawMethodTip(graphics, mouseX, mouseY);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
            return clickRow(event.x(), event.y(), event.button());
        }

        private boolean clickRow(double mouseX, double mouseY, int button) {
            if (!isMouseOver(mouseX, mouseY)) return false;
            List<TradeEntry> rows = TradeSession.visible();
            // A click below the last shown row still counts as handled, so it is not passed on.
            int index = scroll + (int) ((mouseY - top()) / ROW_HEIGHT);
            if (index < 0 || index >= rows.size() || index - scroll >= Math.max(1, height / ROW_HEIGHT)) return true;
            TradeEntry entry = rows.get(index);
            // Clicking the price column steps the maximum (right click steps down); the rest of the
            // row toggles selection.
            int priceColumn = left() + width - 8 - 44;
            if (mouseX >= priceColumn) TradeSession.cyclePrice(entry, button == 1 ? -1 : 1);
            else TradeSession.toggle(entry);
            playDownSound(Minecraft.getInstance().getSoundManager());
            return true;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
            return scrollBy(mouseX, mouseY, vertical);
        }

        private boolean scrollBy(double mouseX, double mouseY, double vertical) {
            if (!isMouseOver(mouseX, mouseY)) return false;
            int visibleRows = Math.max(1, height / ROW_HEIGHT);
            int maxScroll = Math.max(0, TradeSession.visible().size() - visibleRows);
            // Each wheel event moves exactly one row by the sign of vertical, whatever its size; a
            // positive value moves toward the top.
            scroll = Mth.clamp(scroll - (int) Math.signum(vertical), 0, maxScroll);
            return true;
        }

        @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
    }

    private static String priceText(TradeEntry entry, boolean selected) {
        // A selected emerald trade shows its chosen cap as ≤ and the number, or the translated any
        // text when anyPrice is true; other trades use their own price label.
        if (selected && entry.paysEmeralds) return TradeSession.anyPrice(entry.id)
            ? Component.translatable("text.villager_reroller.any").getString()
            : "\u2264" + TradeSession.chosenMax(entry.id);
        // Offers the villager roster already owns get a check mark.
        String price = entry.priceLabel();
        if (VillagerRosterClient.owns(Minecraft.getInstance(), entry.id)) price = "\u2713 " + price;
        return price;
    }

    /** Scrolls the list so the trade with the given id is in view, if the current filter shows it.
     *  The selection is left unchanged. */
    public static void reveal(String id) {
        // Does nothing before the panel is open or when the id is null.
        if (list == null || id == null) return;
        List<TradeEntry> rows = TradeSession.visible();
        int index = -1;
        for (int i = 0; i < rows.size(); i++) if (id.equals(rows.get(i).id)) { index = i; break; }
        if (index < 0) return;
        int visibleRows = Math.max(1, list.widgetHeight() / ROW_HEIGHT);
        int maxScroll = Math.max(0, rows.size() - visibleRows);
        // Puts the row at the top unless that would scroll past the end; for example, index 8 of
        // 10 rows with 4 visible scrolls to 6.
        list.setScroll(Math.min(index, maxScroll));
    }

    /** The two odds lines for the current selection, or null while a reroll or hall run is active or
     *  when there is no estimate. An impossible selection yields a single line. */
    public static String[] oddsLines() {
        // Returning null makes the background fall back to the status line.
        if (JobSiteReroller.isRunning() || TradeHall.isActive()) return null;
        TradeOdds.Estimate estimate = TradeSession.estimate(JobSiteReroller.ticksPerAttempt());
        if (estimate == null) return null;
        if (estimate.impossible())
            return new String[] { Component.translatable("text.villager_reroller.odds.impossible").getString(), null };
        return new String[] {
            Component.translatable("text.villager_reroller.odds.attempts", estimate.oneInText()).getString(),
            Component.translatable("text.villager_reroller.odds.time", estimate.timeText()).getString()
        };
    }

    /** Keeps the method button's enabled state and label current; called every frame. */
    private static void syncMethodButton() {
        if (methodButton == null) return;
        // The button is disabled when the method cannot be chosen or a run is active; its label is
        // rebuilt so a toggle done elsewhere shows at once.
        methodButton.active = RerollMethod.canChoose() && !JobSiteReroller.isRunning() && !TradeHall.isActive();
        methodButton.setMessage(RerollMethod.label());
    }

    /** Whether the open panel has a method button. */
    public static boolean hasMethodButton() { return methodButton != null; }

    /** Whether the method button exists and is active. */
    public static boolean methodButtonActive() { return methodButton != null && methodButton.active; }

    /**
     * Names the same MIN_VALUE sentinel that the aim fields use.
     */
    private static final int AIM_UNSET = Integer.MIN_VALUE;

    /** Point at which the method tooltip is drawn instead of the real cursor; MIN_VALUE when unset. */
    private static int aimedX = Integer.MIN_VALUE, aimedY = Integer.MIN_VALUE;

    /** Aims the method tooltip at the centre of the method button without moving the real cursor. */
    public static void aimCursorAtMethodButton() {
        // Without an open panel the existing aim is left unchanged.
        if (methodButton == null) return;
        aimedX = widgetX(methodButton) + methodButton.getWidth() / 2;
        aimedY = widgetY(methodButton) + methodButton.getHeight() / 2;
    }

    /**
     * Resets both coordinates so methodTip and drawMethodTip fall back to the real mouse.
     */
    public static void clearAim() { aimedX = aimedY = Integer.MIN_VALUE; }

    private static Component methodTip(int mouseX, int mouseY) {
        // The tip appears only when the toggle is shown but the method cannot be chosen.
        if (methodButton == null || !RerollMethod.showToggle() || RerollMethod.canChoose()) return null;
        int x = aimedX == Integer.MIN_VALUE ? mouseX : aimedX, y = aimedY == Integer.MIN_VALUE ? mouseY : aimedY;
        // With an aim set the tooltip always shows; otherwise only while the mouse is over the button.
        if (aimedX == Integer.MIN_VALUE && !over(methodButton, x, y)) return null;
        return RerollMethod.unsupportedTooltip();
    }

    /**
     * Half-open bounds: the right and bottom edges are outside.
     */
    private static boolean over(AbstractWidget widget, int mouseX, int mouseY) {
        int left = widgetX(widget), top = widgetY(widget);
        return mouseX >= left && mouseX < left + widget.getWidth()
                && mouseY >= top && mouseY < top + widget.getHeight();
    }

    private static int widgetX(AbstractWidget widget) {
        return widget.getX();
    }

    private static int widgetY(AbstractWidget widget) {
        return widget.getY();
    }

    private static void drawMethodTip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Component tip = methodTip(mouseX, mouseY);
        // Uses the same point methodTip tested, so an aimed tip is anchored at the button's
        // centre.
        if (tip != null) graphics.setTooltipForNextFrame(Minecraft.getInstance().font, tip,
            aimedX == Integer.MIN_VALUE ? mouseX : aimedX, aimedY == Integer.MIN_VALUE ? mouseY : aimedY);
    }

    private static Component actionLabel() {
        // The label follows the same run state that onAction tests, so it names what a press will
        // do.
        String key = JobSiteReroller.isRunning() || TradeHall.isActive() ? "button.stop" : "button.start";
        return Component.translatable("text.villager_reroller." + key);
    }

    private static Component statusLine() {
        // While the hall runs, show its title followed by the reroll status, if there is one.
        if (!TradeHall.isActive()) return JobSiteReroller.status();
        Component hall = TradeHall.hudTitle(), reroll = JobSiteReroller.status();
        if (reroll == null || reroll.getString().isEmpty()) return hall;
        // The hall title is copied before appending, so the component returned by TradeHall is not
        // changed.
        return hall.copy().append(" \u00b7 ").append(reroll);
    }
}
