// Stand-in for Minecraft (net.minecraft): not the real game. A villager: profession from a job site, offers, trading.
package net.minecraft.world.entity.npc.villager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity implements Merchant {
    /** Ticks a job change waits, and how far (horizontally; half that vertically) a villager looks for a job site. */
    private static final int JOB_DELAY = 5;
    private static final int SEARCH = 8;
    private static final Object LOSE_JOB = new Object();
    private VillagerData data;
    private MerchantOffers offers;
    private Player tradingPlayer;
    private int villagerXp;
    private BlockPos jobSite;
    private Object pending;
    private int pendingTicks;

    public Villager(Level level) {
        super("minecraft:villager", 0.6F, 1.95F, level, 0);
        data = new VillagerData(profession(VillagerProfession.NONE), 1);
    }

    private static Holder<VillagerProfession> profession(ResourceKey<VillagerProfession> key) {
        return BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(key);
    }

    public VillagerData getVillagerData() {
        return data;
    }

    public void setVillagerData(VillagerData data) {
        this.data = data;
    }

    /** Rolled from the profession's trade sets, level 1 up to the villager's level, whenever read while unset. */
    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            for (int level = 1; level <= data.level(); level++) {
                offers.addAll(data.profession().value().rollOffers(level, level().random));
            }
        }
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    public void setTradingPlayer(Player player) {
        tradingPlayer = player;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int xp) {
        villagerXp = xp;
    }

    /** Trades only with a profession, offers, and nobody else at the counter. */
    public boolean canTradeWith(Player player) {
        Holder<VillagerProfession> profession = data.profession();
        return isAlive() && (tradingPlayer == null || tradingPlayer == player)
                && !profession.is(VillagerProfession.NONE) && !profession.is(VillagerProfession.NITWIT)
                && !getOffers().isEmpty();
    }

    @Override
    protected Component getTypeName() {
        Optional<ResourceKey<VillagerProfession>> key = data.profession().unwrapKey();
        if (key.isEmpty() || key.get().equals(VillagerProfession.NONE)) return super.getTypeName();
        return Component.translatable("entity.minecraft.villager." + key.get().identifier().getPath());
    }

    @Override
    public void tick() {
        super.tick();
        // The job changes in place, unlike Minecraft, whose villagers walk to a job site before
        // taking it.
        if (isAlive() && !level().isClientSide()) updateJob();
    }

    /**
     * An unemployed villager takes the profession of a free job site near it; one whose site is gone
     * and that never traded loses its profession; a traded one keeps it and claims a matching free site.
     */
    private void updateJob() {
        Holder<VillagerProfession> profession = data.profession();
        if (profession.is(VillagerProfession.NITWIT)) return;
        boolean unemployed = profession.is(VillagerProfession.NONE);
        if (jobSite != null && !holds(profession, jobSite)) {
            if (villagerXp > 0 || data.level() > 1) {
                jobSite = null;
            } else if (due(LOSE_JOB)) {
                data = new VillagerData(profession(VillagerProfession.NONE), 1);
                offers = null;
                jobSite = null;
            }
            return;
        }
        if (jobSite != null) {
            pending = null;
            return;
        }
        BlockPos site = freeSite(profession, unemployed);
        if (site == null) {
            pending = null;
        } else if (due(site)) {
            if (unemployed) {
                data = new VillagerData(acquirer(poi(site).orElseThrow()), 1);
                offers = null;
            }
            jobSite = site;
        }
    }

    /** True once the same change has been wanted for JOB_DELAY ticks in a row. */
    private boolean due(Object change) {
        if (!change.equals(pending)) {
            pending = change;
            pendingTicks = 0;
        }
        if (++pendingTicks < JOB_DELAY) return false;
        pending = null;
        return true;
    }

    private Optional<Holder<PoiType>> poi(BlockPos pos) {
        return PoiTypes.forState(level().getBlockState(pos));
    }

    private boolean holds(Holder<VillagerProfession> profession, BlockPos pos) {
        return poi(pos).filter(profession.value().heldJobSite()).isPresent();
    }

    /** The profession an unemployed villager takes at this job site, or null. */
    private static Holder<VillagerProfession> acquirer(Holder<PoiType> poi) {
        return BuiltInRegistries.VILLAGER_PROFESSION.listElements()
                .filter(p -> !p.is(VillagerProfession.NONE) && !p.is(VillagerProfession.NITWIT))
                .filter(p -> p.value().acquirableJobSite().test(poi))
                .findFirst().orElse(null);
    }

    /** The nearest job site this villager could claim that no other villager has claimed. */
    private BlockPos freeSite(Holder<VillagerProfession> profession, boolean unemployed) {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -SEARCH; dx <= SEARCH; dx++) {
            for (int dy = -SEARCH / 2; dy <= SEARCH / 2; dy++) {
                for (int dz = -SEARCH; dz <= SEARCH; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    Optional<Holder<PoiType>> poi = poi(pos);
                    if (poi.isEmpty() || (unemployed ? acquirer(poi.get()) == null : !holds(profession, pos))) continue;
                    double distance = pos.distSqr(origin);
                    if (distance < bestDistance && !claimedByOther(pos)) {
                        best = pos;
                        bestDistance = distance;
                    }
                }
            }
        }
        return best;
    }

    private boolean claimedByOther(BlockPos pos) {
        // Claims are read off other villagers' job sites, unlike Minecraft, where the
        // point-of-interest manager holds them.
        for (Entity entity : level().getAllEntities()) {
            if (entity != this && entity instanceof Villager other && other.isAlive() && pos.equals(other.jobSite)) {
                return true;
            }
        }
        return false;
    }
}
