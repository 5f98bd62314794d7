// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// The item that places a block; named like the block.
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        // Fixed 64, unlike Minecraft.
        super(64);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
