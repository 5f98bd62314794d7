/*
 * Builds a Cloth Config screen for the automator from the current AutomatorConfig, with the choice
 * of enchantments taken from LibrarianBookPrices. Each entry writes its value back through a save
 * consumer, and the builder's saving runnable calls AutomatorConfig::save. Saving with "enabled"
 * turned off, or with the panic toggle on, also calls CycleAutomator.stop with DISABLED or PANIC.
 * The level and max price sliders validate against the other entries' current on-screen values.
 * They report errors with the same invalid.<kind> keys that CycleAutomator.start uses.
 */
package dev.dalmeto.villagerreroller.config;

import dev.dalmeto.villagerreroller.client.CycleAutomator;
import dev.dalmeto.villagerreroller.price.LibrarianBookPrices;

import java.util.Optional;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import me.shedaniel.clothconfig2.gui.entries.SelectionListEntry;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Cloth Config screen. Invalid enchantment, level and price combinations are reported as entry errors. */
public final class AutomatorConfigScreen {
    private AutomatorConfigScreen() {}

    public static Screen create(Screen parent) {
        AutomatorConfig config = AutomatorConfig.get();
        // Runs before config.enchantment() is read as the selector's initial value.
        config.ensureListedEnchantment();
        LibrarianBookPrices prices = LibrarianBookPrices.get();
        // The selector's choices are the price table's enchantment ids, kept in the table's order.
        String[] enchantments = prices.enchantments().stream()
                .map(LibrarianBookPrices.BookEnchantment::id)
                .toArray(String[]::new);

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("text.villager_reroller.config.title"))
                .setSavingRunnable(AutomatorConfig::save);
        ConfigEntryBuilder entries = builder.entryBuilder();
        ConfigCategory category = builder.getOrCreateCategory(
                Component.translatable("text.villager_reroller.config.category"));

        category.addEntry(entries.startTextDescription(
                Component.translatable("text.villager_reroller.config.intro")).build());
        category.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.villager_reroller.config.enabled"),
                        config.enabled())
                .setDefaultValue(true)
                .setTooltip(Component.translatable("text.villager_reroller.config.enabled.tooltip"))
                .setSaveConsumer(value -> {
                    config.setEnabled(value);
                    // Turning the toggle on only saves the flag; it does not start a run.
                    if (!value) {
                        CycleAutomator.stop(CycleAutomator.StopReason.DISABLED);
                    }
                })
                .build());

        // Held in a local so the later error suppliers can read getValue(), which is the current
        // unsaved choice rather than the stored config.
        SelectionListEntry<String> enchantmentEntry = entries.startSelector(
                        Component.translatable("text.villager_reroller.config.enchantment"),
                        enchantments,
                        config.enchantment())
                .setDefaultValue("minecraft:mending")
                .setNameProvider(AutomatorConfigScreen::enchantmentName)
                .setSaveConsumer(config::setEnchantment)
                .build();
        // The stored level is clamped into the 1..5 slider range for display; for example a stored
        // 7 shows as 5.
        IntegerSliderEntry levelEntry = entries.startIntSlider(
                        Component.translatable("text.villager_reroller.config.level"),
                        clamp(config.level(), 1, 5),
                        1,
                        5)
                .setDefaultValue(1)
                .setTooltip(Component.translatable("text.villager_reroller.config.level.tooltip"))
                .setErrorSupplier(level -> problem(prices.validateLevel(enchantmentEntry.getValue(), level)))
                .setSaveConsumer(config::setLevel)
                .build();
        category.addEntry(enchantmentEntry);
        category.addEntry(levelEntry);
        // Max price uses a 5..64 range, so a stored 3 shows as 5. Its error supplier validates the
        // full enchantment, level and price triple, using the live enchantment and level entries.
        category.addEntry(entries.startIntSlider(
                        Component.translatable("text.villager_reroller.config.max_price"),
                        clamp(config.maxPrice(), 5, 64),
                        5,
                        64)
                .setDefaultValue(10)
                .setTooltip(Component.translatable("text.villager_reroller.config.max_price.tooltip"))
                .setErrorSupplier(price -> problem(prices.validate(
                        enchantmentEntry.getValue(), levelEntry.getValue(), price)))
                .setSaveConsumer(config::setMaxPrice)
                .build());
        // Max attempts is limited to 1..10,000 and is read by CycleAutomator.tick as its cap on
        // cycle requests.
        category.addEntry(entries.startIntField(
                        Component.translatable("text.villager_reroller.config.max_attempts"),
                        config.maxAttempts())
                .setDefaultValue(500)
                .setMin(1)
                .setMax(10_000)
                .setTooltip(Component.translatable("text.villager_reroller.config.max_attempts.tooltip"))
                .setSaveConsumer(config::setMaxAttempts)
                .build());
        // The panic toggle always opens as false and is never stored. Saving with it switched on
        // only triggers stop(PANIC).
        category.addEntry(entries.startBooleanToggle(
                        Component.translatable("text.villager_reroller.config.panic"),
                        false)
                .setDefaultValue(false)
                .setTooltip(Component.translatable("text.villager_reroller.config.panic.tooltip"))
                .setSaveConsumer(value -> {
                    if (value) {
                        CycleAutomator.stop(CycleAutomator.StopReason.PANIC);
                    }
                })
                .build());
        return builder.build();
    }

    private static Component enchantmentName(String id) {
        // Example: "minecraft:mending" becomes the key "enchantment.minecraft.mending".
        return Component.translatable("enchantment." + id.replace(':', '.'));
    }

    /**
     * An empty Optional means the entry shows no error; otherwise the problem kind and limit
     * become the error message.
     */
    private static Optional<Component> problem(Optional<LibrarianBookPrices.Problem> problem) {
        return problem.map(value -> Component.translatable(
                "text.villager_reroller.invalid." + value.kind().name().toLowerCase(),
                value.limit()
        ));
    }

    private static int clamp(int value, int min, int max) {
        // Example: clamp(70, 5, 64) gives 64 and clamp(2, 5, 64) gives 5.
        return Math.max(min, Math.min(max, value));
    }
}
