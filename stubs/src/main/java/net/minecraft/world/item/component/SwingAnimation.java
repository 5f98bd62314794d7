// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.component;

// How an arm swing plays; only DEFAULT is used.
public record SwingAnimation() {
    public static final SwingAnimation DEFAULT = new SwingAnimation();
}
