// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

// Levels run from 1 to maxLevel.
public final class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return description;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
