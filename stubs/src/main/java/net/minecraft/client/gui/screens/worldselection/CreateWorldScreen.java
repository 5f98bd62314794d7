// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Name the world and create it; Cancel runs onClose. */
public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState = new WorldCreationUiState();
    private final Runnable onClose;

    private CreateWorldScreen(Runnable onClose) {
        super(Component.translatable("selectWorld.create"));
        this.onClose = onClose;
    }

    public static void openFresh(Minecraft minecraft, Runnable onClose) {
        minecraft.gui.setScreen(new CreateWorldScreen(onClose));
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }

    @Override
    protected void init() {
        // Only the world name can be set on this stub screen; the real one also has tabs for game
        // mode, difficulty, world type and more.
        EditBox name = new EditBox(font, width / 2 - 104, 40, 208, 20, Component.translatable("selectWorld.enterName"));
        name.setValue(uiState.getName());
        name.setResponder(uiState::setName);
        addRenderableWidget(name);
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> onCreate())
                .bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    /** Makes the world from the current choices and enters it. */
    public void onCreate() {
        minecraft.createWorld(uiState);
    }

    @Override
    public void onClose() {
        onClose.run();
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, (width - font.width(title)) / 2, 20, 0xFFFFFFFF, true);
    }
}
