// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client;

/**
 * Unlike Minecraft, whose Options loads and saves options.txt, this stub holds only these fields
 * in memory at their starting values.
 */
public class Options {
    public boolean pauseOnLostFocus = true;
    public boolean onboardAccessibility = true;
    public boolean skipMultiplayerWarning;
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    private final OptionInstance<Integer> menuBackgroundBlurriness = new OptionInstance<>(5);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Integer> menuBackgroundBlurriness() {
        return menuBackgroundBlurriness;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Integer> simulationDistance() {
        return simulationDistance;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public void onboardingAccessibilityFinished() {
        onboardAccessibility = false;
    }
}
