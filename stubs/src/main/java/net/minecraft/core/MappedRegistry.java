// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

// Entries in registration order, found by id or by value.
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Set<TagKey<T>> boundTags = new HashSet<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Only the id is checked for duplicates: a value registered twice re-points getKey and
     * wrapAsHolder to the newer entry, and there is no freezing, while the game rejects duplicate
     * values and registration after freeze.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate entry " + entryKey.identifier() + " in " + key.identifier());
        }
        Holder.Reference<T> reference = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), reference);
        byValue.put(value, reference);
        return reference;
    }

    public void bindTag(TagKey<T> tag, List<ResourceKey<T>> members) {
        boundTags.add(tag);
        for (ResourceKey<T> member : members) {
            getOrThrow(member).tags.add(tag);
        }
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
        return get(entryKey).orElseThrow(() -> new IllegalStateException("Missing " + entryKey.identifier() + " in " + key.identifier()));
    }

    @Override
    public HolderSet<T> getOrThrow(TagKey<T> tag) {
        if (!boundTags.contains(tag)) {
            throw new IllegalStateException("Missing tag " + tag.location() + " in " + key.identifier());
        }
        return HolderSet.direct(byId.values().stream().filter(holder -> holder.is(tag)).toList());
    }

    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().identifier();
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }
}
