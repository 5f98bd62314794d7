// Stand-in for Minecraft (com.mojang.blaze3d): not the real game.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
