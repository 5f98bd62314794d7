/*
 * Fabric client entry point that sets up config, prices and key mappings, then registers
 * networking, an entity-use callback, a screen-init hook, the trade hall HUD and an end-of-tick
 * handler. Client-side entity right-clicks are passed to LibrarianTracker, and every initialized
 * screen gets key hooks, with merchant screens also getting the trade picker UI. Each tick runs
 * the harnesses first. It then stops running automation when the pause screen appears and handles
 * the toggle, config and checklist keys before ticking the reroller and trade hall. The checklist
 * key can arrive from both the tick loop and the screen key hook, so the shared checklistTick
 * field keeps it to one toggle per tick.
 */
package dev.dalmeto.villagerreroller;

import dev.dalmeto.villagerreroller.client.AutomatorKeys;
import dev.dalmeto.villagerreroller.client.LibrarianTracker;
import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.config.AutomatorConfig;
import dev.dalmeto.villagerreroller.config.ForgeConfigScreen;
import dev.dalmeto.villagerreroller.harness.ClientHarness121;
import dev.dalmeto.villagerreroller.harness.ServerJoinHarness;
import dev.dalmeto.villagerreroller.net.FabricClientChannels;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;
import dev.dalmeto.villagerreroller.picker.MyVillagersScreen;
import dev.dalmeto.villagerreroller.picker.TradeHall;
import dev.dalmeto.villagerreroller.picker.TradeHallHud;
import dev.dalmeto.villagerreroller.picker.TradeHallScreen;
import dev.dalmeto.villagerreroller.picker.TradePickerUi;
import dev.dalmeto.villagerreroller.price.LibrarianBookPrices;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;

public final class VillagerReroller implements ClientModInitializer {

    public static final String MOD_ID = "villager_reroller";

    /**
     * Player tick count on which toggleChecklist last acted; it starts at Integer.MIN_VALUE so it
     * won't match the first tick value read.
     */
    private static int checklistTick = Integer.MIN_VALUE;

    @Override
    public void onInitializeClient() {
        // Runs before any callback is registered, so the key mappings exist before a tick or
        // screen event can read them.
        bootstrap();
        FabricClientChannels.register();
        // The callback fires on both logical sides, so only client-side uses update the tracker.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.isClientSide()) {
                LibrarianTracker.remember(entity);
            }
            // PASS lets the normal interaction, such as opening the trade screen, continue.
            return InteractionResult.PASS;
        });
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> onScreen(client, screen));
        TradeHallHud.register();
        ClientTickEvents.END_CLIENT_TICK.register(VillagerReroller::onClientTick);
    }

    /** One-time client setup. */
    public static void bootstrap() {
        // Both results are discarded; these calls only obtain the instances during setup.
        AutomatorConfig.get();
        LibrarianBookPrices.get();
        AutomatorKeys.register();
    }

    public static void onClientTick(Minecraft client) {
        // Harnesses run before any key or automation handling in the same tick.
        ServerJoinHarness.tick(client);
        ClientHarness121.tick(client);
        // Pressing Esc during a reroll or trade hall run opens the pause screen; on the next tick
        // the run stops and the pause screen is closed again. The trade hall takes priority: when
        // both are active, only it gets a stop request.
        if (McBridge.currentScreen(client) instanceof PauseScreen
                && (JobSiteReroller.isRunning() || TradeHall.isActive())) {
            if (TradeHall.isActive()) {
                TradeHall.requestStop();
            } else {
                JobSiteReroller.stop(JobSiteReroller.StopReason.STOPPED);
            }
            // A null screen returns to the game, so the pause menu is dismissed.
            McBridge.setScreen(client, null);
        }
        // The short-circuit leaves the toggle press unconsumed while any screen is open; on
        // merchant screens hookScreenKeys handles that press instead.
        if (McBridge.currentScreen(client) == null
                && AutomatorKeys.TOGGLE != null && AutomatorKeys.TOGGLE.consumeClick()) {
            JobSiteReroller.onToggleKey();
        }
        // The click is consumed before the screen check, so a press while the config screen is
        // already open is dropped. Otherwise the current screen becomes the config screen's
        // parent.
        if (AutomatorKeys.CONFIG != null && AutomatorKeys.CONFIG.consumeClick()
                && !(McBridge.currentScreen(client) instanceof ForgeConfigScreen)) {
            McBridge.setScreen(client, new ForgeConfigScreen(McBridge.currentScreen(client)));
        }
        // The checklist key can also reach toggleChecklist through hookScreenKeys; the per-tick
        // guard there keeps this to one toggle.
        if (AutomatorKeys.CHECKLIST != null && AutomatorKeys.CHECKLIST.consumeClick()) {
            toggleChecklist(client);
        }
        // Both automations tick after key handling, so a stop or toggle from this tick takes
        // effect right away.
        JobSiteReroller.tick(client);
        TradeHall.tick(client);
    }

    /**
     * Toggle the My villagers checklist: open it when no screen, a merchant screen or
     * the trade hall screen is shown; when the checklist is open, return to its parent.
     * Does nothing while a text field has focus, and at most once per tick.
     */
    public static void toggleChecklist(Minecraft client) {
        if (client == null) {
            return;
        }
        // With no player, the tick is 0, so repeated calls without a player after the first are
        // all ignored.
        int tick = client.player == null ? 0 : client.player.tickCount;
        if (tick == checklistTick) {
            return; // a key event already opened/closed it this tick
        }
        // Recorded before the text-field check, so a press ignored while typing still counts as
        // this tick's toggle.
        checklistTick = tick;
        Screen current = McBridge.currentScreen(client);
        if (current != null && current.getFocused() instanceof EditBox) {
            return; // typing in a text field
        }
        if (current instanceof MyVillagersScreen page) {
            // The parent may be null, in which case the checklist closes back to the game.
            McBridge.setScreen(client, page.parent());
            return;
        }
        // Any other screen, such as an inventory, ignores the checklist key.
        if (current == null || current instanceof MerchantScreen
                || current instanceof TradeHallScreen) {
            // The current screen is kept as parent, so toggling again returns to it.
            McBridge.setScreen(client, new MyVillagersScreen(current));
        }
    }

    public static void onScreen(Minecraft client, Screen screen) {
        // Every initialized screen gets the key listener, not just merchant screens.
        McBridge.hookScreenKeys(screen);
        if (screen instanceof MerchantScreen merchant) {
            TradePickerUi.attach(client, merchant);
        }
    }

    /**
     * Same delegation as the use-entity callback, exposed for callers outside the event.
     */
    public static void remember(Entity entity) {
        LibrarianTracker.remember(entity);
    }

}
