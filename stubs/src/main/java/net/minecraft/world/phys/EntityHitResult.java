// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    // Hit at the entity's position.
    public EntityHitResult(Entity entity) {
        super(new Vec3(entity.getX(), entity.getY(), entity.getZ()));
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
