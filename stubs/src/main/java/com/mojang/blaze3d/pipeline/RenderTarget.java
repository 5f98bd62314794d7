// Stand-in for Minecraft (com.mojang.blaze3d): not the real game.
package com.mojang.blaze3d.pipeline;

/** The frame buffer the game draws into; only its size is kept. */
public class RenderTarget {
    public final int width;
    public final int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
