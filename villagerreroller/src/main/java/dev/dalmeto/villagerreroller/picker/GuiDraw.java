/*
 * Provides GUI drawing helpers that work through the Canvas interface. They cover ellipsis
 * shortening of text, beveled and recessed panels, small labelled pills, item icons and a tooltip
 * box that wraps and fits on screen. Callers get a Canvas from of(graphics), which binds the
 * client font once. All drawing then goes through that Canvas, so layout code needs only the
 * interface. Tooltips are wrapped by wrap(), cut to at most eight lines and moved so they stay
 * inside the GUI-scaled window.
 */
package dev.dalmeto.villagerreroller.picker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class GuiDraw {
    public static final int PANEL = 0xFFC6C6C6;
    public static final int TEXT = 0xFF202020;
    public static final int BODY = 0xFF303030;
    public static final int MUTED = 0xFF505050;

    private GuiDraw() {}

    /**
     * Returns text that fits maxWidth, cutting the tail and adding an ellipsis character. It
     * returns an empty string for null or empty text and for a width of zero or less.
     */
    public static String ellipsis(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "\u2026";
        int width = maxWidth - font.width(ellipsis);
        // When the ellipsis alone leaves no room for text, only the ellipsis is returned, even if
        // it is wider than maxWidth.
        if (width <= 0) {
            return ellipsis;
        }
        String clipped = font.plainSubstrByWidth(text, width);
        return clipped + ellipsis;
    }

    /**
     * Returns null when the text was drawn whole, and the full text when it was shortened, so
     * callers can use a non-null result as tooltip text. Null or empty input also returns null.
     */
    public static String fit(Canvas canvas, String text, int x, int y, int maxWidth, int color) {
        String shown = ellipsis(canvas.font(), text, maxWidth);
        if (!shown.isEmpty()) {
            canvas.text(shown, x, y, color);
        }
        return shown.equals(text) ? null : text;
    }

    /**
     * Draws a raised panel with a 1px black outline and a panel-colored body. A 2px light edge
     * runs along the top and left, and a 2px dark edge along the bottom and right. The dark strips
     * are drawn last, so they cover the light ones at the top-right and bottom-left corners.
     */
    public static void beveled(Canvas canvas, int x, int y, int width, int height) {
        canvas.fill(x, y, x + width, y + height, 0xFF000000);
        canvas.fill(x + 1, y + 1, x + width - 1, y + height - 1, PANEL);
        canvas.fill(x + 1, y + 1, x + width - 1, y + 3, 0xFFFFFFFF);
        canvas.fill(x + 1, y + 1, x + 3, y + height - 1, 0xFFFFFFFF);
        canvas.fill(x + 1, y + height - 3, x + width - 1, y + height - 1, 0xFF555555);
        canvas.fill(x + width - 3, y + 1, x + width - 1, y + height - 1, 0xFF555555);
    }

    /**
     * Draws a sunken box: a dark border, the given fill, and a 1px light line along the inner
     * bottom and right edges.
     */
    public static void recessed(Canvas canvas, int x, int y, int width, int height, int fill) {
        canvas.fill(x, y, x + width, y + height, 0xFF373737);
        canvas.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        canvas.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, 0xFFFFFFFF);
        canvas.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, 0xFFFFFFFF);
    }

    /**
     * Returns the pill's width, which is the text width plus 3px of padding on each side, so
     * callers can place the next pill after it. The height is fixed at 11.
     */
    public static int pill(Canvas canvas, int x, int y, String text, int fill, int border, int textColor) {
        int width = canvas.font().width(text) + 6;
        int height = 11;
        canvas.fill(x, y, x + width, y + height, border);
        canvas.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        canvas.text(text, x + 3, y + 2, textColor);
        return width;
    }

    private static Identifier sprite(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    public static Canvas of(GuiGraphicsExtractor graphics) {
        return new GraphicsCanvas(graphics);
    }

    /**
     * The drawing surface the helpers use. Code can draw through any implementation instead of the
     * game's graphics object.
     */
    public interface Canvas {
        Font font();

        void fill(int x1, int y1, int x2, int y2, int color);

        void text(String text, int x, int y, int color);

        void text(Component text, int x, int y, int color);

        void scissor(int x1, int y1, int x2, int y2);

        void unscissor();

        void item(ItemStack stack, int x, int y);

        void tip(List<Component> lines, int mouseX, int mouseY);

        void scroller(int x, int y, boolean disabled);
    }

    private static final class GraphicsCanvas implements Canvas {
        private final GuiGraphicsExtractor graphics;
        /**
         * Read once from the client when the canvas is made, and used for every text, measuring
         * and item-decoration call.
         */
        private final Font font;

        private GraphicsCanvas(GuiGraphicsExtractor graphics) {
            this.graphics = graphics;
            this.font = Minecraft.getInstance().font;
        }

        @Override
        public Font font() {
            return font;
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int color) {
            graphics.fill(x1, y1, x2, y2, color);
        }

        @Override
        public void text(String text, int x, int y, int color) {
            // The false argument draws the text without a drop shadow.
            graphics.text(font, text, x, y, color, false);
        }

        @Override
        public void text(Component text, int x, int y, int color) {
            graphics.text(font, text, x, y, color, false);
        }

        @Override
        public void scissor(int x1, int y1, int x2, int y2) {
            graphics.enableScissor(x1, y1, x2, y2);
        }

        @Override
        public void unscissor() {
            graphics.disableScissor();
        }

        @Override
        public void item(ItemStack stack, int x, int y) {
            // Null or empty stacks draw nothing, so callers can pass empty slots without checking
            // them first.
            if (stack == null || stack.isEmpty()) {
                return;
            }
            graphics.item(stack, x, y);
            // Decorations are drawn after the item so that the count and bars appear on top of the
            // icon.
            graphics.itemDecorations(font, stack, x, y);
        }

        @Override
        public void tip(List<Component> lines, int mouseX, int mouseY) {
            drawTip(this, lines, mouseX, mouseY);
        }

        @Override
        public void scroller(int x, int y, boolean disabled) {
            Identifier sprite = sprite(disabled ? "container/villager/scroller_disabled" : "container/villager/scroller");
            // The sprite is 6 by 27 pixels.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, 6, 27);
        }
    }

    /**
     * Draws a tooltip box near the mouse. The box is placed 8px right of and below the cursor. It
     * moves to the left or above when it would overflow, and is then clamped to the screen.
     */
    private static void drawTip(Canvas canvas, List<Component> lines, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        int screenW = Math.max(1, Minecraft.getInstance().getWindow().getGuiScaledWidth());
        int screenH = Math.max(1, Minecraft.getInstance().getWindow().getGuiScaledHeight());
        // Wrap width is the screen width less 12, kept between 8 and 240. For example, a 200-wide
        // screen wraps at 188.
        int maxText = Math.min(240, Math.max(8, screenW - 12));
        Font font = canvas.font();
        List<String> text = new ArrayList<>();
        int width = 0;
        for (Component line : lines) {
            for (String value : wrap(font, line.getString(), maxText)) {
                text.add(value);
                width = Math.max(width, font.width(value));
            }
        }
        if (text.isEmpty()) {
            return;
        }
        // Each line takes 10px. The line limit is (screenH - 8) / 10, between 1 and 8, so a
        // 60-tall screen allows 5 lines.
        int maxLines = Math.max(1, Math.min(8, (screenH - 8) / 10));
        if (text.size() > maxLines) {
            // On overflow, the first maxLines-1 lines are kept. The line at the limit gets an
            // ellipsis added and is shortened again to maxText. The later lines are dropped and
            // the width is measured again.
            String last = GuiDraw.ellipsis(font, text.get(maxLines - 1) + "\u2026", maxText);
            text = new ArrayList<>(text.subList(0, maxLines - 1));
            text.add(last);
            width = 0;
            for (String value : text) {
                width = Math.max(width, font.width(value));
            }
        }
        int boxW = Math.min(width + 6, screenW);
        int height = text.size() * 10 + 4;
        int x = mouseX + 8;
        int y = mouseY + 8;
        if (x + boxW > screenW) {
            // Flip to the left of the cursor. For example, on a 320-wide screen with mouseX 300
            // and boxW 60, x=308 overflows, so x becomes 236.
            x = mouseX - boxW - 4;
        }
        if (x < 0) {
            x = 0;
        }
        // This last clamp handles a box that overflows on both sides, placing it at the right
        // screen edge or at 0.
        if (x + boxW > screenW) {
            x = Math.max(0, screenW - boxW);
        }
        if (y + height > screenH) {
            y = mouseY - height - 4;
        }
        if (y < 0) {
            y = 0;
        }
        if (y + height > screenH) {
            y = Math.max(0, screenH - height);
        }
        canvas.fill(x, y, x + boxW, y + height, 0xF0100010);
        int lineY = y + 2;
        for (String value : text) {
            canvas.text(value, x + 3, lineY, 0xFFFFFFFF);
            lineY += 10;
        }
    }

    /**
     * Splits one line into pieces that fit maxWidth, breaking at a space when one is far enough
     * in. Null or empty input gives a single empty line, so blank tooltip lines keep their
     * spacing.
     */
    private static List<String> wrap(Font font, String value, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            lines.add("");
            return lines;
        }
        String rest = value;
        int guard = 0;
        // The guard stops after 32 pieces, and any remaining text is dropped.
        while (!rest.isEmpty() && guard++ < 32) {
            if (font.width(rest) <= maxWidth) {
                lines.add(rest);
                break;
            }
            String cut = font.plainSubstrByWidth(rest, maxWidth);
            if (cut.isEmpty()) {
                // A first character wider than maxWidth is still taken alone, so the loop always
                // moves forward.
                cut = rest.substring(0, 1);
            }
            int space = cut.lastIndexOf(' ');
            // A break at a space is used only when the space is past index 8. This avoids very
            // short pieces, and long words are split mid-word instead.
            if (space > 8 && cut.length() < rest.length()) {
                cut = cut.substring(0, space);
            }
            lines.add(cut);
            rest = rest.substring(cut.length());
            // Drops one space at the break so the next piece does not start with it.
            if (rest.startsWith(" ")) {
                rest = rest.substring(1);
            }
        }
        return lines;
    }
}
