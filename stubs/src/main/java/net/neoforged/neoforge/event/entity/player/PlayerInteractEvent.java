// Stand-in for NeoForge: player interaction events, posted on both sides.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;

    protected PlayerInteractEvent(Player player) {
        this.player = player;
    }

    public Level getLevel() {
        return player.level();
    }

    /** Posted before a player interacts with a specific entity. */
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        /**
         * Not cancellable here, unlike NeoForge, where cancelling stops the interaction.
         */
        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
