// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A notice shown before the game goes on; closing it runs onClose. */
public class NoticeWithLinkScreen extends Screen {
    private final Component message;
    private final Runnable onClose;

    public NoticeWithLinkScreen(Component title, Component message, Runnable onClose) {
        super(title);
        this.message = message;
        this.onClose = onClose;
    }

    @Override
    protected void init() {
        // This stub shows no link and no button to open one, unlike the real screen.
        addRenderableWidget(Button.builder(Component.translatable("gui.continue"), button -> onClose())
                .bounds(width / 2 - 100, height - 40, 200, 20).build());
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, (width - font.width(title)) / 2, 8, 0xFFFFFFFF, true);
        graphics.text(font, message, (width - font.width(message)) / 2, 40, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        onClose.run();
    }
}
