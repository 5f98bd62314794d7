// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.client;

/** Time between frames, in ticks. The launcher draws whole ticks, so ONE is used. */
public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
