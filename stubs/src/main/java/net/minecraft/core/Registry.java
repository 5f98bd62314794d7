// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
}
