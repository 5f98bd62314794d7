// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

// The registered blocks (created in VanillaData).
public final class Blocks {
    public static final Block AIR = get("air");
    public static final Block GRASS_BLOCK = get("grass_block");
    public static final Block LECTERN = get("lectern");

    private Blocks() {
    }

    private static Block get(String path) {
        return BuiltInRegistries.BLOCK.get(Identifier.withDefaultNamespace(path)).orElseThrow().value();
    }
}
