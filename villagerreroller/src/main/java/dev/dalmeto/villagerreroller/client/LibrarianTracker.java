package dev.dalmeto.villagerreroller.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.phys.AABB;

/** Remembers which villager the player last targeted, by entity id. */
public final class LibrarianTracker {

    /**
     * MIN_VALUE means no villager is remembered; current() returns null for it.
     */
    private static int entityId = Integer.MIN_VALUE;

    /** While set, {@link #remember} leaves the tracked villager unchanged. */
    private static boolean pinned;

    private LibrarianTracker() {
    }

    public static void remember(Entity entity) {
        if (pinned) {
            return;
        }
        if (entity instanceof Villager) {
            entityId = entity.getId();
        } else if (entity instanceof Merchant) {
            entityId = Integer.MIN_VALUE;
        }
    }

    /** Pin a villager so later interactions don't replace it. */
    public static void pin(Villager villager) {
        // pin replaces the target even when one is already pinned.
        pinned = true;
        entityId = villager.getId();
    }

    public static void unpin() {
        pinned = false;
    }

    /**
     * Unless the remembered villager is pinned or within interaction range, bind the
     * closest living villager within 8 blocks.
     */
    public static void bindNearest(Minecraft client) {
        if (pinned && current(client) != null) {
            return;
        }
        // A pin whose villager is gone no longer holds, so a nearby villager can be bound.
        pinned = false;
        if (client.player == null || client.level == null) {
            return;
        }
        Villager remembered = current(client);
        if (remembered != null && McBridge.withinEntity(client.player, remembered)) {
            return;
        }
        // Reaches 8 blocks out in every direction from the player's bounding box.
        AABB box = client.player.getBoundingBox().inflate(8.0);
        Villager nearest = null;
        double best = Double.MAX_VALUE;
        for (Villager villager : McBridge.nearby(client.level, Villager.class, box)) {
            if (!villager.isAlive()) {
                continue;
            }
            // Squared distance ranks the candidates in the same order as true distance and avoids
            // a square root.
            double distance = villager.distanceToSqr(client.player);
            if (distance < best) {
                best = distance;
                nearest = villager;
            }
        }
        if (nearest != null) {
            remember(nearest);
        }
    }

    public static Villager current(Minecraft client) {
        if (client.level == null || entityId == Integer.MIN_VALUE) {
            return null;
        }
        // The id may refer to an entity that is gone or dead, so the type and alive checks run on
        // every call.
        var entity = client.level.getEntity(entityId);
        return entity instanceof Villager villager && villager.isAlive() ? villager : null;
    }

    /** Whether the remembered villager is currently a librarian. */
    public static boolean currentIsLibrarian(Minecraft client) {
        Villager villager = current(client);
        return villager != null && McBridge.isLibrarian(villager);
    }

}
