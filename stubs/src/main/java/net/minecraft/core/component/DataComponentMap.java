// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

// The components of one stack. toString lists them sorted by name, so equal maps print alike.
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) values.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    // Returns the previous value; a null value removes the component.
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        // The game's DataComponentMap is read-only; changing components there goes through a
        // patched map, not a set like this.
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    public DataComponentMap copy() {
        DataComponentMap copy = new DataComponentMap();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentMap map && map.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        Map<String, Object> sorted = new TreeMap<>();
        values.forEach((type, value) -> sorted.put(type.toString(), value));
        return sorted.toString();
    }
}
