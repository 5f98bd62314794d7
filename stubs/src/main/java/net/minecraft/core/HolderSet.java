// Stand-in for Minecraft (net.minecraft): not the real game.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

/**
 * Not Iterable here, unlike the game's HolderSet; use stream() or get(index).
 */
public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents.get(index);
        }
    }
}
