// Stand-in for Minecraft (net.minecraft): not the real game. The launcher: loads the mods, starts the world, and plays typed input.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.tomlj.Toml;
import org.tomlj.TomlArray;

/**
 * Options: --gameDir DIR (run), --loader fabric|neoforge (fabric), --title,
 * --server integrated|dedicated (integrated), --without MODID, --serverWithout MODID, --seed N (0),
 * --op LEVEL (4 in singleplayer, 0 on the dedicated server), --username NAME (Player),
 * --address HOST:PORT (the dedicated server's address, 127.0.0.1:25565; only a name in this process).
 * Input, one line each: /command, use, click LABEL, mouse X Y [right], scroll X Y N, key NAME,
 * type TEXT, shift on|off, tick [N], modconfig MODID, screen, trade N, disconnect, quit. A blank line or # comment does nothing.
 */
public final class Main {
    private static final int SHIFT = 1;
    private static boolean neoforge;
    private static String neoforgeModId;

    private Main() {
    }

    /** A line that cannot be carried out; reported without a stack trace. */
    private static final class InputError extends RuntimeException {
        InputError(String message) {
            super(message);
        }
    }

    /**
     * Unlike the game's own client entry point, which opens a window and runs the render loop,
     * this main drives a windowless client. It reads commands one per line from standard input and
     * draws a single frame after each command.
     */
    public static void main(String[] args) throws IOException, ReflectiveOperationException, URISyntaxException {
        // The NeoForge bus logs through log4j-api; its simple logger avoids the missing-backend warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The game's own launcher defaults the game directory to the working directory itself;
        // this stub defaults to a "run" folder under it.
        Path gameDir = Path.of("run");
        String loader = "fabric";
        String serverKind = "integrated";
        // The game's own launcher defaults the name to "Player" followed by a number taken from
        // the clock; this stub always uses the fixed name Player.
        String username = "Player";
        String address = "127.0.0.1:25565";
        boolean title = false;
        long seed = 0;
        int op = -1;
        List<String> without = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--loader" -> loader = args[++i];
                case "--title" -> title = true;
                case "--server" -> serverKind = args[++i];
                case "--without" -> without.add(args[++i]);
                case "--serverWithout" -> FabricLoader.excludeOnServer(args[++i]);
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--op" -> op = Integer.parseInt(args[++i]);
                case "--username" -> username = args[++i];
                case "--address" -> address = args[++i];
                // An unrecognized option stops the launch here with an exception. The game's own
                // option parser instead logs unrecognized arguments as ignored and carries on.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (!List.of("fabric", "neoforge").contains(loader) || !List.of("integrated", "dedicated").contains(serverKind)) {
            throw new IllegalArgumentException("--loader is fabric or neoforge, --server is integrated or dedicated");
        }
        Files.createDirectories(gameDir);
        FabricLoader.setGameDir(gameDir);
        without.forEach(FabricLoader::exclude);
        Minecraft minecraft = new Minecraft(seed, op, username);
        neoforge = loader.equals("neoforge");
        // The game's own Main runs no mod code. In this stub the launcher itself constructs the
        // NeoForge @Mod classes, or runs the Fabric "main" entrypoints followed by the "client"
        // ones, before any world or screen exists.
        if (neoforge) {
            constructNeoForgeMods(without);
        } else {
            for (EntrypointContainer<ModInitializer> mod : FabricLoader.getInstance().getEntrypointContainers("main", ModInitializer.class)) {
                FabricLoader.initializing(mod.getProvider().getMetadata().getId());
                mod.getEntrypoint().onInitialize();
            }
            FabricLoader.initializing(null);
            for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
                mod.onInitializeClient();
            }
        }
        if (serverKind.equals("dedicated")) {
            // The game's own client Main never hosts a dedicated server. Here one runs in the same
            // process, and its address is only a name the client connects by, with no network
            // socket involved.
            minecraft.host(new DedicatedServer("world", seed, op < 0 ? 0 : op, address));
        }
        if (title) {
            minecraft.gui.setScreen(new TitleScreen());
        } else if (serverKind.equals("dedicated")) {
            minecraft.connect(new ServerData(address));
        } else {
            minecraft.startIntegratedServer("New World", false);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; minecraft.isRunning() && (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                input(minecraft, line);
                // The game draws frames between inputs; widgets that update as they draw see this one.
                if (minecraft.isRunning()) minecraft.render(new GuiGraphicsExtractor());
            } catch (InputError e) {
                System.out.println("! " + e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
        }
        minecraft.disconnect();
    }

    /**
     * Finds the mods as NeoForge's loader does: every META-INF/neoforge.mods.toml on the class path
     * declares mod ids, and the @Mod class among that mod's own classes that carries a declared id
     * is constructed. A @Mod class whose id no metadata declares is not loaded.
     */
    private static void constructNeoForgeMods(List<String> without) throws IOException, ReflectiveOperationException, URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            TomlArray mods;
            try (InputStream in = url.openStream()) {
                mods = Toml.parse(in).getArrayOrEmpty("mods");
            }
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < mods.size(); i++) ids.add(mods.getTable(i).getString("modId"));
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && ids.contains(mod.value()) && !without.contains(mod.value())) constructNeoForgeMod(type, mod);
            }
        }
        if (neoforgeModId == null) System.out.println("No NeoForge mod found: no META-INF/neoforge.mods.toml on the class path declares one");
    }

    /** Constructs the @Mod class with a fresh mod bus, then posts RegisterKeyMappingsEvent on it. */
    private static void constructNeoForgeMod(Class<?> type, Mod mod) throws ReflectiveOperationException {
        neoforgeModId = mod.value();
        IEventBus modBus = BusBuilder.builder().build();
        FabricLoader.initializing(mod.value());
        type.getConstructor(IEventBus.class).newInstance(modBus);
        FabricLoader.initializing(null);
        modBus.post(new RegisterKeyMappingsEvent());
    }

    private static void input(Minecraft minecraft, String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        Screen screen = minecraft.gui.screen();
        int modifiers = minecraft.hasShiftDown() ? SHIFT : 0;
        if (line.startsWith("/")) {
            if (minecraft.player == null) throw new InputError("not in a world");
            minecraft.player.connection.sendCommand(line.substring(1));
            return;
        }
        switch (words[0]) {
            case "use" -> use(minecraft);
            case "trade" -> trade(minecraft, (int) number(words, 1));
            case "click" -> click(needScreen(screen), rest, modifiers);
            case "mouse" -> {
                MouseButtonEvent event = mouse(minecraft, words, words.length > 3 && words[3].equals("right") ? 1 : 0, modifiers);
                needScreen(screen).mouseClicked(event, false);
                screen.mouseReleased(event);
            }
            case "scroll" -> {
                mouse(minecraft, words, 0, modifiers);
                needScreen(screen).mouseScrolled(minecraft.mouseX, minecraft.mouseY, 0, number(words, 3));
            }
            case "key" -> key(minecraft, screen, arg(words, 1), modifiers);
            case "type" -> {
                needScreen(screen);
                rest.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
            }
            case "shift" -> minecraft.setShiftDown(arg(words, 1).equals("on"));
            case "tick" -> {
                int ticks = words.length > 1 ? (int) number(words, 1) : 1;
                for (int i = 0; i < ticks && minecraft.isRunning(); i++) minecraft.tick();
            }
            case "modconfig" -> modConfig(minecraft, arg(words, 1));
            case "screen" -> printScreen(minecraft);
            case "disconnect" -> {
                if (minecraft.player == null) throw new InputError("not in a world");
                minecraft.disconnect();
            }
            case "quit" -> minecraft.stop();
            default -> throw new InputError("unknown input: " + words[0]);
        }
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) throw new InputError(words[0] + ": missing argument " + index);
        return words[index];
    }

    private static double number(String[] words, int index) {
        try {
            return Double.parseDouble(arg(words, index));
        } catch (NumberFormatException e) {
            throw new InputError(words[0] + ": not a number: " + words[index]);
        }
    }

    private static Screen needScreen(Screen screen) {
        if (screen == null) throw new InputError("no screen is open");
        return screen;
    }

    private static MouseButtonEvent mouse(Minecraft minecraft, String[] words, int button, int modifiers) {
        minecraft.mouseX = (int) number(words, 1);
        minecraft.mouseY = (int) number(words, 2);
        return new MouseButtonEvent(minecraft.mouseX, minecraft.mouseY, new MouseButtonInfo(button, modifiers));
    }

    /** Right-clicks the villager in reach under the crosshair, else the nearest one in reach. */
    private static void use(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null) throw new InputError("not in a world");
        Vec3 eye = player.getEyePosition();
        double yaw = Math.toRadians(player.getYRot());
        double pitch = Math.toRadians(player.getXRot());
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Villager target = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : minecraft.level.getAllEntities()) {
            if (!(entity instanceof Villager villager) || !villager.isAlive()
                    || !player.isWithinEntityInteractionRange(villager, 0)) {
                continue;
            }
            double hit = hitDistance(villager.getBoundingBox(), eye, look);
            double rank = hit >= 0 ? hit - 1000 : villager.distanceToSqr(player);
            if (rank < best) {
                best = rank;
                target = villager;
            }
        }
        if (target == null) throw new InputError("no villager in reach");
        System.out.println("[use] villager " + target.getId() + " (" + target.getName().getString() + ")");
        minecraft.gameMode.interact(player, target, new EntityHitResult(target), InteractionHand.MAIN_HAND);
    }

    /** Takes offer N (1 = the first line on the trade screen) once, as the player would by hand. */
    private static void trade(Minecraft minecraft, int n) {
        if (!(minecraft.gui.screen() instanceof MerchantScreen screen)) throw new InputError("no trade screen is open");
        MerchantOffer offer = minecraft.player.connection.server().handleTrade(screen.getMenu().containerId, n - 1);
        if (offer == null) throw new InputError("cannot take offer " + n);
        System.out.println("[trade] " + offer);
    }

    /** Distance along the ray to the box, or -1 when the ray misses it. */
    private static double hitDistance(AABB box, Vec3 from, Vec3 dir) {
        double near = 0;
        double far = Double.MAX_VALUE;
        double[][] axes = {{from.x, dir.x, box.minX, box.maxX}, {from.y, dir.y, box.minY, box.maxY},
                {from.z, dir.z, box.minZ, box.maxZ}};
        for (double[] axis : axes) {
            if (Math.abs(axis[1]) < 1e-9) {
                if (axis[0] < axis[2] || axis[0] > axis[3]) return -1;
                continue;
            }
            double t1 = (axis[2] - axis[0]) / axis[1];
            double t2 = (axis[3] - axis[0]) / axis[1];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }

    /** Clicks the centre of the visible, active widget with that message, through the screen when it is on top there. */
    private static void click(Screen screen, String label, int modifiers) {
        List<String> labels = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget widget) || !widget.visible || !widget.active) continue;
            String message = widget.getMessage().getString();
            labels.add(message);
            if (!message.equals(label)) continue;
            double x = widget.getX() + widget.getWidth() / 2.0;
            double y = widget.getY() + widget.getHeight() / 2.0;
            MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, modifiers));
            if (topmost(screen, x, y) == widget) {
                screen.mouseClicked(event, false);
                screen.mouseReleased(event);
            } else if (widget.mouseClicked(event, false)) {
                screen.setFocused(widget);
                widget.mouseReleased(event);
            }
            return;
        }
        throw new InputError("no visible active widget \"" + label + "\"; there are " + labels);
    }

    private static GuiEventListener topmost(Screen screen, double x, double y) {
        List<? extends GuiEventListener> children = screen.children();
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).isMouseOver(x, y)) return children.get(i);
        }
        return null;
    }

    /**
     * On a screen: NeoForge KeyPressed.Pre (a cancel stops here), the screen, Fabric afterKeyPress;
     * then the key mappings, unless the screen used the key (a focused text box typing, ESCAPE
     * closing) or the press opened another screen. Without a screen, ESCAPE opens the pause menu
     * and other keys go to the key mappings.
     */
    private static void key(Minecraft minecraft, Screen screen, String name, int modifiers) {
        int key = InputConstants.byName(name);
        if (key < 0) throw new InputError("unknown key " + name);
        KeyEvent event = new KeyEvent(key, modifiers);
        if (screen == null) {
            if (key == InputConstants.KEY_ESCAPE && minecraft.player != null) {
                minecraft.gui.setScreen(new PauseScreen(true));
            } else {
                KeyMapping.click(key);
            }
            return;
        }
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) return;
        boolean used = screen.keyPressed(event);
        ScreenKeyboardEvents.afterKeyPress(screen).invoker().afterKeyPress(screen, event);
        if (!used && minecraft.gui.screen() == screen) KeyMapping.click(key);
    }

    /** Opens the mod's config screen over the current one: Mod Menu's entrypoint, or NeoForge's extension point. */
    private static void modConfig(Minecraft minecraft, String modId) {
        Screen parent = minecraft.gui.screen();
        Screen config = null;
        if (neoforge) {
            if (!modId.equals(neoforgeModId)) throw new InputError("no NeoForge mod " + modId);
            config = ModLoadingContext.get().getExtensionPoint(IConfigScreenFactory.class)
                    .map(factory -> factory.createScreen(new ModContainer(), parent)).orElse(null);
        } else {
            if (!FabricLoader.getInstance().isModLoaded("modmenu")) throw new InputError("Mod Menu is not installed");
            for (EntrypointContainer<ModMenuApi> entry : FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class)) {
                if (entry.getProvider().getMetadata().getId().equals(modId)) {
                    config = entry.getEntrypoint().getModConfigScreenFactory().create(parent);
                }
            }
        }
        if (config == null) throw new InputError(modId + " has no config screen");
        minecraft.gui.setScreen(config);
    }

    /** The screen's recorded text ("| "), then the HUD's ("hud| "). */
    private static void printScreen(Minecraft minecraft) {
        Screen screen = minecraft.gui.screen();
        System.out.println(screen == null ? "screen: none"
                : "screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            screen.extractRenderState(graphics, minecraft.mouseX, minecraft.mouseY, 1F);
            graphics.recordedText().forEach(text -> System.out.println("| " + text));
        }
        if (minecraft.player != null) {
            GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
            minecraft.gui.renderHud(hud);
            hud.recordedText().forEach(text -> System.out.println("hud| " + text));
        }
    }
}
