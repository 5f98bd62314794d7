// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    // The game's registries (the vanilla subset); every level and server hands this out.
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return BuiltInRegistries.lookup(key);
        }
    };

    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key.identifier()));
    }
}
