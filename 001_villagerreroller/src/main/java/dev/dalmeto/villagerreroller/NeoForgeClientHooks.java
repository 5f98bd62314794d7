/*
 * Connects the mod's client side to NeoForge: it bootstraps shared state and client networking,
 * registers the config screen factory and key mappings, then adds game-bus listeners. Those
 * listeners forward client ticks, screen openings, HUD rendering, in-screen key presses and entity
 * interactions to VillagerReroller, TradeHallHud and JobSiteReroller. All keys are read from
 * AutomatorKeys, so its fields must be set before key registration runs.
 */
package dev.dalmeto.villagerreroller;

import dev.dalmeto.villagerreroller.client.AutomatorKeys;
import dev.dalmeto.villagerreroller.config.ForgeConfigScreen;
import dev.dalmeto.villagerreroller.net.NeoForgeChannels;
import dev.dalmeto.villagerreroller.picker.TradeHallHud;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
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

    public static void init(IEventBus modBus) {
        VillagerReroller.bootstrap();
        NeoForgeChannels.registerClient();

        ModLoadingContext.get().registerExtensionPoint(
                IConfigScreenFactory.class,
                () -> (container, parent) -> new ForgeConfigScreen(parent));

        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            // Each key is registered only when its AutomatorKeys field is non-null; a null key is
            // skipped rather than passed to the event.
            if (AutomatorKeys.TOGGLE != null) event.register(AutomatorKeys.TOGGLE);
            if (AutomatorKeys.CONFIG != null) event.register(AutomatorKeys.CONFIG);
            if (AutomatorKeys.CHECKLIST != null) event.register(AutomatorKeys.CHECKLIST);
        });
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> VillagerReroller.onClientTick(Minecraft.getInstance()));
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Opening event) -> VillagerReroller.onScreen(Minecraft.getInstance(), event.getScreen()));
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> TradeHallHud.draw(event.getGuiGraphics()));

        NeoForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre event) -> {
            // While a text box has focus, the key press is left alone, so typing a letter bound to
            // a key goes into the text instead of triggering the reroller.
            if (event.getScreen().getFocused() instanceof net.minecraft.client.gui.components.EditBox) {
                return;
            }
            boolean toggle = AutomatorKeys.TOGGLE != null && AutomatorKeys.TOGGLE.matches(event.getKeyCode(), event.getScanCode());
            boolean checklist = AutomatorKeys.CHECKLIST != null && AutomatorKeys.CHECKLIST.matches(event.getKeyCode(), event.getScanCode());
            // The toggle key acts only on the villager trading screen, and the event is cancelled
            // so the screen does not also handle the press.
            if (toggle && event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.MerchantScreen) {
                dev.dalmeto.villagerreroller.picker.JobSiteReroller.onToggleKey();
                event.setCanceled(true);
                return;
            }
            // The checklist key works on three screens: trading, trade hall and my-villagers; on
            // any other screen the press passes through untouched.
            if (checklist && (event.getScreen() instanceof net.minecraft.client.gui.screens.inventory.MerchantScreen
                    || event.getScreen() instanceof dev.dalmeto.villagerreroller.picker.TradeHallScreen
                    || event.getScreen() instanceof dev.dalmeto.villagerreroller.picker.MyVillagersScreen)) {
                VillagerReroller.toggleChecklist(Minecraft.getInstance());
                event.setCanceled(true);
            }
        });

        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> {
            // The interaction event fires on both logical sides, so only the client-side one is
            // used to remember the clicked entity.
            if (event.getLevel().isClientSide()) {
                VillagerReroller.remember(event.getTarget());
            }
        });
    }
}
