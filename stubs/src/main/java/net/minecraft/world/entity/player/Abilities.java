// Stand-in for Minecraft (net.minecraft): not the real game. Game-mode powers of a player.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: blocks break at once, placing and breaking cost nothing and drop nothing. */
    public boolean instabuild;
}
