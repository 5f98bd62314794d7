/*
 * Holds the chosen reroll method in static state that resets to job site. Trade cycling can be
 * chosen only while TradeCyclingHook reports server support. selected() goes back to job site
 * whenever that support is missing, so every reader sees a usable method.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.compat.TradeCyclingHook;

import net.minecraft.network.chat.Component;

public final class RerollMethod {
    public enum Kind {
        JOB_SITE,
        TRADE_CYCLING
    }

    /**
     * Shared by every caller. Read it through selected() so the support check runs.
     */
    private static Kind selected = Kind.JOB_SITE;

    private RerollMethod() {}

    public static void reset() {
        selected = Kind.JOB_SITE;
    }

    public static Kind selected() {
        // The fallback is saved, so trade cycling stays off even if support comes back later.
        if (selected == Kind.TRADE_CYCLING && !canChoose()) {
            selected = Kind.JOB_SITE;
        }
        return selected;
    }

    public static boolean usesTradeCycling() {
        return selected() == Kind.TRADE_CYCLING;
    }

    public static boolean showToggle() {
        return TradeCyclingHook.installed();
    }

    public static boolean canChoose() {
        return TradeCyclingHook.serverSupports();
    }

    public static Component unsupportedTooltip() {
        return Component.translatable("text.villager_reroller.method.unsupported");
    }

    public static void toggle() {
        // Switching has no effect while the server lacks support or while JobSiteReroller reports
        // a run in progress.
        if (!canChoose() || JobSiteReroller.isRunning()) {
            return;
        }
        selected = usesTradeCycling() ? Kind.JOB_SITE : Kind.TRADE_CYCLING;
    }

    public static Component label() {
        // When the hook is installed but the server lacks support, the label names trade cycling
        // even though the selection stays job site.
        if (showToggle() && !canChoose()) {
            return Component.translatable("text.villager_reroller.method.trade_cycling");
        }
        String key = usesTradeCycling()
                ? "method.trade_cycling" : "method.job_site";
        return Component.translatable("text.villager_reroller." + key);
    }
}
