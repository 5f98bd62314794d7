// Stand-in for Minecraft (net.minecraft): not the real game. A server entry of the multiplayer list.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
