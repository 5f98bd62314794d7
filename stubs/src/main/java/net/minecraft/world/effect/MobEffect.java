// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.effect;

// A status effect; only held (through a Holder) by suspicious stew effects.
public class MobEffect {
}
