// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shown at the first start; continuing marks onboarding done and opens the title screen. */
public class AccessibilityOnboardingScreen extends Screen {
    private final Options options;

    public AccessibilityOnboardingScreen(Options options) {
        super(Component.translatable("accessibility.onboarding.screen.title"));
        this.options = options;
    }

    @Override
    protected void init() {
        // Only a Continue button here; the real screen also offers accessibility settings such as
        // the narrator.
        addRenderableWidget(Button.builder(Component.translatable("gui.continue"), button -> onClose())
                .bounds(width / 2 - 100, height - 40, 200, 20).build());
    }

    @Override
    public void onClose() {
        options.onboardingAccessibilityFinished();
        minecraft.gui.setScreen(new TitleScreen());
    }

    @Override
    protected void extractBody(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, (width - font.width(title)) / 2, 20, 0xFFFFFFFF, true);
    }
}
