// Stand-in for Minecraft (net.minecraft): not the real game. A dedicated server, run in the launcher's process; clients join it by address.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    private final String address;

    public DedicatedServer(String levelName, long seed, int opLevel, String address) {
        super(levelName, seed, opLevel);
        this.address = address;
    }

    @Override
    public boolean isDedicatedServer() {
        return true;
    }

    /** host:port, e.g. 127.0.0.1:25565. */
    public String getAddress() {
        return address;
    }
}
