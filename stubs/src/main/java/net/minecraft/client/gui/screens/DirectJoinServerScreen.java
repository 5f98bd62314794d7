// Stand-in for Minecraft (net.minecraft): not the real game. Direct Connection: an address box, Join Server and Cancel.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class DirectJoinServerScreen extends Screen {
    private static final Component ENTER_IP = Component.translatable("addServer.enterIp");
    private final Screen lastScreen;
    private final Consumer<Boolean> callback;
    private final ServerData serverData;
    private EditBox ipEdit;
    private Button selectButton;

    /** callback(true) once serverData.ip holds the typed address; callback(false) on Cancel. */
    public DirectJoinServerScreen(Screen lastScreen, Consumer<Boolean> callback, ServerData serverData) {
        super(Component.translatable("selectServer.direct"));
        this.lastScreen = lastScreen;
        this.callback = callback;
        this.serverData = serverData;
    }

    @Override
    protected void init() {
        ipEdit = new EditBox(font, width / 2 - 100, 116, 200, 20, ENTER_IP);
        ipEdit.setMaxLength(128);
        ipEdit.setValue(serverData.ip);
        ipEdit.setResponder(value -> updateSelectButton());
        addRenderableWidget(ipEdit);
        selectButton = addRenderableWidget(Button.builder(Component.translatable("selectServer.select"), button -> {
            serverData.ip = ipEdit.getValue();
            callback.accept(true);
        }).bounds(width / 2 - 100, height / 4 + 96 + 12, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> callback.accept(false))
                .bounds(width / 2 - 100, height / 4 + 120 + 12, 200, 20).build());
        setFocused(ipEdit);
        updateSelectButton();
    }

    private void updateSelectButton() {
        // Any non-blank text enables Join Server here; the real screen enables it only for text
        // that parses as a server address.
        if (selectButton != null) selectButton.active = !ipEdit.getValue().isBlank();
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, ENTER_IP, width / 2 - 100, 104, 0xFFA0A0A0, false);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
