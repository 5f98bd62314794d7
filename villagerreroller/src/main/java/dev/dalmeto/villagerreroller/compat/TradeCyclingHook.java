package dev.dalmeto.villagerreroller.compat;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.inventory.MerchantMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The picker's bridge to Trade Cycling.
 *
 * <p>This class always loads; {@link TradeCyclingActions} is only loaded once the mod is known to
 * be present.
 */
public final class TradeCyclingHook {
    public static final String MOD_ID = "trade_cycling";

    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");
    private static boolean loggedQueryFailure;

    private TradeCyclingHook() {}

    /**
     * Only asks the loader, so calling this never loads a Trade Cycling class.
     */
    public static boolean installed() {
        return FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    /** Whether the server on the other end will accept a cycle request. */
    public static boolean serverSupports() {
        if (!installed()) return false;
        // Touching TradeCyclingActions loads the Trade Cycling classes; installed() is checked
        // first so that load only happens when the mod is present.
        try {
            return TradeCyclingActions.serverHasChannel();
        } catch (Throwable error) {
            // Any loader surprise means: do not cycle, do not crash the screen.
            if (!loggedQueryFailure) {
                // Logged once only, because this runs on every canCycle and cycle call and a
                // repeated failure would flood the log.
                loggedQueryFailure = true;
                LOGGER.warn("Could not query the Trade Cycling channel", error);
            }
            return false;
        }
    }

    /** Whether the trades of this menu can be cycled. */
    public static boolean canCycle(MerchantMenu menu) {
        // A null menu is rejected here, so the Trade Cycling side is never handed null.
        if (!serverSupports() || menu == null) return false;
        return TradeCyclingActions.canCycle(menu);
    }

    /**
     * Sends the cycle packet. Returns false without sending anything when the server cannot be
     * trusted to understand it.
     */
    public static boolean cycle(MerchantMenu menu) {
        if (!serverSupports() || menu == null) return false;
        return TradeCyclingActions.cycle(menu);
    }
}
