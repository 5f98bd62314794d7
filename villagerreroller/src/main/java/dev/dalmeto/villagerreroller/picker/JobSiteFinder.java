/*
 * Scans the blocks around a villager for a job-site block that its profession accepts and returns
 * the best position, or null. A block the player can reach, as McBridge.withinBlock decides, is
 * preferred over one that is not. Among blocks with the same reach result, the one nearest the
 * villager wins.
 */
package dev.dalmeto.villagerreroller.picker;

import dev.dalmeto.villagerreroller.client.McBridge;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class JobSiteFinder {
    /**
     * Horizontal scan radius. The vertical range is fixed at ±3, so the box is 13×7×13 blocks.
     */
    private static final int RADIUS = 6;

    private JobSiteFinder() {}

    public static BlockPos find(Minecraft client, Villager villager) {
        if (client.level == null || villager == null) {
            return null;
        }
        Player player = client.player;
        BlockPos origin = villager.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        boolean bestInReach = false;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    BlockState state = client.level.getBlockState(pos);
                    Optional<Holder<PoiType>> type = PoiTypes.forState(state);
                    if (type.isEmpty() || !McBridge.isJobSite(villager, type.get())) {
                        continue;
                    }
                    // With no player, every block counts as out of reach, so only distance
                    // decides.
                    boolean inReach = player != null && McBridge.withinBlock(player, pos);
                    double distance = villager.distanceToSqr(Vec3.atCenterOf(pos));
                    // A reachable block always beats an unreachable one. A farther reachable block
                    // is not replaced by a nearer unreachable one. For equal distances the block
                    // found first is kept.
                    boolean better = best == null
                            || (inReach && !bestInReach)
                            || (inReach == bestInReach && distance < bestDistance);
                    if (better) {
                        best = pos.immutable();
                        bestDistance = distance;
                        bestInReach = inReach;
                    }
                }
            }
        }
        return best;
    }
}
