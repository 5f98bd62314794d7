// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.Identifier;

// The potion a potion item holds.
public record PotionContents(Identifier potion) {
}
