package dev.dalmeto.villagerreroller.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.phys.AABB;

/**
 * Tracks one villager by entity id; Integer.MIN_VALUE means no target. All state is static and
 * shared.
 */
public final class LibrarianTracker {
    private static int entityId = Integer.MIN_VALUE;
    private static boolean pinned;

    private LibrarianTracker() {
    }

    public static void remember(Entity entity) {
        if (pinned) {
            // A pinned villager is not replaced by later interactions.
            return;
        }
        // Villagers become the current target; any other merchant (e.g. a wandering trader) clears it.
        if (entity instanceof Villager) {
            entityId = entity.getId();
        } else if (entity instanceof Merchant) {
            entityId = Integer.MIN_VALUE;
        }
    }

    // Binds to this villager and holds it against being replaced until unpinned.
    public static void pin(Villager villager) {
        pinned = true;
        // Pinning always replaces the target, even when another villager was pinned.
        entityId = villager.getId();
    }

    // Resumes normal tracking.
    public static void unpin() {
        // The target is kept after unpinning; only the next interaction or rescan can change it.
        pinned = false;
    }

    // Bind the target to the nearest alive villager within 8 blocks of the player.
    // Keeps a pinned villager as long as it is still loaded and alive.
    public static void bindNearest(Minecraft client) {
        if (pinned && current(client) != null) {
            // The pinned villager is still present; a stale pin falls through to a rescan.
            return;
        }
        // A pin whose villager is gone no longer holds, so the rescan below can bind another.
        pinned = false;
        if (client.player == null || client.level == null) {
            return;
        }
        // With a stale pin this still reads the same id, which resolves to null, so the scan below
        // runs.
        Villager cached = current(client);
        if (cached != null && McBridge.withinEntity(client.player, cached)) {
            // Already bound to a villager within interaction range.
            return;
        }
        // The box reaches 8 blocks past the player's bounds on every axis; distance is compared
        // squared, so no square root is needed.
        AABB box = client.player.getBoundingBox().inflate(8.0);
        Villager nearest = null;
        double bestDist = Double.MAX_VALUE;
        for (Villager villager : McBridge.nearby(client.level, Villager.class, box)) {
            if (!villager.isAlive()) {
                continue;
            }
            double dist = villager.distanceToSqr(client.player);
            if (dist < bestDist) {
                bestDist = dist;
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
        Entity entity = client.level.getEntity(entityId);
        // An id can be reused or its entity unloaded or dead; any such case yields null.
        return entity instanceof Villager villager && villager.isAlive() ? villager : null;
    }

    public static boolean currentIsLibrarian(Minecraft client) {
        Entity entity = current(client);
        return entity != null && McBridge.isLibrarian(entity);
    }
}
