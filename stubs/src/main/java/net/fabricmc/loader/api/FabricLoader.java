// Stand-in for Fabric Loader: finds the mods on the class path and their entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    /** Metadata of the stand-in mods, kept apart from fabric.mod.json because stubs is one jar. */
    private static final List<String> STAND_IN_MODS = List.of("minecraft", "modmenu", "trade_cycling");
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final Set<String> excluded = new HashSet<>();
    private static final Set<String> excludedOnServer = new HashSet<>();
    private static Path gameDir = Path.of("").toAbsolutePath();
    /** The mod whose main entrypoint the launcher is running; null outside of that. */
    private static String initializing;
    private Map<String, Mod> mods;

    private record Mod(String getId, Version getVersion, JsonObject entrypoints)
            implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }
    }

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    /** Leaves a mod out, as if its jar were not installed. */
    public static void exclude(String id) {
        excluded.add(id);
    }

    /** The mod stays on the client, but the server it connects to does not have it. */
    public static void excludeOnServer(String id) {
        excludedOnServer.add(id);
    }

    /** Set by the launcher around each mod's main entrypoint (or @Mod constructor); null after. */
    public static void initializing(String id) {
        initializing = id;
    }

    /**
     * False while a mod that the server does not have registers: its server-side hooks (payload
     * receivers, JOIN listeners) stay off the server, as the mod's jar would be missing there.
     */
    public static boolean registeringForServer() {
        return initializing == null || !excludedOnServer.contains(initializing);
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + dir, e);
        }
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    public Optional<ModContainer> getModContainer(String id) {
        return excluded.contains(id) ? Optional.empty() : Optional.ofNullable(mods().get(id));
    }

    public Collection<ModContainer> getAllMods() {
        List<ModContainer> all = new ArrayList<>();
        for (Mod mod : mods().values()) {
            if (!excluded.contains(mod.getId())) all.add(mod);
        }
        return Collections.unmodifiableList(all);
    }

    /** One new instance per class named under entrypoints.key, mod by mod in discovery order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (EntrypointContainer<T> container : getEntrypointContainers(key, type)) result.add(container.getEntrypoint());
        return result;
    }

    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> result = new ArrayList<>();
        for (ModContainer container : getAllMods()) {
            JsonObject entrypoints = ((Mod) container).entrypoints();
            if (entrypoints == null || !entrypoints.has(key)) continue;
            // Only plain class names are read here; Fabric Loader also takes entries written as
            // objects with an adapter and a value, and Class::member references.
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                try {
                    Class<?> c = Class.forName(name.getAsString(), true, classLoader());
                    // Each call builds new instances here, while Fabric Loader reuses one instance
                    // per entrypoint class. A failure throws IllegalStateException, where Fabric
                    // Loader throws EntrypointException.
                    result.add(new EntrypointContainer<>(type.cast(c.getDeclaredConstructor().newInstance()), container));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create " + key + " entrypoint " + name.getAsString()
                            + " of " + container.getMetadata().getId(), e);
                }
            }
        }
        return result;
    }

    private synchronized Map<String, Mod> mods() {
        if (mods == null) {
            mods = new LinkedHashMap<>();
            try {
                for (String id : STAND_IN_MODS) {
                    read("META-INF/stand-in-mods/" + id + ".mod.json");
                }
                read("fabric.mod.json");
            } catch (IOException | VersionParsingException e) {
                throw new IllegalStateException("Could not read mod metadata", e);
            }
        }
        return mods;
    }

    private void read(String resource) throws IOException, VersionParsingException {
        for (URL url : Collections.list(classLoader().getResources(resource))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                String id = json.get("id").getAsString();
                mods.putIfAbsent(id, new Mod(id, Version.parse(json.get("version").getAsString()),
                        json.getAsJsonObject("entrypoints")));
            }
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : FabricLoader.class.getClassLoader();
    }
}
