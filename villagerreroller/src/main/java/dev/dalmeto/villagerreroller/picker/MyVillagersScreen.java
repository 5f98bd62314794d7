/*
 * Draws a checklist of the villagers saved for the current world. It has a banner of wanted trades
 * that are still needed, filter tabs, a search box and a scrollable roster well. Every frame,
 * paint reloads the roster and the profession picks and runs VillagerRoster.evaluateWanted over
 * them. It then lays out the header, the needed panel and the roster from the frame size, and
 * stores the rectangles it drew in hits, tabs and the bound fields. The mouse handlers hit-test
 * against those stored rectangles, so input always acts on the layout of the most recent frame.
 * Tooltip lines are gathered into hover while painting and drawn after the widgets.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.VillagerReroller;
import dev.dalmeto.villagerreroller.client.AutomatorKeys;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.config.PickFiles;
import dev.dalmeto.villagerreroller.config.ProfessionPicks;
import dev.dalmeto.villagerreroller.config.VillagerRoster;
import dev.dalmeto.villagerreroller.config.VillagerRosterFiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * "My Villagers" checklist — the saved villager roster for the current world
 * with coordinates, plus which wanted trades are locked in or still needed.
 */
public final class MyVillagersScreen extends Screen {
    /**
     * Height in pixels of one roster row: two text lines beside an item icon, with a one-pixel
     * divider at the bottom.
     */
    private static final int ROW = 26;

    /**
     * Screen restored by onClose, which the Done button also calls.
     */
    private final Screen parent;
    /**
     * Forget-button rectangles from the last paint; cleared at the start of each paint and
     * searched first by click.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Filter tab rectangles from the last paint, searched by click after the forget buttons.
     */
    private final List<TabHit> tabs = new ArrayList<>();
    private EditBox search;
    private Button hallButton;
    private Button clearButton;
    /**
     * Current search text, kept outside the EditBox so it survives init rebuilding the widgets on
     * a resize.
     */
    private String query = "";
    private Filter filter = Filter.ALL;
    /**
     * Index into the filtered list of the first visible roster row; scrollTo, click and the search
     * responder may leave it out of range, and paintRoster clamps it into 0..maxScroll on the next
     * frame.
     */
    private int scroll;
    /**
     * First visible row of the still-needed list; scrollBy only bounds it at zero, and paintNeeded
     * clamps the upper end each frame.
     */
    private int neededScroll;
    /**
     * True from a press on the roster scrollbar until the next mouse release; drag moves the list
     * only while it is set.
     */
    private boolean dragging;
    private boolean draggingNeeded;
    /**
     * Bounds of the roster well, recomputed in every paint and reused by click, drag and scrollBy.
     */
    private int wellX;
    private int wellY;
    private int wellW;
    private int wellH;
    /**
     * Bounds of the still-needed panel or the all-locked banner; needH is 0 when neither is shown.
     */
    private int needX;
    private int needY;
    private int needW;
    private int needH;
    /**
     * Rows that fit in the well and the largest valid scroll, both set by the last paintRoster;
     * the scrollbar maps the mouse position through them.
     */
    private int visibleRows;
    private int maxScroll;
    /**
     * Tooltip lines for the current frame; paint resets it, and whichever section sets it last
     * wins.
     */
    private List<Component> hover = List.of();

    public MyVillagersScreen(Screen parent) {
        super(Component.translatable("text.villager_reroller.checklist.title"));
        this.parent = parent;
    }

    public Screen parent() {
        return parent;
    }

    /**
     * Only the lower bound is applied here, because the filtered list is not known yet; the index
     * refers to the filtered list and is clamped at the top by the next paintRoster.
     */
    public void scrollTo(int index) {
        this.scroll = Math.max(0, index);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the checklist.
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft != null) McBridge.setScreen(minecraft, parent);
    }

    @Override
    protected void init() {
        // Positions come from frame(), so a resize runs init again and every widget is rebuilt at
        // the new size.
        Frame frame = frame();
        // The hall button takes a quarter of the frame width, held between 40 and 84; a 380-wide
        // frame gives 95, capped to 84. paint refreshes its TradeHall.size() label every frame.
        int hallW = Math.min(84, Math.max(40, frame.w / 4));
        hallButton = addRenderableWidget(FitButton.create(
                frame.left + frame.w - hallW - 6, frame.top + 4, hallW, 14,
                Component.translatable("text.villager_reroller.button.hall_queue",
                        TradeHall.size()),
                btn -> {
                    if (minecraft != null) McBridge.setScreen(minecraft, new TradeHallScreen());
                }));
        // Search width is the frame width minus 210, kept within 48..122, so a 380-wide frame gets
        // 122; under 280 wide it becomes a third of the width, at least 40, so 250 gives 83.
        int searchW = Math.min(122, Math.max(48, frame.w - 210));
        if (frame.w < 280) searchW = Math.max(40, frame.w / 3);
        search = new EditBox(font, frame.left + 8, frame.top + 20,
                searchW, 14, Component.translatable("text.villager_reroller.checklist.search"));
        String hint = Component.translatable("text.villager_reroller.checklist.search").getString();
        // The hint is ellipsized to the box's inner width; the full hint is attached as a tooltip
        // only when it had to be shortened.
        String shownHint = GuiDraw.ellipsis(font, hint, searchW - 8);
        search.setHint(Component.literal(shownHint));
        if (!shownHint.equals(hint)) {
            search.setTooltip(Tooltip.create(Component.literal(hint)));
        }
        // The query is restored before the responder is attached, so a rebuild does not reset
        // scroll.
        search.setValue(query);
        // Editing the search sends the list back to its first row, since the old scroll index no
        // longer points at the same filtered rows.
        search.setResponder(value -> {
            query = value;
            scroll = 0;
        });
        addRenderableWidget(search);
        // Buttons sit 22 px above the frame's lower edge, in the strip that paint leaves below
        // bodyBottom.
        int buttonY = frame.top + frame.h - 22;
        // Clear and Done share a width of a quarter of the frame minus 24, kept within 36..66; 380
        // wide gives 89, capped to 66. Clear sits one button width plus 6 px left of Done.
        int doneW = Math.min(66, Math.max(36, (frame.w - 24) / 4));
        clearButton = addRenderableWidget(FitButton.create(
                frame.left + frame.w - doneW * 2 - 12, buttonY, doneW, 16,
                Component.translatable("text.villager_reroller.checklist.clear_dead"),
                btn -> {
                    if (minecraft == null) return;
                    if (minecraft.hasShiftDown()) {
                        // Shift = wipe the whole saved roster for this world.
                        VillagerRosterClient.clearWorld(minecraft);
                    } else {
                        // Normal = only prune dead villagers among the loaded ones.
                        VillagerRosterClient.pruneDeadLoadedVillagers(minecraft);
                    }
                    // Both branches can shrink the roster, so the list returns to its first row.
                    scroll = 0;
                }));
        addRenderableWidget(FitButton.create(
                frame.left + frame.w - doneW - 6, buttonY, doneW, 16,
                Component.translatable("gui.done"),
                btn -> onClose()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partial) {
        // Custom content is painted before super so the widgets draw over it; the tooltip comes
        // last so it covers both.
        GuiDraw.Canvas canvas = GuiDraw.of(gfx);
        paint(canvas, mouseX, mouseY);
        super.extractRenderState(gfx, mouseX, mouseY, partial);
        if (!hover.isEmpty()) canvas.tip(hover, mouseX, mouseY);
    }

    private void paint(GuiDraw.Canvas gfx, int mouseX, int mouseY) {
        // Per-frame state is cleared first, so hit rectangles and tooltips from an older layout
        // never reach the input handlers.
        hover = List.of();
        hits.clear();
        tabs.clear();
        Frame frame = frame();
        if (hallButton != null) {
            hallButton.setMessage(Component.translatable(
                    "text.villager_reroller.button.hall_queue",
                    TradeHall.size()));
        }
        // The roster and the wanted checks are evaluated again each frame, so forgetting, clearing
        // or pruning shows up without a refresh call.
        List<VillagerRoster.Entry> all = roster();
        List<VillagerRoster.WantedCheck> checks =
                VillagerRoster.evaluateWanted(ProfessionPicks.load(PickFiles.configFile()), all, null);
        int needed = 0;
        int locked = 0;
        List<VillagerRoster.WantedCheck> neededChecks = new ArrayList<>();
        // Any state other than LOCKED_IN counts as still needed, so both over-cap and missing
        // trades land in neededChecks.
        for (VillagerRoster.WantedCheck check : checks) {
            if (check.state() == VillagerRoster.WantedState.LOCKED_IN) {
                locked++;
            } else {
                needed++;
                neededChecks.add(check);
            }
        }
        // Clear is disabled while this world's roster is empty.
        if (clearButton != null) clearButton.active = !all.isEmpty();

        GuiDraw.beveled(gfx, frame.left, frame.top, frame.w, frame.h);
        // Header pills must stop before this x; without the hall button the header runs to 8 px
        // from the frame's right edge.
        int hallLeft = hallButton == null ? frame.left + frame.w - 8 : widgetX(hallButton);
        String title = Component.translatable("text.villager_reroller.checklist.title").getString();
        // The key hint falls back to the letter V when the checklist key mapping is not available.
        String key = AutomatorKeys.CHECKLIST == null
                ? "V"
                : AutomatorKeys.CHECKLIST.getTranslatedKeyMessage().getString();
        String hint = Component.translatable("text.villager_reroller.checklist.key_hint", key).getString();
        // Title width is its full text width, capped at the space up to the hall button minus 16,
        // with a 20-px floor.
        int titleW = Math.min(gfx.font().width(title), Math.max(20, hallLeft - frame.left - 16));
        String titleTip = GuiDraw.fit(gfx, title, frame.left + 8, frame.top + 7, titleW, GuiDraw.TEXT);
        // Pills start 4 px after the title as actually drawn, ellipsis included.
        int pillX = frame.left + 8 + gfx.font().width(GuiDraw.ellipsis(gfx.font(), title, titleW)) + 4;
        // The key-hint pill is left out when it would reach the hall button, and x only advances
        // when it is drawn.
        if (pillX + gfx.font().width(hint) + 8 < hallLeft) {
            int used = GuiDraw.pill(gfx, pillX, frame.top + 5, hint,
                    0xFFDCDCDC, 0xFF707070, 0xFF404040);
            pillX += used + 3;
        }
        pillX = drawCountPills(gfx, pillX, frame.top + 5, hallLeft - 4, all.size(), locked, checks.size(), needed);
        // When fit returns text, it becomes the tooltip while the mouse is over the title line.
        if (titleTip != null && mouseX >= frame.left + 8 && mouseX <= frame.left + 8 + titleW
                && mouseY >= frame.top + 4 && mouseY <= frame.top + 16) {
            hover = List.of(Component.literal(titleTip));
        }
        layoutTabs(gfx, frame, frame.left + frame.w - 6, mouseX, mouseY);

        // The body runs from below the search row down to above the button row.
        int bodyTop = frame.top + 36;
        int bodyBottom = frame.top + frame.h - 26;
        // All-locked needs at least one wanted check; with no wanted trades at all, neither the
        // panel nor the banner appears.
        boolean allLocked = needed == 0 && !checks.isEmpty();
        int needSection;
        // The needed panel takes the body height minus one roster row and 4 px, held within
        // 28..52; a 220-high frame gives 158 - 30 = 128, so 52. The all-locked banner is a single
        // 16-px line.
        if (needed > 0) needSection = Math.min(52, Math.max(28, bodyBottom - bodyTop - ROW - 4));
        else if (allLocked) needSection = 16;
        else needSection = 0;
        // These bounds are stored in fields because click and scrollBy test against them.
        needX = frame.left + 8;
        needY = bodyTop;
        needW = frame.w - 16;
        needH = needSection;
        if (needed > 0) {
            paintNeeded(gfx, neededChecks, locked, checks.size(), mouseX, mouseY);
        } else if (allLocked) {
            gfx.fill(needX, needY, needX + needW, needY + needH, 0xFFD7ECD9);
            gfx.fill(needX, needY, needX + 3, needY + needH, 0xFF2E7D32);
            String done = Component.translatable(
                    "text.villager_reroller.checklist.all_locked", checks.size()).getString();
            String tip = GuiDraw.fit(gfx, done, needX + 6, needY + 4, needW - 12, 0xFF1B5E20);
            if (tip != null && inside(mouseX, mouseY, needX, needY, needW, needH)) {
                hover = List.of(Component.literal(tip));
            }
        }

        // The 2-px gap between panel and well exists only when a panel is shown.
        int gap = needSection == 0 ? 0 : 2;
        wellX = frame.left + 8;
        wellY = bodyTop + needSection + gap;
        wellW = frame.w - 16;
        // The well fills the rest of the body, at least 20 px; a 220-high frame with a 52 panel
        // puts wellY at top + 90 and makes wellH 104.
        wellH = Math.max(20, bodyBottom - wellY);
        paintRoster(gfx, all, checks, mouseX, mouseY);

        // The footer shows either the empty-roster tip or a range of filtered rows; with scroll 4,
        // three visible rows and 10 matches it reads 5, 7 and 10.
        String footer = all.isEmpty()
                ? Component.translatable("text.villager_reroller.checklist.tip").getString()
                : Component.translatable("text.villager_reroller.checklist.showing",
                        scroll + 1, Math.min(scroll + Math.max(visibleRows, 1), filtered(all, checks).size()),
                        filtered(all, checks).size()).getString();
        // The footer leaves 160 px on the right for Clear and Done; on frames narrower than 180 it
        // takes half the width instead.
        int footerW = frame.w - 160;
        if (footerW < 20) footerW = frame.w / 2;
        String footerTip = GuiDraw.fit(gfx, footer, frame.left + 8, frame.top + frame.h - 16,
                footerW, 0xFF484848);
        // The footer tooltip triggers anywhere in the bottom 20 px of the frame left of the
        // footer's end.
        if (footerTip != null && mouseY >= frame.top + frame.h - 20 && mouseX < frame.left + 8 + footerW) {
            hover = List.of(Component.literal(footerTip));
        }
    }

    /** Count pills in the header: villagers, wanted coverage, still needed. */
    private int drawCountPills(GuiDraw.Canvas gfx, int x, int y, int limit,
                               int villagers, int locked, int wanted, int needed) {
        // The first pill carries the villager count, grey when there are none and green-grey
        // otherwise.
        String locks = Component.translatable(
                "text.villager_reroller.checklist.locked_count", villagers).getString();
        int lockFill = villagers == 0 ? 0xFFE0E0E0 : 0xFFD8E2DC;
        int lockBorder = villagers == 0 ? 0xFF808080 : 0xFF52796F;
        int lockText = villagers == 0 ? 0xFF404040 : 0xFF1B4332;
        // Each pill is drawn only if it ends more than 8 px before limit; a skipped pill does not
        // advance x, so a shorter later pill can still fit.
        if (x + gfx.font().width(locks) + 8 < limit) {
            x += GuiDraw.pill(gfx, x, y, locks, lockFill, lockBorder, lockText) + 3;
        }
        // The coverage pill shows locked-in out of wanted, and is skipped when there are no wanted
        // trades or no villagers.
        if (wanted > 0 && villagers > 0) {
            String cover = Component.translatable(
                    "text.villager_reroller.checklist.wanted_count", locked, wanted).getString();
            if (x + gfx.font().width(cover) + 8 < limit) {
                x += GuiDraw.pill(gfx, x, y, cover,
                        0xFFD7ECD9, 0xFF2E7D32, 0xFF1B5E20) + 3;
            }
        }
        if (needed > 0) {
            String need = Component.translatable(
                    "text.villager_reroller.checklist.needed_count", needed).getString();
            if (x + gfx.font().width(need) + 8 < limit) {
                x += GuiDraw.pill(gfx, x, y, need,
                        0xFFFFF0C2, 0xFFD48806, 0xFF9C4A00) + 3;
            }
        }
        // Returns the x after the last pill drawn plus its 3-px gap.
        return x;
    }

    /** Filter tabs (All / Needed / Librarian / Other), shrunk to fit the space left. */
    private void layoutTabs(GuiDraw.Canvas gfx, Frame frame, int rightEdge,
                            int mouseX, int mouseY) {
        // Sit inside the header, just right of the search box.
        int left = (search == null ? frame.left + 8 : widgetX(search) + widgetW(search)) + 3;
        // Tabs share the search box's row.
        int y = frame.top + 20;
        Filter[] values = Filter.values();
        int all = roster().size();
        // The Needed count is the number of villagers holding the best but over-cap offer for some
        // wanted trade, as computed by neededVillagers.
        int needed = neededVillagers(roster());
        int lib = professionCount(roster(), true);
        int other = professionCount(roster(), false);
        String[] labels = {
                Component.translatable("text.villager_reroller.checklist.filter.all", all).getString(),
                Component.translatable("text.villager_reroller.checklist.filter.needed", needed).getString(),
                Component.translatable("text.villager_reroller.checklist.filter.librarian", lib).getString(),
                Component.translatable("text.villager_reroller.checklist.filter.other", other).getString(),
        };
        int usable = Math.max(0, rightEdge - left);
        // Minimum widths in Filter declaration order, matching the labels array; Filter, labels
        // and this array are paired by index.
        int[] minimum = {44, 62, 74, 53};
        int[] widths = new int[values.length];
        int required = 0;
        int gap = 2;
        for (int index = 0; index < values.length; index++) {
            int text = gfx.font().width(labels[index]) + 8;
            // A Filter past the end of the minimum array uses its text width as its floor.
            int floor = index < minimum.length ? minimum[index] : text;
            int width = Math.max(floor, text);
            widths[index] = width;
            required += width;
        }
        int gaps = gap * Math.max(0, values.length - 1);
        // When the tabs plus gaps exceed the space, each width is scaled by available/required
        // with a 16-px floor. For example, 200 px usable and widths 44, 62, 74 and 53 (233, plus 6
        // of gaps) give available 194, and the tabs become 36, 51, 61 and 44, totalling 192.
        if (required + gaps > usable && required > 0) {
            // Available never drops below 16 per tab, so on very narrow frames the tabs can still
            // overrun, and the drawing loop cuts them off.
            int available = Math.max(values.length * 16, usable - gaps);
            int assigned = 0;
            for (int index = 0; index < widths.length; index++) {
                widths[index] = Math.max(16, widths[index] * available / required);
                assigned += widths[index];
            }
            // The 16-px floors can push the sum past available; the overflow is taken off the last
            // tab, but not below 16.
            if (assigned > available) {
                widths[widths.length - 1] = Math.max(16, widths[widths.length - 1] - (assigned - available));
            }
        }
        int x = left;
        // Tabs are drawn while at least 16 px remain before rightEdge; the last one drawn is
        // clipped to rightEdge, and later ones are skipped and get no hit rectangle.
        for (int index = 0; index < values.length && x + 16 <= rightEdge; index++) {
            int w = Math.min(widths[index], rightEdge - x);
            boolean active = filter == values[index];
            gfx.fill(x, y, x + w, y + 14, active ? 0xFF2E7D32 : 0xFF000000);
            gfx.fill(x + 1, y + 1, x + w - 1, y + 13, active ? 0xFFD7ECD9 : GuiDraw.PANEL);
            String shown = GuiDraw.ellipsis(gfx.font(), labels[index], w - 4);
            gfx.text(shown, x + 2, y + 3, active ? 0xFF1B5E20 : GuiDraw.BODY);
            // Each drawn tab records its rectangle so click can switch the filter.
            tabs.add(new TabHit(values[index], x, y, w, 14, labels[index], shown));
            // The full label becomes the tooltip only when it was shortened and the mouse is over
            // the tab.
            if (shown.equals(labels[index]) || !inside(mouseX, mouseY, x, y, w, 14)) {
                x += w + gap;
                continue;
            }
            hover = List.of(Component.literal(labels[index]));
            x += w + gap;
        }
    }

    /**
     * "Still needed" panel — wanted trades not locked in yet, either missing
     * or only found above the wanted cap. Drawn above the roster.
     */
    private void paintNeeded(GuiDraw.Canvas gfx, List<VillagerRoster.WantedCheck> still,
                             int locked, int wantedTotal, int mouseX, int mouseY) {
        // Panel frame: dark top and left lines, light bottom and right lines, and an amber stripe
        // down the left edge.
        gfx.fill(needX, needY, needX + needW, needY + needH, 0xFFF5E6C4);
        gfx.fill(needX, needY, needX + needW, needY + 1, 0xFF8A5600);
        gfx.fill(needX, needY, needX + 1, needY + needH, 0xFF8A5600);
        gfx.fill(needX, needY + needH - 1, needX + needW, needY + needH, 0xFFFFF8E7);
        gfx.fill(needX + needW - 1, needY, needX + needW, needY + needH, 0xFFFFF8E7);
        gfx.fill(needX + 1, needY + 1, needX + 4, needY + needH - 1, 0xFFD48806);
        String head = Component.translatable(
                "text.villager_reroller.checklist.still_needed_header", still.size()).getString();
        // The coverage text on the right names the wanted total when nothing is locked, otherwise
        // the locked count. It is drawn at full width, and the header gets the rest, at least 10
        // px.
        String coverage = locked == 0
                ? Component.translatable("text.villager_reroller.checklist.none_locked",
                        wantedTotal).getString()
                : Component.translatable("text.villager_reroller.checklist.locked_in_count",
                        locked).getString();
        int coverageW = gfx.font().width(coverage);
        int headRoom = Math.max(10, needW - coverageW - 16);
        GuiDraw.fit(gfx, head, needX + 7, needY + 3, headRoom, 0xFF8A3E00);
        gfx.text(coverage, needX + needW - coverageW - 6, needY + 3,
                locked == 0 ? 0xFF8A3E00 : 0xFF1B5E20);
        gfx.fill(needX + 6, needY + 12, needX + needW - 4, needY + 13, 0xFFD4A856);

        int rowH = 11;
        // Rows are 11 px high and start 16 px below the panel top, so a 52-high panel fits 3 rows
        // and the 28-px minimum fits 1.
        int visible = Math.max(1, (needH - 16) / rowH);
        int maxScroll = Math.max(0, still.size() - visible);
        // This clamp also bounds values left by scrollBy, which stops only at zero.
        neededScroll = Math.max(0, Math.min(neededScroll, maxScroll));
        // The scissor keeps a partial last row from drawing past the panel's border.
        gfx.scissor(needX + 4, needY + 14, needX + needW - 2, needY + needH - 1);
        for (int index = 0; index < visible && neededScroll + index < still.size(); index++) {
            VillagerRoster.WantedCheck check = still.get(neededScroll + index);
            int y = needY + 14 + index * rowH;
            int zebra = index % 2 == 0 ? 0xFFFFE3A3 : 0xFFFFEAC0;
            gfx.fill(needX + 5, y, needX + needW - 3, y + rowH - 1, zebra);
            // OVER_CAP means the best offer costs more than the cap; any other state here is shown
            // as missing, and the marker and status colours differ between the two.
            boolean blocked = check.state() == VillagerRoster.WantedState.OVER_CAP;
            gfx.text("!", needX + 7, y + 1, blocked ? 0xFF8A5600 : 0xFF9C2B00);
            String name = check.displayName();
            String profession = "· " + professionName(check.profession());
            // A targetMax of Integer.MAX_VALUE means no price cap and shows the "any" text.
            String cap = check.targetMax() == Integer.MAX_VALUE
                    ? Component.translatable("text.villager_reroller.any").getString()
                    : Component.translatable(
                            "text.villager_reroller.checklist.want_cap", check.targetMax()).getString();
            String status = blocked
                    ? Component.translatable(
                            "text.villager_reroller.checklist.over_cap_status",
                            check.bestCost(), check.bestVillagerIndex()).getString()
                    : Component.translatable(
                            "text.villager_reroller.checklist.missing_status").getString();
            // The name is held to a fifth of the panel width and the profession to a sixth, at
            // least 16 and 8 px.
            int nameLimit = Math.max(16, needW / 5);
            String shownName = GuiDraw.ellipsis(gfx.font(), name, nameLimit);
            gfx.text(shownName, needX + 13, y + 1, 0xFF201000);
            int statusX = needX + 13 + gfx.font().width(shownName) + 4;
            String shownProfession = GuiDraw.ellipsis(gfx.font(), profession,
                    Math.max(8, needW / 6));
            // The profession is dropped when it would not end 8 px before the right edge.
            if (statusX + gfx.font().width(shownProfession) < needX + needW - 8) {
                gfx.text(shownProfession, statusX, y + 1, 0xFF6B5328);
                statusX += gfx.font().width(shownProfession) + 4;
            }
            // The cap pill is drawn only if it ends before the panel's middle plus 40, leaving the
            // rest for the status.
            if (statusX + gfx.font().width(cap) + 8 < needX + needW / 2 + 40) {
                int used = GuiDraw.pill(gfx, statusX, y, cap,
                        0xFFFFF8E7, 0xFFC77700, 0xFF7A4200);
                statusX += used + 4;
            }
            // The status gets whatever remains up to 6 px from the right edge, at least 8 px.
            int statusLimit = Math.max(8, needX + needW - 6 - statusX);
            String shownStatus = GuiDraw.ellipsis(gfx.font(), status, statusLimit);
            gfx.text(shownStatus, statusX, y + 1, blocked ? 0xFF8A5600 : 0xFF9C2B00);
            boolean rowHover = inside(mouseX, mouseY, needX + 5, y, needW - 8, rowH);
            // When any piece of the row was shortened, hovering shows name, profession, cap and
            // status in full.
            if (rowHover && (shownName.equals(name) == false || shownStatus.equals(status) == false
                    || shownProfession.equals(profession) == false)) {
                hover = List.of(Component.literal(name + " " + profession),
                        Component.literal(cap + "  " + status));
            }
        }
        gfx.unscissor();
    }

    private void paintRoster(GuiDraw.Canvas gfx, List<VillagerRoster.Entry> all,
                             List<VillagerRoster.WantedCheck> checks, int mouseX, int mouseY) {
        GuiDraw.recessed(gfx, wellX, wellY, wellW, wellH, 0xFF8E8E8E);
        List<Indexed> filtered = filtered(all, checks);
        // For example, wellH 104 gives 100 / 26 = 3 rows, and 10 matches then give maxScroll 7.
        visibleRows = Math.max(1, (wellH - 4) / ROW);
        maxScroll = Math.max(0, filtered.size() - visibleRows);
        // This clamp covers filter changes, searches, removals and scrollTo values.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // An empty roster shows the getting-started card; a non-empty roster filtered down to
        // nothing shows the no-match line instead.
        if (filtered.isEmpty()) {
            if (all.isEmpty()) {
                paintEmpty(gfx, mouseX, mouseY);
            } else {
                String noMatch = Component.translatable(
                        "text.villager_reroller.checklist.no_match").getString();
                String tip = GuiDraw.fit(gfx, noMatch, wellX + 8, wellY + wellH / 2,
                        wellW - 16, GuiDraw.MUTED);
                if (tip != null && inside(mouseX, mouseY, wellX, wellY, wellW, wellH)) {
                    hover = List.of(Component.literal(tip));
                }
            }
        } else {
            // The clip stops 8 px short of the right edge, leaving that column to the scrollbar.
            gfx.scissor(wellX + 1, wellY + 1, wellX + wellW - 8, wellY + wellH - 1);
            for (int index = 0; index < visibleRows && scroll + index < filtered.size(); index++) {
                Indexed item = filtered.get(scroll + index);
                // index counts from the first visible row, so the zebra striping follows screen
                // position.
                int y = wellY + 2 + index * ROW;
                paintVillager(gfx, item, index, y, checks, mouseX, mouseY);
            }
            gfx.unscissor();
        }
        // The knob travels wellH - 29 px; with wellH 104 and scroll at maxScroll it sits 75 px
        // below wellY + 1.
        int track = Math.max(1, wellH - 29);
        int knobY = wellY + 1 + (maxScroll == 0 ? 0 : (int) ((float) scroll / maxScroll * track));
        // The scroller is drawn disabled when there is nothing to scroll.
        gfx.scroller(wellX + wellW - 7, knobY, maxScroll == 0);
    }

    /** One villager: icon, name, tiny trade list, coords, forget. */
    private void paintVillager(GuiDraw.Canvas gfx, Indexed item, int zebra, int y,
                               List<VillagerRoster.WantedCheck> checks, int mouseX, int mouseY) {
        // Edge and fill depend only on wanted checks whose best offer is this villager's; holding
        // a wanted trade that another villager offers better leaves the row grey.
        VillagerRoster.Entry entry = item.entry;
        boolean anyLocked = false;
        boolean anyMissing = false;
        for (VillagerRoster.LockedOffer offer : entry.trades()) {
            VillagerRoster.WantedCheck check = find(checks, entry.profession(), offer.tradeId());
            if (check == null) continue;
            if (check.state() == VillagerRoster.WantedState.OVER_CAP
                    && check.bestVillagerIndex() == item.index) {
                anyMissing = true;
            } else if (check.state() == VillagerRoster.WantedState.LOCKED_IN
                    && check.bestVillagerIndex() == item.index) {
                anyLocked = true;
            }
        }
        // A green edge wins over amber when a villager has both; the tan fill appears only when it
        // is over cap with no lock.
        int edge = anyLocked ? 0xFF2E7D32 : anyMissing ? 0xFFC77700 : 0xFF707070;
        int fill = anyMissing && !anyLocked
                ? 0xFFE2D6BE
                : zebra % 2 == 0 ? 0xFFD4D4D4 : 0xFFCACACA;
        // The row leaves 14 px on the right for the scrollbar and the well border.
        int width = wellW - 14;
        gfx.fill(wellX + 1, y, wellX + 1 + width, y + ROW - 1, fill);
        gfx.fill(wellX + 1, y, wellX + 4, y + ROW - 1, edge);
        gfx.fill(wellX + 1, y + ROW - 1, wellX + 1 + width, y + ROW, 0xFF707070);

        ItemStack icon = icon(entry);
        gfx.item(icon, wellX + 6, y + 4);

        // A non-empty custom name gives #3 followed by the quoted name; otherwise the profession
        // name comes first and is followed by the number.
        String name = entry.customName() != null && entry.customName().isEmpty() == false
                ? "#" + item.index + " \"" + entry.customName() + "\""
                : professionName(entry.profession()) + " #" + item.index;
        String detail = " · " + professionName(entry.profession()) + " · "
                + VillagerRoster.tierName(entry.level());
        String place = placeLabel(entry);
        int textX = wellX + 24;
        // The forget box sits 16 px in from the row's right end.
        int forgetX = wellX + width - 16;
        // Cap the name so the tier + detail always get room on the right;
        // both truncate at whatever we leave them instead of colliding.
        int nameLimit = Math.max(12, forgetX - textX - gfx.font().width(detail) - 8);
        String shownName = GuiDraw.ellipsis(gfx.font(), name, nameLimit);
        gfx.text(shownName, textX, y + 3, 0xFF181818);
        int afterName = textX + gfx.font().width(shownName);
        // The detail gets the space up to 8 px before the forget box, at least 8 px.
        String shownDetail = GuiDraw.ellipsis(gfx.font(), detail, Math.max(8, forgetX - afterName - 8));
        gfx.text(shownDetail, afterName, y + 3, 0xFF484848);
        afterName += gfx.font().width(shownDetail) + 4;
        // The place pill is drawn only when more than 20 px remain before the forget box.
        if (afterName + 20 < forgetX) {
            String shownPlace = GuiDraw.ellipsis(gfx.font(), place, forgetX - afterName - 2);
            GuiDraw.pill(gfx, afterName, y + 2, shownPlace,
                    0xFFE4E4E4, 0xFF808080, GuiDraw.BODY);
        }

        gfx.fill(forgetX, y + 2, forgetX + 13, y + 14, 0xFF000000);
        gfx.fill(forgetX + 1, y + 3, forgetX + 12, y + 13, GuiDraw.PANEL);
        gfx.text("×", forgetX + 3, y + 3, GuiDraw.TEXT);
        // Each forget box records the villager's uuid, which click removes from the saved roster.
        hits.add(new Hit(forgetX, y + 2, 13, 12, entry.uuid()));
        List<Component> tip = new ArrayList<>();

        // Trade row 2: each trade colored by its wanted state.
        List<Component> lines = new ArrayList<>();
        int lineX = textX;
        int lineLimit = forgetX - 2;
        boolean truncated = false;
        // Every trade is added to the tooltip lines, but drawing stops after the first piece that
        // overflows, which is ellipsized to the width left.
        for (VillagerRoster.LockedOffer offer : entry.trades()) {
            VillagerRoster.WantedCheck check = find(checks, entry.profession(), offer.tradeId());
            String text = tradePiece(offer, check, item.index);
            int color = tradeColor(offer, check, item.index);
            lines.add(Component.literal(text));
            if (truncated) continue;
            String shown = text;
            int advance = gfx.font().width(shown);
            if (lineX + advance > lineLimit) {
                shown = GuiDraw.ellipsis(gfx.font(), text, lineLimit - lineX);
                truncated = true;
            }
            // An ellipsis that leaves nothing, or a start already at the limit, draws nothing.
            if (shown.isEmpty() || lineX >= lineLimit) continue;
            gfx.text(shown, lineX, y + 14, color);
            // The advance includes the separator's width, so the " ·" drawn next ends up right
            // after this piece.
            lineX += gfx.font().width(shown) + gfx.font().width(" · ");
            if (truncated || lineX >= lineLimit) continue;
            gfx.text(" ·", lineX - gfx.font().width(" · "), y + 14, GuiDraw.MUTED);
        }
        // Tooltip on any clipped piece so nothing requires widening the window.
        boolean clipped = truncated || shownName.equals(name) == false
                || shownDetail.equals(detail) == false;
        boolean rowHover = inside(mouseX, mouseY, wellX + 1, y, width, ROW);
        if (rowHover && clipped) {
            tip.add(Component.literal(name + detail + " " + place));
            tip.addAll(lines);
            hover = tip;
        }
    }

    private void paintEmpty(GuiDraw.Canvas gfx, int mouseX, int mouseY) {
        int cardX = wellX + 8;
        int cardY = wellY + 8;
        // The card is inset 8 px and leaves the scrollbar column clear, with a 20-px minimum in
        // each direction.
        int cardW = Math.max(20, wellW - 22);
        int cardH = Math.max(20, wellH - 16);
        GuiDraw.beveled(gfx, cardX, cardY, cardW, cardH);
        int center = cardX + cardW / 2;
        // The three decorative icons appear only on cards taller than 36 px.
        if (cardH > 36) {
            gfx.item(new ItemStack(Items.EMERALD), center - 26, cardY + 6);
            gfx.item(new ItemStack(Items.ENCHANTED_BOOK), center - 8, cardY + 6);
            gfx.item(new ItemStack(Items.BOOKSHELF), center + 10, cardY + 6);
        }
        String[] lines = {
                Component.translatable("text.villager_reroller.checklist.empty.title").getString(),
                Component.translatable("text.villager_reroller.checklist.empty.step1").getString(),
                Component.translatable("text.villager_reroller.checklist.empty.step2").getString(),
                Component.translatable("text.villager_reroller.checklist.empty.step3").getString(),
        };
        int colors[] = {GuiDraw.TEXT, 0xFF484848, 0xFF484848, 0xFF1B5E20};
        // Text starts 28 px down on cards taller than 70, otherwise 8 px down.
        int y = cardY + (cardH > 70 ? 28 : 8);
        // Lines stop once the next one would start within 12 px of the card's bottom, so a short
        // card shows only its first lines.
        for (int index = 0; index < lines.length && y < cardY + cardH - 12; index++) {
            int limit = cardW - 12;
            String shown = GuiDraw.ellipsis(gfx.font(), lines[index], limit);
            int x = cardX + (cardW - gfx.font().width(shown)) / 2;
            gfx.text(shown, x, y, colors[index]);
            if (shown.equals(lines[index]) == false
                    && inside(mouseX, mouseY, cardX, y - 1, cardW, 11)) {
                hover = List.of(Component.literal(lines[index]));
            }
            // The title gets 14 px of spacing, the steps 12.
            y += index == 0 ? 14 : 12;
        }
    }

    private String tradePiece(VillagerRoster.LockedOffer offer, VillagerRoster.WantedCheck check,
                              int villagerIndex) {
        // A null or empty display name falls back to the raw trade id.
        String name = offer.displayName() == null || offer.displayName().isEmpty()
                ? offer.tradeId()
                : offer.displayName();
        // The ! and ★ marks appear only when this villager holds the check's best offer and the
        // offer pays emeralds; an over-cap cost of 20 against a cap of 12 reads as the name
        // followed by "(20 em · want ≤12)".
        if (check != null && check.bestVillagerIndex() == villagerIndex
                && offer.paysEmeralds()) {
            if (check.state() == VillagerRoster.WantedState.OVER_CAP) {
                return "! " + name + " (" + offer.effectiveCost() + " em · want ≤" + check.targetMax() + ")";
            }
            if (check.state() == VillagerRoster.WantedState.LOCKED_IN) {
                // A locked-in trade with no cap shows only its cost.
                String cap = check.targetMax() == Integer.MAX_VALUE ? ""
                        : " ≤" + check.targetMax();
                return "★ " + name + " (" + offer.effectiveCost() + " em" + cap + ")";
            }
        }
        if (offer.paysEmeralds() == false) {
            // With itemCount 20 and cost 1, this reads as 20, the name, an arrow and 1 em.
            return offer.itemCount() + " " + name + " → " + offer.effectiveCost() + " em";
        }
        return name + " (" + offer.effectiveCost() + " em)";
    }

    private int tradeColor(VillagerRoster.LockedOffer offer, VillagerRoster.WantedCheck check,
                           int villagerIndex) {
        // Unlike tradePiece, the colour does not require the offer to pay emeralds.
        if (check != null && check.bestVillagerIndex() == villagerIndex) {
            if (check.state() == VillagerRoster.WantedState.OVER_CAP) return 0xFF7A4200;
            if (check.state() == VillagerRoster.WantedState.LOCKED_IN) return 0xFF1B5E20;
        }
        return GuiDraw.BODY;
    }

    /** Where this villager is: coords + distance if in this dimension, else its dimension and coords. */
    private String placeLabel(VillagerRoster.Entry entry) {
        // inDimension is true only with a non-null client and level, so past the first branch
        // minecraft and its level are non-null.
        boolean inDimension = minecraft != null
                && minecraft.level != null
                && VillagerRosterClient.dimensionId(minecraft.level).equals(entry.dimension());
        if (inDimension == false) {
            // Different dimension — show which one, without its namespace.
            String dim = entry.dimension() == null ? "" : entry.dimension();
            int colon = dim.indexOf(':');
            if (colon >= 0) dim = dim.substring(colon + 1);
            return "(" + dim + " " + entry.x() + ", " + entry.y() + ", " + entry.z() + ")";
        }
        // Without a player there is nothing to measure from, so only the coordinates are shown.
        if (minecraft.player == null) {
            return "(" + entry.x() + ", " + entry.y() + ", " + entry.z() + ")";
        }
        // x and z are measured to the block centre, y to the block's floor; an entry at 10, 64, 20
        // and a player at 13.5, 64, 24.5 give dx -3 and dz -4, so 5m.
        double dx = entry.x() + 0.5 - minecraft.player.getX();
        double dy = entry.y() - minecraft.player.getY();
        double dz = entry.z() + 0.5 - minecraft.player.getZ();
        int distance = (int) Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        return "(" + entry.x() + ", " + entry.y() + ", " + entry.z() + " · " + distance + "m)";
    }

    private ItemStack icon(VillagerRoster.Entry entry) {
        // Any trade id starting with enchant: makes the icon an enchanted book, ahead of every
        // item trade.
        for (VillagerRoster.LockedOffer offer : entry.trades()) {
            if (offer.tradeId() != null && offer.tradeId().startsWith("enchant:")) {
                return new ItemStack(Items.ENCHANTED_BOOK);
            }
        }
        // Otherwise the first trade whose item id resolves in the registry supplies the icon, with
        // emerald as the last resort.
        for (VillagerRoster.LockedOffer offer : entry.trades()) {
            ItemStack stack = item(offer.itemId());
            if (stack.isEmpty() == false) return stack;
        }
        return new ItemStack(Items.EMERALD);
    }

    private ItemStack item(String id) {
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        Identifier key;
        // A malformed id makes Identifier.parse throw, and it is treated as having no icon.
        try {
            key = Identifier.parse(id);
        } catch (RuntimeException exception) {
            return ItemStack.EMPTY;
        }
        // An id missing from the registry maps to air, which is returned as the empty stack.
        Item item = BuiltInRegistries.ITEM.get(key).map(holder -> holder.value()).orElse(Items.AIR);
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    private List<VillagerRoster.Entry> roster() {
        // Without a client the roster reads as empty, so every count and tab shows zero.
        if (minecraft == null) return List.of();
        return VillagerRosterClient.roster().entries(
                VillagerRosterClient.currentWorldKey(minecraft));
    }

    private List<Indexed> filtered(List<VillagerRoster.Entry> all,
                                   List<VillagerRoster.WantedCheck> checks) {
        List<Indexed> out = new ArrayList<>();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        // number is the entry's 1-based position in the full roster and is increased on every
        // branch, skips included. This keeps #n labels and the bestVillagerIndex comparisons the
        // same under any filter or search; if the third entry is the first librarian, the
        // Librarian tab lists it as #3.
        int number = 1;
        for (VillagerRoster.Entry entry : all) {
            if (filter == Filter.LIBRARIAN && isLibrarian(entry.profession()) == false) {
                number++;
                continue;
            }
            if (filter == Filter.OTHER && isLibrarian(entry.profession())) {
                number++;
                continue;
            }
            // NEEDED keeps only villagers holding the best offer for a wanted trade whose state is
            // OVER_CAP.
            if (filter == Filter.NEEDED && isOverCap(entry, checks, number) == false) {
                number++;
                continue;
            }
            // The search applies on top of the tab filter.
            if (needle.isEmpty() == false && matches(entry, needle) == false) {
                number++;
                continue;
            }
            out.add(new Indexed(number, entry));
            number++;
        }
        return out;
    }

    private boolean matches(VillagerRoster.Entry entry, String needle) {
        // Custom name, profession name, trade names and trade ids are matched case-insensitively
        // against the already lowercased needle.
        if (entry.customName() != null
                && entry.customName().toLowerCase(Locale.ROOT).contains(needle)) return true;
        if (professionName(entry.profession()).toLowerCase(Locale.ROOT).contains(needle)) return true;
        // Coordinates are matched as x,y,z with no spaces, so an entry at 10, 64, -3 matches 64,-3
        // but not 64, -3.
        if ((entry.x() + "," + entry.y() + "," + entry.z()).contains(needle)) return true;
        for (VillagerRoster.LockedOffer offer : entry.trades()) {
            if (offer.displayName() != null
                    && offer.displayName().toLowerCase(Locale.ROOT).contains(needle)) return true;
            if (offer.tradeId() != null
                    && offer.tradeId().toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }

    private int neededVillagers(List<VillagerRoster.Entry> all) {
        // This is a separate evaluation from the one in paint, with the same inputs.
        List<VillagerRoster.WantedCheck> checks =
                VillagerRoster.evaluateWanted(ProfessionPicks.load(PickFiles.configFile()), all, null);
        int count = 0;
        // Uses the same 1-based numbering as filtered, so its count matches the Needed tab's rows.
        int index = 1;
        for (VillagerRoster.Entry entry : all) {
            if (isOverCap(entry, checks, index)) count++;
            index++;
        }
        return count;
    }

    private int professionCount(List<VillagerRoster.Entry> all, boolean librarian) {
        int count = 0;
        for (VillagerRoster.Entry entry : all) {
            if (isLibrarian(entry.profession()) == librarian) count++;
        }
        return count;
    }

    private static boolean isLibrarian(String profession) {
        // A suffix match, so a librarian profession in any namespace counts.
        return profession != null && profession.endsWith("librarian");
    }

    private static boolean isOverCap(VillagerRoster.Entry entry,
                                     List<VillagerRoster.WantedCheck> checks,
                                     int villagerIndex) {
        // True when some trade of this villager has an OVER_CAP check whose best offer is at this
        // villager's index.
        for (VillagerRoster.LockedOffer offer : entry.trades()) {
            VillagerRoster.WantedCheck check =
                    find(checks, entry.profession(), offer.tradeId());
            if (check != null && check.state() == VillagerRoster.WantedState.OVER_CAP
                    && check.bestVillagerIndex() == villagerIndex) return true;
        }
        return false;
    }

    private static VillagerRoster.WantedCheck find(
            List<VillagerRoster.WantedCheck> checks, String profession, String tradeId) {
        // A linear search returning the first check with the same profession and trade id, or null
        // when the trade is not wanted.
        for (VillagerRoster.WantedCheck check : checks) {
            if (check.profession().equals(profession) && check.tradeId().equals(tradeId)) {
                return check;
            }
        }
        return null;
    }

    private static String professionName(String profession) {
        if (profession == null || profession.isEmpty()) return "";
        String path = profession;
        int colon = profession.indexOf(':');
        // The namespace is dropped unless the colon is the last character; minecraft:librarian
        // becomes librarian and is prettified as if it were an item id.
        if (colon >= 0 && colon + 1 < profession.length()) path = profession.substring(colon + 1);
        return VillagerRoster.prettyTrade("item:minecraft:" + path);
    }

    private Frame frame() {
        // The panel keeps a 4-px margin and stays within 80..380 by 80..220, centred with at least
        // 2 px to spare; a 1000 by 600 screen gives 380 by 220 at 310, 190.
        int w = Math.min(380, Math.max(80, width - 4));
        int h = Math.min(220, Math.max(80, height - 4));
        int left = Math.max(2, (width - w) / 2);
        int top = Math.max(2, (height - h) / 2);
        return new Frame(left, top, w, h);
    }

    private boolean click(double mx, double my) {
        // Order sets priority: forget boxes, then tabs, then the scrollbar, then the needed panel.
        for (Hit hit : hits) {
            if (inside(mx, my, hit.x, hit.y, hit.w, hit.h)) {
                // Removing from the checklist also removes from the saved
                // roster + persists, so it stays gone across sessions.
                if (minecraft != null) {
                    // The entry is removed from the world's roster and the whole roster is saved
                    // to its config file.
                    VillagerRosterClient.roster().remove(
                            VillagerRosterClient.currentWorldKey(minecraft), hit.uuid);
                    VillagerRosterClient.roster().save(VillagerRosterFiles.configFile());
                }
                // scroll is left as is; the next paintRoster clamps it to the shorter list.
                return true;
            }
        }
        for (TabHit tab : tabs) {
            if (inside(mx, my, tab.x, tab.y, tab.w, tab.h)) {
                filter = tab.filter;
                // Switching tabs returns the list to its top.
                scroll = 0;
                return true;
            }
        }
        // The 8-px strip at the well's right edge acts as the scrollbar; a press there jumps the
        // list and starts a drag, but only when there is something to scroll.
        if (inside(mx, my, wellX + wellW - 8, wellY, 8, wellH) && maxScroll > 0) {
            dragging = true;
            int track = Math.max(1, wellH - 29);
            // With wellY 90, track 75, maxScroll 7 and a press at y 127.5, (37.5 / 75) × 7 = 3.5,
            // truncated to row 3.
            scroll = Math.max(0, Math.min(maxScroll, (int) ((my - wellY) / track * maxScroll)));
            return true;
        }
        // Only the list form of the panel consumes clicks; the 16-px all-locked banner lets them
        // through.
        if (needH > 16 && inside(mx, my, needX, needY, needW, needH)) {
            // Clicks on the needed panel are consumed here.
            draggingNeeded = true;
            return true;
        }
        return false;
    }

    private boolean scrollBy(double mx, double my, double direction) {
        // signum makes each event move exactly one row whatever its magnitude; a positive delta
        // moves toward the top.
        int step = (int) Math.signum(direction);
        if (step == 0) return false;
        // The well is tested first; the two areas do not overlap, since the well starts below the
        // panel.
        if (inside(mx, my, wellX, wellY, wellW, wellH)) {
            scroll = Math.max(0, Math.min(maxScroll, scroll - step));
            return true;
        }
        if (inside(mx, my, needX, needY, needW, needH)) {
            neededScroll = Math.max(0, neededScroll - step);
            return true;
        }
        return false;
    }

    private boolean drag(double my) {
        if (dragging == false) return false;
        int track = Math.max(1, wellH - 29);
        scroll = Math.max(0, Math.min(maxScroll, (int) ((my - wellY) / track * maxScroll)));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button reaches the custom hit-testing.
        if (event.button() == 0 && click(event.x(), event.y())) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (drag(event.y())) return true;
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends both drag states.
        dragging = false;
        draggingNeeded = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The checklist key toggles the screen unless an EditBox has focus, so the key's character
        // can still be typed into the search.
        if (AutomatorKeys.CHECKLIST != null
                && AutomatorKeys.CHECKLIST.matches(event)
                && getFocused() instanceof EditBox == false) {
            VillagerReroller.toggleChecklist(minecraft);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (scrollBy(mx, my, dy)) return true;
        return super.mouseScrolled(mx, my, dx, dy);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: the left and top edges are inside, the right and bottom edges outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static int widgetX(AbstractWidget widget) {
        return widget.getX();
    }

    private static int widgetW(AbstractWidget widget) {
        return widget.getWidth();
    }

    /**
     * Declaration order is the tab order and indexes the labels and minimum widths in layoutTabs.
     */
    private enum Filter {
        ALL,
        NEEDED,
        LIBRARIAN,
        OTHER
    }

    private record Frame(int left, int top, int w, int h) {
    }

    /**
     * index is the 1-based position in the full roster, not in the filtered list.
     */
    private record Indexed(int index, VillagerRoster.Entry entry) {
    }

    /**
     * Forget-box rectangle and the uuid of the roster entry it removes.
     */
    private record Hit(int x, int y, int w, int h, String uuid) {
    }

    /**
     * Tab rectangle with its full label and the possibly ellipsized label that was drawn.
     */
    private record TabHit(Filter filter, int x, int y, int w, int h,
                          String full, String shown) {
    }
}
