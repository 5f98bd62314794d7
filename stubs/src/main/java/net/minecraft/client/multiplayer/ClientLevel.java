// Stand-in for Minecraft (net.minecraft): not the real game. The client's view of the shared world.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, Store store) {
        super(store, true);
        this.minecraft = minecraft;
    }

    /**
     * Only the local player; the game lists every loaded player.
     */
    @Override
    protected List<LocalPlayer> players() {
        return minecraft.player == null ? List.of() : List.of(minecraft.player);
    }

    /** Every entity the client has loaded: here the whole shared world. */
    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    /** A client never runs the server's side of the world, even in singleplayer. */
    @Override
    public MinecraftServer getServer() {
        return null;
    }
}
