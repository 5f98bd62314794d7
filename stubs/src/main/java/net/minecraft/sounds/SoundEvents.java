// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(Identifier.withDefaultNamespace("entity.experience_orb.pickup"));

    private SoundEvents() {
    }
}
