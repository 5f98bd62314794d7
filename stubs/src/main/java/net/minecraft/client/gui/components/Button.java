// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Supplier;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A button that runs its OnPress when clicked, or on ENTER/SPACE while focused. */
public class Button extends AbstractWidget {
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private static final WidgetSprites SPRITES = new WidgetSprites(Identifier.withDefaultNamespace("widget/button"),
            Identifier.withDefaultNamespace("widget/button_disabled"),
            Identifier.withDefaultNamespace("widget/button_highlighted"));
    private final OnPress onPress;
    private final CreateNarration narration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.narration = narration;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress(InputWithModifiers input) {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Unlike Minecraft, which also presses on numpad Enter and plays the click sound first,
        // this stub takes only ENTER and SPACE and is silent.
        if (!active || !visible || !isFocused()
                || event.key() != InputConstants.KEY_ENTER && event.key() != InputConstants.KEY_SPACE) return false;
        onPress(event);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(graphics);
        extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }

    protected void extractDefaultSprite(GuiGraphicsExtractor graphics) {
        // Minecraft picks the highlighted sprite when the button is hovered or focused; this stub
        // checks focus alone, and blitSprite keeps no record of the sprite in any case.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(active, isFocused()), getX(), getY(), width, height);
    }

    protected void extractDefaultLabel(ActiveTextCollector output) {
        output.accept(getMessage(), getX() + 2, getY(), getX() + width - 2, getY() + height);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(narration.createNarrationMessage(this::getMessage));
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultMessage);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            // Unlike Minecraft's builder, this one has no way to set a tooltip or custom
            // narration, so every built button gets DEFAULT_NARRATION.
            return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
