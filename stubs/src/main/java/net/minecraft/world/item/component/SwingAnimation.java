// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.component;

// How an arm swing plays: its length in ticks.
public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}
