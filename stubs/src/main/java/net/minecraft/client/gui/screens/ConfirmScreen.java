// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A question with Yes and No; the callback hears the answer. */
public class ConfirmScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    /**
     * ESCAPE here falls back to Screen.onClose, which clears the screen without calling the
     * callback; the real ConfirmScreen answers false on ESCAPE.
     */
    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.yes"), button -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.no"), button -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, (width - font.width(title)) / 2, 8, 0xFFFFFFFF, true);
        graphics.text(font, message, (width - font.width(message)) / 2, 90, 0xFFFFFFFF, true);
    }
}
