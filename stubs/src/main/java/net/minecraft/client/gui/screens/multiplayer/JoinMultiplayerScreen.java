// Stand-in for Minecraft (net.minecraft): not the real game. The multiplayer menu: no saved servers, only Direct Connection.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    private final Screen lastScreen;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("selectServer.direct"), button -> {
            ServerData data = new ServerData("");
            minecraft.gui.setScreen(new DirectJoinServerScreen(this, join -> {
                if (join) join(data);
                else minecraft.gui.setScreen(this);
            }, data));
        }).bounds(width / 2 - 154, height - 52, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose())
                .bounds(width / 2 + 4, height - 52, 150, 20).build());
    }

    /** Joins the server at data.ip; when no server answers there, says so. */
    public void join(ServerData data) {
        // The real JoinMultiplayerScreen opens a connecting screen, which reports a failure
        // itself; this stub decides at once from the result of minecraft.connect.
        if (!minecraft.connect(data)) {
            minecraft.gui.setScreen(new DisconnectedScreen(this, Component.translatable("connect.failed"),
                    Component.literal("No server at " + data.ip)));
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
