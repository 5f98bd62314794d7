// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Counts only plain air, whereas Minecraft also counts cave air and void air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean requiresCorrectToolForDrops() {
        return block.requiresCorrectTool();
    }

    // The hardness.
    public float getDestroySpeed() {
        return block.defaultDestroyTime();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
