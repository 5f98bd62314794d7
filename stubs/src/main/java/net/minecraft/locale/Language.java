// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// en_us only: merges every assets/<namespace>/lang/en_us.json on the class path. Namespaces are
// the known ones plus the "id" of every fabric.mod.json found.
public final class Language {
    private static final List<String> KNOWN = List.of("minecraft", "villager_reroller", "modmenu", "trade_cycling");
    private static Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Unlike the game, which sets the instance when language resources load, this stub reads the
     * en_us files lazily on the first call and keeps them.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    // The translation, or the key itself when there is none.
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    private static Language load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Set<String> namespaces = new LinkedHashSet<>(KNOWN);
        Map<String, String> table = new HashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonElement id = JsonParser.parseString(read(url)).getAsJsonObject().get("id");
                if (id != null) {
                    namespaces.add(id.getAsString());
                }
            }
            for (String namespace : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    JsonParser.parseString(read(url)).getAsJsonObject().entrySet()
                            .forEach(entry -> table.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the language files", e);
        }
        return new Language(table);
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
