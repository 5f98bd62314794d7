// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() {
        return buttonInfo.button();
    }

    @Override
    public int input() {
        return button();
    }

    @Override
    public int modifiers() {
        return buttonInfo.modifiers();
    }
}
