// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> get(Identifier id);

    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    // Null when the value is not registered.
    Identifier getKey(T value);

    // The entry's reference, or a direct holder for an unregistered value.
    Holder<T> wrapAsHolder(T value);
}
