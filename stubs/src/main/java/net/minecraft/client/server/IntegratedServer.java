// Stand-in for Minecraft (net.minecraft): not the real game. The singleplayer server the client runs for its own world.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(String levelName, long seed, int opLevel) {
        super(levelName, seed, opLevel);
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
