// Stand-in for Minecraft (net.minecraft): not the real game. The server's half of a connected player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final PermissionSet permissions;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile, int opLevel) {
        super(level, profile, 0, new Inventory(), new Abilities());
        // Permissions are fixed once, from the operator level given here, whereas Minecraft works
        // them out from the server's operator list.
        permissions = PermissionSet.forLevel(PermissionLevel.byId(opLevel));
        connection = new ServerGamePacketListenerImpl(this);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** Opens a trade with the villager: a server menu over a copy of its offers, then the client's screen. */
    public void openMerchant(Villager villager) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        int level = villager.getVillagerData().level();
        MerchantMenu menu = new MerchantMenu(containerCounter, getInventory(), villager, villager.getOffers().copy(),
                level, villager.getVillagerXp(), true, true);
        containerMenu = menu;
        villager.setTradingPlayer(this);
        // The client's handler is called directly in this process, whereas Minecraft sends the
        // offers to the client as a packet over the connection.
        connection.client().handleOpenMerchant(containerCounter, villager.getName(),
                new ClientboundMerchantOffersPacket(containerCounter, menu.getOffers(), level, villager.getVillagerXp(),
                        true, true));
    }

    /** Server-initiated close: the client's screen closes too. */
    public void closeContainer() {
        // The client closes its screen through a direct handler call, whereas Minecraft sends a
        // close packet.
        connection.client().handleContainerClose(containerMenu.containerId);
        doCloseContainer();
    }

    /** Back to the inventory menu; a villager stops trading with this player. */
    public void doCloseContainer() {
        if (containerMenu instanceof MerchantMenu menu && menu.getTrader() instanceof Villager villager
                && villager.getTradingPlayer() == this) {
            villager.setTradingPlayer(null);
        }
        containerMenu = inventoryMenu;
    }

    public void teleportTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setYHeadRot(yRot);
        connection.client().handleTeleport(x, y, z, yRot, xRot);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        connection.client().handleSystemChat(message, true);
    }

    @Override
    public void sendSystemMessage(Component message) {
        connection.client().handleSystemChat(message, false);
    }

    /** An open menu whose trader is gone or busy elsewhere closes. */
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) closeContainer();
    }
}
