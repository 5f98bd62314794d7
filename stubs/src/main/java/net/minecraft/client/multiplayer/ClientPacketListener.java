// Stand-in for Minecraft (net.minecraft): not the real game. The client's end of the in-process connection to the server.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.impl.networking.PlayLink;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ClientPacketListener implements ICommonPacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** The server's end of this connection. */
    public ServerGamePacketListenerImpl server() {
        return server;
    }

    /** Mod payloads go through the Fabric/NeoForge channels; game packets straight to the server. */
    public void send(Packet<?> packet) {
        if (packet instanceof PlayLink.PayloadPacket payload) {
            PlayLink.toServer(payload.payload());
        } else {
            server.handle(packet);
        }
    }

    /**
     * This stub always gives one fixed set of registries, unlike the game, which uses those the
     * server sent.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    /** Runs a command (without the slash) on the server as this player. */
    public void sendCommand(String command) {
        server.handleChatCommand(command);
    }

    public void sendContainerClose(int containerId) {
        server.handleContainerClose(containerId);
    }

    /** A packet from the server. */
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundMerchantOffersPacket offers) {
            handleMerchantOffers(offers);
        } else {
            throw new IllegalArgumentException("The client has no handler for " + packet.getClass().getName());
        }
    }

    /** Fills the open merchant menu with that id. */
    public void handleMerchantOffers(ClientboundMerchantOffersPacket packet) {
        if (minecraft.player.containerMenu instanceof MerchantMenu menu && menu.containerId == packet.getContainerId()) {
            menu.setOffers(packet.getOffers());
            menu.setMerchantLevel(packet.getVillagerLevel());
            menu.setXp(packet.getVillagerXp());
            menu.setShowProgressBar(packet.showProgress());
            menu.setCanRestock(packet.canRestock());
        }
    }

    /** The server opened a trade: make the menu, fill it, show the screen. */
    public void handleOpenMerchant(int containerId, Component title, ClientboundMerchantOffersPacket offers) {
        LocalPlayer player = minecraft.player;
        MerchantMenu menu = new MerchantMenu(containerId, player.getInventory());
        player.containerMenu = menu;
        handleMerchantOffers(offers);
        minecraft.gui.setScreen(new MerchantScreen(menu, player.getInventory(), title));
    }

    public void handleContainerClose(int containerId) {
        if (minecraft.player.containerMenu.containerId == containerId) minecraft.player.clientSideCloseContainer();
    }

    public void handleSystemChat(Component message, boolean overlay) {
        if (overlay) {
            minecraft.player.sendOverlayMessage(message);
        } else {
            minecraft.player.sendSystemMessage(message);
        }
    }

    public void handleTeleport(double x, double y, double z, float yRot, float xRot) {
        minecraft.player.moveTo(x, y, z, yRot, xRot);
    }
}
