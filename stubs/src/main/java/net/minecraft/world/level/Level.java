// Stand-in for Minecraft (net.minecraft): not the real game. One view (client or server) of the shared world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
            Identifier.withDefaultNamespace("overworld"));

    /** What both views share: blocks, the non-player entities, the clocks and the world's random. */
    public static final class Store {
        /**
         * Both views share one store, so blocks and entities show up on client and server at once;
         * in Minecraft each side keeps its own copy, kept in step by packets.
         */
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        long gameTime;
        long dayTime;
        final Random random;

        public Store(long seed) {
            random = new Random(seed);
        }
    }

    protected final Store store;
    public final Random random;
    private final boolean clientSide;

    protected Level(Store store, boolean clientSide) {
        this.store = store;
        this.random = store.random;
        this.clientSide = clientSide;
    }

    public Store store() {
        return store;
    }

    /** The players this view holds: the local player on the client, the connected players on the server. */
    protected abstract List<? extends Entity> players();

    public abstract MinecraftServer getServer();

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = store.blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Air removes the entry; true when the block changed. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        BlockState old = state.isAir() ? store.blocks.remove(pos.immutable()) : store.blocks.put(pos.immutable(), state);
        return state.isAir() ? old != null : old != state;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        store.entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        store.entities.remove(entity.getId());
    }

    /** Shared entities first, then this view's players. */
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(store.entities.values());
        all.addAll(players());
        return all;
    }

    public Entity getEntity(int id) {
        Entity entity = store.entities.get(id);
        if (entity != null) return entity;
        for (Entity player : players()) {
            if (player.getId() == id) return player;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && cast.getBoundingBox().intersects(box) && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    /** Only the client plays sounds; the stand-in prints them. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        // Prints a line where Minecraft's client plays the sound, and ignores position, source,
        // pitch and distanceDelay.
        if (clientSide) System.out.println("[sound] " + sound.location() + " volume=" + volume);
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        // Every view reports the overworld, whereas Minecraft's Level returns the key of its own
        // dimension.
        return OVERWORLD;
    }

    public long getGameTime() {
        return store.gameTime;
    }

    /** One tick of the world's clocks; the day clock only when it advances. */
    protected void advanceTime(boolean day) {
        store.gameTime++;
        if (day) store.dayTime++;
    }

    public long getDayTime() {
        return store.dayTime;
    }

    public void setDayTime(long time) {
        store.dayTime = time;
    }
}
