// Stand-in for Minecraft (net.minecraft): not the real game. The client's actions on the world, sent to the server.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private BlockPos destroyPos;
    private float destroyProgress;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Client-side hooks first; then the server checks reach and a villager opens its trade. */
    public InteractionResult interact(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
        minecraft.player.sendPosition();
        InteractionResult hooked = UseEntityCallback.EVENT.invoker().interact(player, minecraft.level, hand, entity, hit);
        if (hooked != InteractionResult.PASS) return hooked;
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity));
        if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) return InteractionResult.FAIL;
        return connection.server().handleInteract(entity, hand, hit);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        player.sendPosition();
        return connection.server().handleUseItemOn(hand, hit);
    }

    /** Creative breaks at once; otherwise the first tick's progress counts, and a fast enough tool breaks at once. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        minecraft.player.sendPosition();
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) return false;
        if (minecraft.player.getAbilities().instabuild) return connection.server().handleDestroyBlock(pos);
        destroyPos = pos.immutable();
        destroyProgress = 0;
        return continueDestroyBlock(pos, face);
    }

    /** One tick of mining the block; it breaks when the progress reaches 1. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (minecraft.player.getAbilities().instabuild || !pos.equals(destroyPos)) return startDestroyBlock(pos, face);
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            stopDestroyBlock();
            return false;
        }
        destroyProgress += progressPerTick(minecraft.player.getMainHandItem(), state);
        if (destroyProgress < 1) return true;
        stopDestroyBlock();
        minecraft.player.sendPosition();
        return connection.server().handleDestroyBlock(pos);
    }

    public void stopDestroyBlock() {
        destroyPos = null;
        destroyProgress = 0;
    }

    /** The held item's speed over the block's hardness, over 30 more when it can harvest the block, over 100 when not. */
    private static float progressPerTick(ItemStack held, BlockState state) {
        float hardness = state.getDestroySpeed();
        if (hardness < 0) return 0;
        if (hardness == 0) return 1;
        boolean harvests = !state.requiresCorrectToolForDrops() || held.getItem().isCorrectToolForDrops(held, state);
        return held.getItem().getDestroySpeed(held, state) / hardness / (harvests ? 30 : 100);
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        connection.server().handleContainerInput(containerId, slot, button, input);
    }
}
