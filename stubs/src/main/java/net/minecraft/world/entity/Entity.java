// Stand-in for Minecraft (net.minecraft): not the real game. Anything with an id and a position in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id;
    private final String type;
    private final float width;
    private final float height;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean alive = true;
    private Component customName;
    public int tickCount;
    public boolean horizontalCollision;

    /** id 0 takes the next free id; a client player takes its server twin's id. */
    protected Entity(String type, float width, float height, Level level, int id) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.level = level;
        // A nonzero id is kept as given, while Minecraft's constructor takes no id and always
        // draws the next counter value.
        this.id = id != 0 ? id : ENTITY_COUNTER.incrementAndGet();
    }

    /** The entity type's id, e.g. minecraft:villager. */
    public String getTypeId() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isAlive() {
        return alive;
    }

    public void kill() {
        // Only clears the flag, so the entity stays in its level; Minecraft's base Entity.kill
        // removes it.
        alive = false;
    }

    /** Gone from the level at once. */
    public void discard() {
        alive = false;
        level.removeEntity(this);
    }

    public void tick() {
        tickCount++;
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

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    protected float getEyeHeight() {
        return height * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** Standing on a block that is not air. */
    public boolean onGround() {
        // Only the block 0.01 below the entity's centre is checked, whereas in Minecraft onGround
        // is a flag set by collisions during movement.
        BlockPos below = new BlockPos((int) Math.floor(x), (int) Math.floor(y - 0.01), (int) Math.floor(z));
        return level != null && !level.getBlockState(below).isAir();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    /** The custom name, else the type's name. */
    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return Component.translatable("entity." + type.replace(':', '.'));
    }
}
