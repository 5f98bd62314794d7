// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

// A block with one state. destroyTime is the hardness (-1: unbreakable).
public class Block {
    private final float destroyTime;
    private final boolean requiresCorrectTool;
    private final boolean axeMineable;
    /**
     * A block's only state; Minecraft builds one state for each combination of the block's
     * properties.
     */
    private final BlockState defaultState = new BlockState(this);

    public Block(float destroyTime, boolean requiresCorrectTool, boolean axeMineable) {
        this.destroyTime = destroyTime;
        this.requiresCorrectTool = requiresCorrectTool;
        this.axeMineable = axeMineable;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        return Item.byBlock(this);
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    // Drops only when mined with the correct tool.
    public boolean requiresCorrectTool() {
        return requiresCorrectTool;
    }

    /**
     * Minecraft marks axe-mineable blocks with a block tag instead.
     */
    public boolean isAxeMineable() {
        return axeMineable;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
