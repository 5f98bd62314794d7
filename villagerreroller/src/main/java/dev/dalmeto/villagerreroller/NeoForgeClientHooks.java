/*
 * Connects the mod's client side to NeoForge's event buses: init starts the shared reroller state,
 * registers client network channels, a config screen factory and key mappings, then adds game-bus
 * listeners. Those listeners pass client ticks, finished screen setups, HUD drawing, key presses
 * and entity clicks to VillagerReroller, TradeHallHud and JobSiteReroller. Key presses are handled
 * only in specific screens and only when no text box has focus, and a handled press is cancelled
 * so the screen does not also act on it.
 */
package dev.dalmeto.villagerreroller;

import dev.dalmeto.villagerreroller.client.AutomatorKeys;
import dev.dalmeto.villagerreroller.config.ForgeConfigScreen;
import dev.dalmeto.villagerreroller.net.NeoForgeChannels;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;
import dev.dalmeto.villagerreroller.picker.MyVillagersScreen;
import dev.dalmeto.villagerreroller.picker.TradeHallHud;
import dev.dalmeto.villagerreroller.picker.TradeHallScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class NeoForgeClientHooks {
    private NeoForgeClientHooks() {}

    /**
     * Key mapping registration goes on the mod bus passed in, where RegisterKeyMappingsEvent
     * fires; tick, screen, HUD and interaction listeners go on NeoForge.EVENT_BUS.
     */
    public static void init(IEventBus modBus) {
        VillagerReroller.bootstrap();
        NeoForgeChannels.registerClient();

        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
                () -> (ModContainer container, Screen parent) -> new ForgeConfigScreen(parent));

        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            // Each key is null-checked, so only the keys that exist are registered; the key
            // handler below checks for null the same way.
            if (AutomatorKeys.TOGGLE != null) event.register(AutomatorKeys.TOGGLE);
            if (AutomatorKeys.CONFIG != null) event.register(AutomatorKeys.CONFIG);
            if (AutomatorKeys.CHECKLIST != null) event.register(AutomatorKeys.CHECKLIST);
        });

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
                VillagerReroller.onClientTick(Minecraft.getInstance()));
        // After the screen's init, as onScreen expects: the screen has its size then.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Init.Post event) ->
                VillagerReroller.onScreen(Minecraft.getInstance(), event.getScreen()));
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) ->
                TradeHallHud.draw(event.getGuiGraphics()));
        NeoForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre event) -> {
            // While an EditBox has focus, typed keys go to the text field and never trigger the
            // toggle or checklist.
            if (event.getScreen().getFocused() instanceof EditBox) return;
            boolean toggle = AutomatorKeys.TOGGLE != null
                    && AutomatorKeys.TOGGLE.matches(event.getKeyEvent());
            boolean checklist = AutomatorKeys.CHECKLIST != null
                    && AutomatorKeys.CHECKLIST.matches(event.getKeyEvent());
            // The toggle key acts only in a MerchantScreen; returning here means a key bound to
            // both actions runs just the toggle.
            if (toggle && event.getScreen() instanceof MerchantScreen) {
                JobSiteReroller.onToggleKey();
                event.setCanceled(true);
                return;
            }
            // The checklist key works in the merchant, trade hall and villager list screens, and
            // is ignored in any other screen.
            if (checklist && (event.getScreen() instanceof MerchantScreen
                    || event.getScreen() instanceof TradeHallScreen
                    || event.getScreen() instanceof MyVillagersScreen)) {
                VillagerReroller.toggleChecklist(Minecraft.getInstance());
                event.setCanceled(true);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) -> {
            // Interaction events can also fire for the logical server in singleplayer, so only
            // client-side targets are remembered.
            if (event.getLevel().isClientSide()) VillagerReroller.remember(event.getTarget());
        });
    }
}
