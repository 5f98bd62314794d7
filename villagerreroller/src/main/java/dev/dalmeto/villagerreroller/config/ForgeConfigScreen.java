/*
 * Shows a two-column settings panel whose edits stay on the screen until Done writes them to the
 * shared settings. The constructor copies the four toggles into fields, and init fills the text
 * fields from the live settings and wires buttons that flip only the local copies. saveAndClose
 * parses each field with the current value as fallback, lets the setters clamp, sends stop
 * requests when disabled or on panic, saves to disk and returns to the parent screen. Rendering
 * adds a label above each text field and one tooltip for whatever is under the mouse.
 */
package dev.dalmeto.villagerreroller.config;

import dev.dalmeto.villagerreroller.client.McBridge;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Every setting in one small panel. Opened from Mod Menu.
 */
public final class ForgeConfigScreen extends Screen {
    private final Screen parent;

    private boolean enabled;
    private boolean bareHand;
    private boolean matchSound;
    private boolean serverFriendly;
    /**
     * Not read from the settings: starts off for each new screen and acts only as a stop request
     * when Done is pressed.
     */
    private boolean panic;

    private Button enabledButton;
    private Button bareHandButton;
    private Button matchButton;
    private Button serverButton;
    private Button panicButton;
    private EditBox attemptsBox;
    private EditBox floorBox;
    private EditBox volumeBox;
    private EditBox ticksBox;
    private EditBox timeoutBox;
    private EditBox lookBox;

    public ForgeConfigScreen(Screen parent) {
        super(Component.translatable("text.villager_reroller.config.title"));
        this.parent = parent;
        // Toggles are copied here, not in init, so a second init keeps unsaved flips; the text
        // fields, by contrast, are refilled from the saved settings each time init runs.
        AutomatorConfig config = AutomatorConfig.get();
        enabled = config.enabled();
        bareHand = config.allowBareHand();
        matchSound = config.matchSound();
        serverFriendly = config.serverFriendly();
    }

    @Override
    protected void init() {
        // Column width is half the screen less margins, held to 140-170; width 400 gives
        // (400-24)/2=188, capped to 170, and width 300 gives 138, raised to 140.
        int w = Math.min(170, Math.max(140, (width - 24) / 2));
        // Columns sit 8 pixels apart about the centre; at width 400 with w=170, left is 26 and
        // right is 204.
        int left = width / 2 - 4 - w;
        int right = width / 2 + 4;
        int y = 36;

        enabledButton = button(left, y, w, enabledLabel(), b -> {
            enabled = !enabled;
            b.setMessage(enabledLabel());
        });
        bareHandButton = button(left, y + 24, w, bareHandLabel(), b -> {
            bareHand = !bareHand;
            b.setMessage(bareHandLabel());
        });
        // Text fields get extra vertical room because their labels are drawn 12 pixels above them
        // in extractRenderState.
        attemptsBox = field(left, y + 62, w, attemptsLabel(), Integer.toString(AutomatorConfig.get().maxAttempts()), 5);
        floorBox = field(left, y + 98, w, floorLabel(), Integer.toString(AutomatorConfig.get().durabilityFloor()), 5);
        matchButton = button(left, y + 134, w, matchLabel(), b -> {
            matchSound = !matchSound;
            b.setMessage(matchLabel());
        });
        // A max length of 3 still fits 100, the top of the volume range.
        volumeBox = field(left, y + 170, w, volumeLabel(), Integer.toString(AutomatorConfig.get().matchVolume()), 3);

        serverButton = button(right, y, w, serverLabel(), b -> {
            serverFriendly = !serverFriendly;
            // Presets rewrite the fields so the visible values are what will be saved.
            AutomatorConfig draft = new AutomatorConfig();
            // draft is a throwaway instance used only to read the preset numbers; the shared
            // settings change only in saveAndClose.
            draft.applyServerFriendly(serverFriendly);
            // ticksBox and the other boxes are assigned later in init, which is fine because this
            // runs only on a click, after init finishes.
            ticksBox.setValue(Integer.toString(draft.ticksBetweenCycles()));
            timeoutBox.setValue(Integer.toString(draft.timeoutMultiplier()));
            lookBox.setValue(trim(draft.lookDegreesPerTick()));
            b.setMessage(serverLabel());
        });
        ticksBox = field(right, y + 62, w, ticksLabel(), Integer.toString(AutomatorConfig.get().ticksBetweenCycles()), 4);
        timeoutBox = field(right, y + 98, w, timeoutLabel(), Integer.toString(AutomatorConfig.get().timeoutMultiplier()), 3);
        lookBox = field(right, y + 134, w, lookLabel(), trim(AutomatorConfig.get().lookDegreesPerTick()), 5);
        // The label follows the current panic value so a second init shows the state already
        // chosen.
        panicButton = button(right, y + 160, w, Component.translatable(panic ? "text.villager_reroller.config.panic.on"
                : "text.villager_reroller.config.panic"), b -> {
            panic = !panic;
            b.setMessage(Component.translatable(panic ? "text.villager_reroller.config.panic.on"
                    : "text.villager_reroller.config.panic"));
        });

        // Done is the only path to saveAndClose; the screen overrides no other close handling
        // here, so leaving another way does not save.
        button(width / 2 - 100, height - 28, 200, Component.translatable("gui.done"), b -> saveAndClose());
    }

    private Button button(int x, int y, int w, Component message, Button.OnPress onPress) {
        // Every button is 20 pixels high, matching the text fields.
        return addRenderableWidget(Button.builder(message, onPress).bounds(x, y, w, 20).build());
    }

    private EditBox field(int x, int y, int w, Component label, String value, int maxLength) {
        EditBox box = new EditBox(font, x, y, w, 20, label);
        box.setMaxLength(maxLength);
        box.setValue(value);
        // The hint repeats the label inside the field while it is empty.
        box.setHint(label);
        addRenderableWidget(box);
        return box;
    }

    private void saveAndClose() {
        AutomatorConfig config = AutomatorConfig.get();
        config.setEnabled(enabled);
        config.setAllowBareHand(bareHand);
        config.setMatchSound(matchSound);
        // Text that does not parse keeps the current value, and numbers that parse are clamped by
        // the setter, so 250 saves as 100 and -3 as 0.
        config.setMatchVolume(parseInt(volumeBox.getValue(), config.matchVolume()));
        // Only the flag is stored; the pacing values come from the three fields, which the toggle
        // already filled with presets.
        config.setServerFriendly(serverFriendly);
        config.setMaxAttempts(parseInt(attemptsBox.getValue(), config.maxAttempts()));
        config.setDurabilityFloor(parseInt(floorBox.getValue(), config.durabilityFloor()));
        config.setTicksBetweenCycles(parseInt(ticksBox.getValue(), config.ticksBetweenCycles()));
        config.setTimeoutMultiplier(parseInt(timeoutBox.getValue(), config.timeoutMultiplier()));
        config.setLookDegreesPerTick(parseFloat(lookBox.getValue(), config.lookDegreesPerTick()));
        // Stop requests go out before saving; with both set, stop runs twice, DISABLED first, then
        // PANIC.
        if (!enabled) JobSiteReroller.stop(JobSiteReroller.StopReason.DISABLED);
        if (panic) JobSiteReroller.stop(JobSiteReroller.StopReason.PANIC);
        AutomatorConfig.save();
        // minecraft is checked before use, and the parent screen is reopened only when it is set.
        if (minecraft != null) McBridge.setScreen(minecraft, parent);
    }

    private Component enabledLabel() {
        return onOff("text.villager_reroller.config.enabled", enabled);
    }

    private Component bareHandLabel() {
        return onOff("text.villager_reroller.config.bare_hand", bareHand);
    }

    private Component matchLabel() {
        return onOff("text.villager_reroller.config.match_sound", matchSound);
    }

    private Component serverLabel() {
        return onOff("text.villager_reroller.config.server_friendly", serverFriendly);
    }

    /**
     * Builds the label as the key's text, a colon, then the game's on or off text.
     */
    private static Component onOff(String key, boolean value) {
        return Component.translatable(key).append(": ")
                .append(Component.translatable(value ? "options.on" : "options.off"));
    }

    private static Component attemptsLabel() {
        return Component.translatable("text.villager_reroller.config.max_attempts");
    }

    private static Component floorLabel() {
        return Component.translatable("text.villager_reroller.config.durability_floor");
    }

    private static Component volumeLabel() {
        return Component.translatable("text.villager_reroller.config.match_volume");
    }

    private static Component ticksLabel() {
        return Component.translatable("text.villager_reroller.config.ticks_between");
    }

    private static Component timeoutLabel() {
        return Component.translatable("text.villager_reroller.config.timeout_multiplier");
    }

    private static Component lookLabel() {
        return Component.translatable("text.villager_reroller.config.look_speed");
    }

    /**
     * Surrounding spaces are ignored; empty text, letters or a number beyond int range return the
     * fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Whole values drop the decimal point, so 30.0 shows as "30" while 2.5 stays "2.5".
     */
    private static String trim(float value) {
        return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
    }

    /**
     * Checked in order and the first hit wins; returns null when the mouse is over none of these
     * widgets.
     */
    private Component hoveredTip(int mx, int my) {
        if (over(enabledButton, mx, my)) return tip("enabled");
        if (over(bareHandButton, mx, my)) return tip("bare_hand");
        if (overField(attemptsBox, mx, my)) return tip("max_attempts");
        if (overField(floorBox, mx, my)) return tip("durability_floor");
        if (over(matchButton, mx, my)) return tip("match_sound");
        if (overField(volumeBox, mx, my)) return tip("match_volume");
        if (over(serverButton, mx, my)) return tip("server_friendly");
        if (overField(ticksBox, mx, my)) return tip("ticks_between");
        if (overField(timeoutBox, mx, my)) return tip("timeout_multiplier");
        if (overField(lookBox, mx, my)) return tip("look_speed");
        if (over(panicButton, mx, my)) return tip("panic");
        return null;
    }

    private static Component tip(String key) {
        return Component.translatable("text.villager_reroller.config." + key + ".tooltip");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first so the labels and the tooltip end up above them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        drawFieldLabel(graphics, attemptsBox, attemptsLabel());
        drawFieldLabel(graphics, floorBox, floorLabel());
        drawFieldLabel(graphics, volumeBox, volumeLabel());
        drawFieldLabel(graphics, ticksBox, ticksLabel());
        drawFieldLabel(graphics, timeoutBox, timeoutLabel());
        drawFieldLabel(graphics, lookBox, lookLabel());

        // Draw tooltips last so they sit above every widget and label.
        Component tip = hoveredTip(mouseX, mouseY);
        if (tip != null) graphics.setTooltipForNextFrame(font, tip, mouseX, mouseY);
    }

    private void drawFieldLabel(GuiGraphicsExtractor graphics, EditBox box, Component label) {
        if (box == null) return;
        // The label sits 12 pixels above the field's top edge, drawn in white (-1) with a shadow.
        graphics.text(font, label, widgetX(box), widgetY(box) - 12, -1, true);
    }

    private boolean over(AbstractWidget widget, int mx, int my) {
        if (widget == null) return false;
        // Bounds include the left and top edges and exclude the right and bottom, so x=26 with
        // width 170 covers 26 through 195.
        return mx >= widgetX(widget) && mx < widgetX(widget) + widget.getWidth()
                && my >= widgetY(widget) && my < widgetY(widget) + widget.getHeight();
    }

    /** Like {@link #over}, but also covers the label drawn above the field. */
    private boolean overField(EditBox box, int mx, int my) {
        if (box == null) return false;
        // The top bound is moved up 12 pixels to take in the label drawn by drawFieldLabel.
        return mx >= widgetX(box) && mx < widgetX(box) + box.getWidth()
                && my >= widgetY(box) - 12 && my < widgetY(box) + box.getHeight();
    }

    private int widgetX(AbstractWidget widget) {
        return widget.getX();
    }

    private int widgetY(AbstractWidget widget) {
        return widget.getY();
    }
}
