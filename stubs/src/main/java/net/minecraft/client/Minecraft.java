// Stand-in for Minecraft (net.minecraft): not the real game. The client: its player and level, screens, tick and frame.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.impl.networking.PlayLink;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final long seed;
    private final int opLevel;
    private final String playerName;
    /** The server the player is on, and the launcher's dedicated server (ticking whether joined or not). */
    private MinecraftServer server;
    private DedicatedServer dedicated;
    private ServerData currentServer;
    private boolean shiftDown;
    private boolean running = true;
    public int mouseX;
    public int mouseY;

    /** opLevel: the joining player's operator level, or -1 for 4 in singleplayer and 0 on a dedicated server. */
    public Minecraft(long seed, int opLevel, String playerName) {
        this.seed = seed;
        this.opLevel = opLevel;
        this.playerName = playerName;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return server instanceof IntegratedServer integrated ? integrated : null;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs on the client's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Called by the create-world screen: a flat singleplayer world with the player in it. */
    public void createWorld(WorldCreationUiState ui) {
        startIntegratedServer(ui.getName(), ui.getGameMode() == WorldCreationUiState.SelectedGameMode.CREATIVE);
    }

    public void startIntegratedServer(String levelName, boolean creative) {
        server = new IntegratedServer(levelName, seed, opLevel < 0 ? 4 : opLevel);
        join(server, null, creative);
    }

    /** The launcher's dedicated server; it ticks with the client from now on, joined or not. */
    public void host(DedicatedServer dedicated) {
        this.dedicated = dedicated;
    }

    /** Joins the hosted dedicated server when the address is its own; false otherwise. */
    public boolean connect(ServerData data) {
        // Only the hosted dedicated server can be joined here, whereas the game connects over the
        // network to any address.
        if (dedicated == null || !address(data.ip).equals(address(dedicated.getAddress()))) {
            return false;
        }
        server = dedicated;
        join(dedicated, data, false);
        return true;
    }

    private static String address(String ip) {
        String host = ip.trim().replace("localhost", "127.0.0.1");
        return host.contains(":") ? host : host + ":25565";
    }

    private void join(MinecraftServer target, ServerData data, boolean creative) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        ServerPlayer twin = target.placeNewPlayer(profile);
        twin.getAbilities().instabuild = creative;
        level = new ClientLevel(this, target.overworld().store());
        ClientPacketListener connection = new ClientPacketListener(this, twin.connection);
        twin.connection.setClient(connection);
        player = new LocalPlayer(this, level, connection, twin);
        gameMode = new MultiPlayerGameMode(this, connection);
        currentServer = data;
        gui.setScreen(null);
        PlayLink.connect(this, target, twin);
    }

    /** Leaves the world (the DISCONNECT events fire); a singleplayer server stops with it. */
    public void disconnect() {
        if (player == null) return;
        PlayLink.disconnect();
        server.remove(player.connection.server().getPlayer());
        player = null;
        level = null;
        gameMode = null;
        currentServer = null;
        server = null;
        gui.setScreen(null);
    }

    /**
     * One tick: queued tasks, the servers (a singleplayer one waits while a pausing screen is
     * open), the HUD and screen, the player, the tick events, one frame; the clock moves 50 ms.
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        Screen open = gui.screen();
        boolean paused = server instanceof IntegratedServer && open != null && open.isPauseScreen();
        if (dedicated != null) dedicated.tick();
        if (server instanceof IntegratedServer && !paused) server.tick();
        gui.tick();
        if (gui.screen() != null) gui.screen().tick();
        if (player != null && !paused) player.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        render(new GuiGraphicsExtractor());
        // Time moves only here, 50 ms per tick, rather than with the real clock as in the game.
        Util.advanceMillis(50);
    }

    /** One frame: the HUD in a world, then the screen on top. */
    public void render(GuiGraphicsExtractor graphics) {
        if (player != null) gui.renderHud(graphics);
        if (gui.screen() != null) gui.screen().extractRenderState(graphics, mouseX, mouseY, 1F);
    }
}
