// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.levelgen.presets;

// A world type (normal or flat); only named through its registry key.
public final class WorldPreset {
}
