// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup {
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);

        // Every entry bound to the tag, in registration order; throws for a tag never bound.
        HolderSet<T> getOrThrow(TagKey<T> tag);
    }
}
