// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.network.protocol;

// A message between client and server; L names the listener side. Delivery is the game's job.
public interface Packet<L> {
}
