// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget(960, 540);

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
