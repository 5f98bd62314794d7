// Stand-in for Minecraft (net.minecraft): not the real game. The client's half of the player; it moves and sends its position.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private double sentX;
    private double sentY;
    private double sentZ;
    private float sentYRot;
    private float sentXRot;

    /** Same id, profile, inventory and abilities as the server player it mirrors. */
    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer twin) {
        super(level, twin.getGameProfile(), twin.getId(), twin.getInventory(), twin.getAbilities());
        this.minecraft = minecraft;
        this.connection = connection;
        moveTo(twin.getX(), twin.getY(), twin.getZ(), twin.getYRot(), twin.getXRot());
    }

    /** A move the server made (teleport): taken over without sending it back. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setYHeadRot(yRot);
        sentX = x;
        sentY = y;
        sentZ = z;
        sentYRot = yRot;
        sentXRot = xRot;
    }

    /** Tells the server where the player is and looks, when that changed. */
    public void sendPosition() {
        // Nothing is sent while position and look are unchanged; Minecraft's player also resends
        // its position every 20 ticks even when it has not moved.
        if (getX() == sentX && getY() == sentY && getZ() == sentZ && getYRot() == sentYRot && getXRot() == sentXRot) {
            return;
        }
        connection.send(new ServerboundMovePlayerPacket.PosRot(getX(), getY(), getZ(), getYRot(), getXRot(),
                onGround(), horizontalCollision));
        moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
    }

    @Override
    public void tick() {
        super.tick();
        sendPosition();
    }

    /** Tells the server, then closes the menu and the screen here. */
    public void closeContainer() {
        connection.sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.gui.setScreen(null);
    }

    @Override
    public void sendOverlayMessage(Component message) {
        minecraft.gui.setOverlayMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.addChat(message);
    }
}
