// Stand-in for Minecraft (net.minecraft): not the real game. What the client and the server player have in common.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    /**
     * These ranges are fixed here, while the real player reads them from its block and entity
     * interaction range attributes, so changing those attributes has no effect in this stub.
     */
    public static final double BLOCK_RANGE = 4.5;
    public static final double ENTITY_RANGE = 3.0;
    private final GameProfile profile;
    private final Inventory inventory;
    private final Abilities abilities;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public float experienceProgress;

    /** The client and server player of one connection share the inventory and abilities. */
    protected Player(Level level, GameProfile profile, int id, Inventory inventory, Abilities abilities) {
        super("minecraft:player", 0.6F, 1.8F, level, id);
        this.profile = profile;
        this.uuid = profile.id();
        this.inventory = inventory;
        this.abilities = abilities;
        inventoryMenu = new InventoryMenu(inventory);
        containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    @Override
    protected float getEyeHeight() {
        return 1.62F;
    }

    public abstract void sendOverlayMessage(Component message);

    public abstract void sendSystemMessage(Component message);

    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double range = BLOCK_RANGE + extra;
        return distanceSqr(new AABB(pos), getEyePosition()) < range * range;
    }

    public boolean isWithinEntityInteractionRange(Entity entity, double extra) {
        double range = ENTITY_RANGE + extra;
        return distanceSqr(entity.getBoundingBox(), getEyePosition()) < range * range;
    }

    private static double distanceSqr(AABB box, Vec3 point) {
        double dx = Math.max(0, Math.max(box.minX - point.x, point.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - point.y, point.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - point.z, point.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz;
    }

    public int getXpNeededForNextLevel() {
        return xpNeeded(experienceLevel);
    }

    private static int xpNeeded(int level) {
        if (level >= 30) return 112 + (level - 30) * 9;
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** Adds (or, negative, takes) points and recomputes level and progress; never below zero. */
    public void giveExperiencePoints(int points) {
        int total = Math.round(experienceProgress * getXpNeededForNextLevel());
        for (int level = 0; level < experienceLevel; level++) total += xpNeeded(level);
        total = Math.max(0, total + points);
        experienceLevel = 0;
        while (total >= xpNeeded(experienceLevel)) total -= xpNeeded(experienceLevel++);
        experienceProgress = total / (float) xpNeeded(experienceLevel);
    }
}
