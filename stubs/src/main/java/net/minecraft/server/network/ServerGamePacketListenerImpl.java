// Stand-in for Minecraft (net.minecraft): not the real game. The server's end of a player's connection: it checks and applies what the client asks.
package net.minecraft.server.network;

import java.util.List;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerGamePacketListenerImpl {
    /** Extra reach the server allows for block actions, as the client's aim may lag a little. */
    private static final double BLOCK_SLACK = 1.0;
    private final ServerPlayer player;
    private ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ClientPacketListener client() {
        return client;
    }

    public void setClient(ClientPacketListener client) {
        this.client = client;
    }

    /** To the client. */
    public void send(Packet<?> packet) {
        client.handle(packet);
    }

    /** From the client. */
    public void handle(Packet<?> packet) {
        if (packet instanceof ServerboundMovePlayerPacket move) {
            player.setPos(move.getX(), move.getY(), move.getZ());
            player.setYRot(move.getYRot());
            player.setXRot(move.getXRot());
            player.setYHeadRot(move.getYRot());
        } else {
            throw new IllegalArgumentException("The server has no handler for " + packet.getClass().getName());
        }
    }

    public void handleChatCommand(String command) {
        Commands.perform(player, command);
    }

    public void handleContainerClose(int containerId) {
        if (player.containerMenu.containerId == containerId) player.doCloseContainer();
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input) {
        if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slot, button, input, player);
    }

    /**
     * Takes offer {@code index} (0-based) of the open trade: pays both costs from the inventory, gives
     * the result; the villager's offer is used once more and the villager gains its xp; the client
     * gets the new offers. False when there is no such offer, it is sold out, or the player cannot pay.
     */
    public boolean handleTrade(int containerId, int index) {
        if (player.containerMenu.containerId != containerId || !(player.containerMenu instanceof MerchantMenu menu)
                || !(menu.getTrader() instanceof Villager villager) || index < 0 || index >= villager.getOffers().size()) {
            return false;
        }
        MerchantOffer offer = villager.getOffers().get(index);
        Inventory inventory = player.getInventory();
        if (offer.isOutOfStock() || count(inventory, offer.getCostA()) < offer.getCostA().getCount()
                || count(inventory, offer.getCostB()) < offer.getCostB().getCount()) {
            return false;
        }
        for (ItemStack cost : List.of(offer.getCostA(), offer.getCostB())) {
            if (!cost.isEmpty()) inventory.clearMatching(held -> ItemStack.isSameItemSameComponents(held, cost), cost.getCount());
        }
        inventory.add(offer.getResult().copy());
        offer.increaseUses();
        villager.setVillagerXp(villager.getVillagerXp() + offer.getXp());
        menu.setOffers(villager.getOffers().copy());
        menu.setXp(villager.getVillagerXp());
        send(new ClientboundMerchantOffersPacket(containerId, menu.getOffers().copy(), menu.getTraderLevel(),
                menu.getTraderXp(), menu.showProgressBar(), menu.canRestock()));
        return true;
    }

    private static int count(Inventory inventory, ItemStack cost) {
        int count = 0;
        for (ItemStack held : inventory.getNonEquipmentItems()) {
            if (!cost.isEmpty() && ItemStack.isSameItemSameComponents(held, cost)) count += held.getCount();
        }
        return count;
    }

    /** Use on an entity in reach: the hooks first, then a villager opens its trade. */
    public InteractionResult handleInteract(Entity entity, InteractionHand hand, EntityHitResult hit) {
        if (!entity.isAlive() || entity.level() != player.level() || !player.isWithinEntityInteractionRange(entity, 0)) {
            return InteractionResult.FAIL;
        }
        InteractionResult hooked = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, entity, hit);
        if (hooked != InteractionResult.PASS) return hooked;
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity));
        if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) return InteractionResult.FAIL;
        if (entity instanceof Villager villager && hand == InteractionHand.MAIN_HAND && villager.canTradeWith(player)) {
            player.openMerchant(villager);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Places the held block item against the clicked face (or into the clicked air), using one. */
    public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        ItemStack held = hand == InteractionHand.MAIN_HAND ? player.getMainHandItem() : ItemStack.EMPTY;
        BlockPos clicked = hit.getBlockPos();
        if (!(held.getItem() instanceof BlockItem item) || !player.isWithinBlockInteractionRange(clicked, BLOCK_SLACK)) {
            return InteractionResult.PASS;
        }
        Level level = player.level();
        BlockPos target = level.getBlockState(clicked).isAir() ? clicked : clicked.relative(hit.getDirection());
        if (!level.getBlockState(target).isAir()) return InteractionResult.FAIL;
        // Only a player standing there blocks the block; mobs are pushed aside.
        for (Player other : level.getServer().getPlayerList()) {
            if (other.getBoundingBox().intersects(new AABB(target))) return InteractionResult.FAIL;
        }
        level.setBlock(target, item.getBlock().defaultBlockState());
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
            if (held.isEmpty()) player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The client finished breaking a block: it goes, and in survival its item goes into the
     * inventory (when the held item may harvest it) and a damageable tool loses one durability.
     */
    public boolean handleDestroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed() < 0 || !player.isWithinBlockInteractionRange(pos, BLOCK_SLACK)) {
            return false;
        }
        ItemStack tool = player.getMainHandItem();
        level.removeBlock(pos);
        if (player.getAbilities().instabuild) return true;
        if (!state.requiresCorrectToolForDrops() || tool.getItem().isCorrectToolForDrops(tool, state)) {
            player.getInventory().add(new ItemStack(state.getBlock().asItem()));
        }
        if (tool.isDamageableItem() && state.getDestroySpeed() > 0) {
            tool.setDamageValue(tool.getDamageValue() + 1);
            if (tool.getDamageValue() >= tool.getMaxDamage()) {
                player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
            }
        }
        return true;
    }
}
