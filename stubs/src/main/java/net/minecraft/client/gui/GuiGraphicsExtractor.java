// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * One frame's draws, recorded instead of drawn: text and items in draw order (items as
 * "[name xN]"). Fills and sprites keep no record. Draws wholly outside the current scissor,
 * and text with zero alpha, are dropped.
 */
public class GuiGraphicsExtractor {
    private final Font font = new Font();
    private final List<String> text = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private String tooltip;

    public Font font() {
        return font;
    }

    /** The frame's text and item draws in order, then the tooltip ("tooltip: ...") if one was set. */
    public List<String> recordedText() {
        List<String> all = new ArrayList<>(text);
        if (tooltip != null) all.add("tooltip: " + tooltip);
        return all;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        // Colours are not kept: there is no pixel buffer.
    }

    public void text(Font font, String value, int x, int y, int color, boolean shadow) {
        // Colours are ARGB: text with zero alpha is not drawn.
        if (value != null && !value.isEmpty() && color >>> 24 != 0 && shown(x, y, font.width(value), font.lineHeight)) text.add(value);
    }

    public void text(Font font, Component value, int x, int y, int color, boolean shadow) {
        text(font, value.getString(), x, y, color, shadow);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && shown(x, y, 16, 16)) {
            text.add("[" + stack.getHoverName().getString() + " x" + stack.getCount() + "]");
        }
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // The count is already part of the item record.
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        // Sprites are not kept: nothing reads them.
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x1, y1, x2, y2} : new int[] {Math.max(x1, outer[0]),
                Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void disableScissor() {
        scissors.pop();
    }

    private boolean shown(int x, int y, int width, int height) {
        int[] area = scissors.peek();
        return area == null || x < area[2] && x + width > area[0] && y < area[3] && y + height > area[1];
    }

    /** The last tooltip set in a frame is the one shown. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text.getString();
    }

    public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        int color = widget.active ? 0xFFFFFFFF : 0xFFA0A0A0;
        return (label, left, top, right, bottom) -> text(font, label,
                (left + right - font.width(label)) / 2, (top + bottom - font.lineHeight) / 2, color, true);
    }

    public enum HoveredTextEffects {
        NONE
    }
}
