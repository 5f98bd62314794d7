package dev.dalmeto.villagerreroller.server;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server half of the dedicated proof (ServerJoinHarness "with" mode), which expects a librarian and
 * a lectern near spawn. Inert unless the server runs with
 * {@code -Dvillager_reroller.serverHarness=with}.
 */
public final class DedicatedProof {
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");

    private DedicatedProof() {
    }

    /**
     * When a player joins a dedicated server, puts a lectern beside them and a villager next to it,
     * which takes the librarian job there, unless a lectern is already in reach.
     */
    public static void hook() {
        // The property defaults to empty, so only the exact value with registers the listener. Any
        // other value leaves joins untouched.
        if (!"with".equals(System.getProperty("villager_reroller.serverHarness", ""))) {
            return;
        }
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Integrated servers are skipped even when the property is set.
            if (server.isDedicatedServer()) {
                ready(server, handler.getPlayer());
            }
        });
    }

    private static void ready(MinecraftServer server, ServerPlayer player) {
        BlockPos feet = player.blockPosition();
        // Scans an 11 by 6 by 11 box of 726 positions, from two blocks below the feet to three
        // above.
        for (int x = -5; x <= 5; x++) {
            for (int y = -2; y <= 3; y++) {
                for (int z = -5; z <= 5; z++) {
                    BlockPos pos = feet.offset(x, y, z);
                    if (player.level().getBlockState(pos).is(Blocks.LECTERN)
                            && player.isWithinBlockInteractionRange(pos, 0)) {
                        LOGGER.info("Dedicated proof: lectern already in reach at {}", pos);
                        return;
                    }
                }
            }
        }
        // Placed two blocks along +x at foot level. setblock replaces whatever stood there.
        BlockPos lectern = feet.offset(2, 0, 0);
        CommandSourceStack source = player.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(source, "setblock " + lectern.getX() + " "
                + lectern.getY() + " " + lectern.getZ() + " minecraft:lectern");
        // For a lectern at 10 64 20 the villager spawns at 10.5 64 21.5, the centre of the block
        // next to it along +z.
        server.getCommands().performPrefixedCommand(source, "summon minecraft:villager "
                + (lectern.getX() + 0.5) + " " + lectern.getY() + " " + (lectern.getZ() + 1.5));
        LOGGER.info("Dedicated proof: readied a lectern at {} and a villager beside it", lectern);
    }
}
