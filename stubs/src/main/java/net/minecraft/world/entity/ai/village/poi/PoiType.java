// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

// A point of interest: the block states that make one (a job site block).
public record PoiType(Set<BlockState> matchingStates) {
    public boolean is(BlockState state) {
        return matchingStates.contains(state);
    }
}
