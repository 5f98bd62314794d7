// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

// Nothing reads the hit entity, so it is not kept.
public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity entity) {
    }
}
