// Stand-in for Minecraft (net.minecraft): not the real game. The saved facts of a world.
package net.minecraft.world.level.storage;

@FunctionalInterface
public interface WorldData {
    String getLevelName();
}
