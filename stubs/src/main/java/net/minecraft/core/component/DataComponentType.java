// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core.component;

// A typed key of a stack's component map; named like "minecraft:damage".
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
