// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet<Object> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    /**
     * Unlike the game, onGround and horizontalCollision are dropped, and the getters take no
     * fallback because there are no hasPos or hasRot flags.
     */
    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround,
            boolean horizontalCollision) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    // Position and look.
    public static final class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
            super(x, y, z, yRot, xRot, onGround, horizontalCollision);
        }
    }
}
