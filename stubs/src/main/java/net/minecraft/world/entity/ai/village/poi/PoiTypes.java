// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    public static final ResourceKey<PoiType> LIBRARIAN = key("librarian");
    public static final ResourceKey<PoiType> FARMER = key("farmer");

    private PoiTypes() {
    }

    private static ResourceKey<PoiType> key(String path) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(path));
    }

    // The POI type this block state makes, if any.
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        // Scans the registry in order for the first type that lists the state, where Minecraft
        // looks it up in a map from state to type.
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements()
                .filter(holder -> holder.value().is(state))
                .findFirst()
                .map(holder -> holder);
    }
}
