// Stand-in for Minecraft (net.minecraft): not the real game. An entity that swings and dies.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /** Ticks a swing lasts, and ticks a dead body stays before it is removed. */
    private static final int SWING_TICKS = 6;
    private static final int DEATH_TICKS = 20;
    public boolean swinging;
    public int swingTime;
    public int deathTime;

    protected LivingEntity(String type, float width, float height, Level level, int id) {
        super(type, width, height, level, id);
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        // Ignores its arguments; Minecraft also records which hand swings.
        swinging = true;
        swingTime = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (swinging && ++swingTime >= SWING_TICKS) {
            swinging = false;
            swingTime = 0;
        }
        if (!isAlive() && ++deathTime >= DEATH_TICKS) {
            discard();
        }
    }
}
