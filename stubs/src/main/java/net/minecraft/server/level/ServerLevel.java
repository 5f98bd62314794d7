// Stand-in for Minecraft (net.minecraft): not the real game. The server's view of the shared world; it runs the world's ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, Store store) {
        super(store, false);
        this.server = server;
    }

    @Override
    protected List<ServerPlayer> players() {
        return server.getPlayerList();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Advances the clocks and ticks every entity, players last. */
    public void tick() {
        advanceTime(server.getGameRule("advance_time", true));
        for (Entity entity : new ArrayList<>(getAllEntities())) entity.tick();
    }
}
