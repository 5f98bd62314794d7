// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showMenu;

    public PauseScreen(boolean showMenu) {
        super(Component.translatable(showMenu ? "menu.game" : "menu.paused"));
        this.showMenu = showMenu;
    }

    @Override
    protected void init() {
        // Only Return to Game is added; the real pause menu also has options and save-and-quit
        // buttons.
        if (showMenu) {
            addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose())
                    .bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        }
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (showMenu) graphics.text(font, title, (width - font.width(title)) / 2, 40, 0xFFFFFFFF, true);
    }
}
