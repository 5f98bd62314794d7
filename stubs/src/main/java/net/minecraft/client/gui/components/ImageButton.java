// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/** A button drawn as a sprite only; its message is not drawn. */
public class ImageButton extends Button {
    private final WidgetSprites sprites;

    public ImageButton(int x, int y, int width, int height, WidgetSprites sprites, OnPress onPress, Component message) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.sprites = sprites;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Hover alone does not highlight here, unlike Minecraft.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprites.get(active, isFocused()), getX(), getY(), width, height);
    }
}
