// Stand-in for Minecraft (net.minecraft): not the real game. A server entry of the multiplayer list.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
