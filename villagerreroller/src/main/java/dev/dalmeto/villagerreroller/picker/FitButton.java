/*
 * Draws a button whose label is shortened with an ellipsis when it is too wide, and shows the full
 * label as a tooltip only while it is shortened. Each frame the label is swapped to the short form
 * for drawing and then restored.
 */
package dev.dalmeto.villagerreroller.picker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class FitButton extends Button {
    private FitButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    /**
     * Returns the general Button type, so callers construct these only through this factory.
     */
    public static Button create(int x, int y, int width, int height, Component message, OnPress onPress) {
        return new FitButton(x, y, width, height, message, onPress);
    }

    public static void place(AbstractWidget button, int x, int y) {
        button.setX(x);
        button.setY(y);
    }

    private int widgetWidth() {
        return getWidth();
    }

    private void prepareTip(Component full, boolean cut) {
        if (cut) {
            setTooltip(Tooltip.create(full));
        } else {
            setTooltip(null);
        }
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Component full = getMessage();
        // Six pixels of the width are left free for the label's side padding. For example, a
        // 100-wide button fits its text into 94.
        String shown = GuiDraw.ellipsis(Minecraft.getInstance().font, full.getString(), widgetWidth() - 6);
        boolean cut = !shown.equals(full.getString());
        if (cut) {
            // The message is replaced only for the draw calls below, because the default label
            // drawing reads getMessage().
            setMessage(Component.literal(shown));
        }
        extractDefaultSprite(graphics);
        extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
        if (cut) {
            // Restoring the full message keeps getMessage() and the next frame's cut check based
            // on the full label, not the shortened one.
            setMessage(full);
        }
        // Runs every frame, so the tooltip is added or removed as soon as the width or label
        // changes.
        prepareTip(full, cut);
    }
}
