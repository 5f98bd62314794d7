// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

// Fast on, and the correct tool for, blocks mineable with an axe (the wooden ones).
public class AxeItem extends Item {
    private final float speed;

    public AxeItem(float speed, int durability) {
        super(1, durability);
        this.speed = speed;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.getBlock().isAxeMineable() ? speed : 1F;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Any material counts here, unlike Minecraft.
        return state.getBlock().isAxeMineable();
    }
}
