// Stand-in for Minecraft (net.minecraft): not the real game. The open screen, the HUD (action bar and mod layers), chat and toasts.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /** Ticks the action bar message stays on the HUD. */
    private static final int OVERLAY_TICKS = 60;
    private final Minecraft minecraft;
    private final ToastManager toastManager = new ToastManager();
    private Screen screen;
    private Component overlayMessage;
    private String printedOverlay;
    private int overlayTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * Closes the old screen, then opens the new one: NeoForge Opening, key clicks released, init
     * (Fabric's per-screen events cleared first), Fabric AFTER_INIT, NeoForge Init.Post. Without a
     * world, null means the title screen.
     */
    public void setScreen(Screen next) {
        if (next == null && minecraft.level == null) next = new TitleScreen();
        if (screen != null) screen.removed();
        if (next != null) NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next));
        screen = next;
        KeyMapping.releaseAll();
        if (next == null) return;
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        ScreenKeyboardEvents.clear(next);
        next.init(minecraft, width, height);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, next, width, height);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(next));
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    /** The loading overlay: resources load at once here, so there never is one. */
    public Object overlay() {
        return null;
    }

    public void addChat(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    /** Prints the text only when it differs from the last printed one (a pass sets it every tick). */
    public void setOverlayMessage(Component message) {
        String text = message.getString();
        if (!text.equals(printedOverlay)) System.out.println("[actionbar] " + text);
        printedOverlay = text;
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
    }

    public void tick() {
        if (overlayTime > 0) overlayTime--;
    }

    /** The HUD: the action bar while it shows, then Fabric's HUD layers and NeoForge's RenderGuiEvent.Post. */
    public void renderHud(GuiGraphicsExtractor graphics) {
        if (overlayTime > 0) {
            int width = minecraft.getWindow().getGuiScaledWidth();
            graphics.text(minecraft.font, overlayMessage, (width - minecraft.font.width(overlayMessage)) / 2,
                    minecraft.getWindow().getGuiScaledHeight() - 68, 0xFFFFFFFF, true);
        }
        HudElementRegistry.renderAll(graphics, DeltaTracker.ONE);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }
}
