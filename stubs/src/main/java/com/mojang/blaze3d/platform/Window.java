// Stand-in for Minecraft (com.mojang.blaze3d): not the real game.
package com.mojang.blaze3d.platform;

/** A 960x540 window at GUI scale 2. */
public class Window {
    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }
}
