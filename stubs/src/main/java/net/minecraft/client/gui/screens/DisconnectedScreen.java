// Stand-in for Minecraft (net.minecraft): not the real game. Says why a connection failed, with a way back.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose())
                .bounds(width / 2 - 100, height / 2 + 20, 200, 20).build());
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, reason, (width - font.width(reason)) / 2, height / 2 - 10, 0xFFAAAAAA, false);
    }

    /**
     * ESCAPE also lands here and returns to the parent, while the real DisconnectedScreen ignores
     * ESCAPE.
     */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
