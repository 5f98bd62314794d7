// Stand-in for Minecraft (net.minecraft): not the real game. A server in this process: one flat overworld, its players, rules and task queue.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.WorldData;

public abstract class MinecraftServer {
    /** The flat world: grass at y=0 from -HALF to HALF-1 on x and z. */
    private static final int HALF = 32;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<String, String> gameRules = new HashMap<>();
    private final ServerLevel overworld;
    private final WorldData worldData;
    private final int opLevel;
    private final Commands commands = new Commands();

    protected MinecraftServer(String levelName, long seed, int opLevel) {
        this.worldData = () -> levelName;
        this.opLevel = opLevel;
        overworld = new ServerLevel(this, new Level.Store(seed));
        // The world is a fixed 64 by 64 layer of grass built here, unlike Minecraft, which loads
        // or generates its levels.
        for (int x = -HALF; x < HALF; x++) {
            for (int z = -HALF; z < HALF; z++) {
                overworld.setBlock(new BlockPos(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
    }

    public abstract boolean isDedicatedServer();

    /** Runs on the server's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public List<ServerPlayer> getPlayerList() {
        return players;
    }

    /** A player joins at the spawn point (0.5, 1, 0.5). */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        ServerPlayer player = new ServerPlayer(overworld, profile, opLevel);
        player.setPos(0.5, 1, 0.5);
        players.add(player);
        return player;
    }

    public void remove(ServerPlayer player) {
        player.doCloseContainer();
        players.remove(player);
    }

    /** Queued tasks (also those they queue), then the world. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        overworld.tick();
    }

    public boolean getGameRule(String name, boolean fallback) {
        String value = gameRules.get(name);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    public String getGameRule(String name) {
        return gameRules.get(name);
    }

    public void setGameRule(String name, String value) {
        gameRules.put(name, value);
    }
}
