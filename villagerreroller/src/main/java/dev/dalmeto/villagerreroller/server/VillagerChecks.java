package dev.dalmeto.villagerreroller.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Villager introspection used by the reroll checks.
 */
public final class VillagerChecks {
    private VillagerChecks() {
    }

    /** True when the profession has no key, or is none or nitwit. */
    public static boolean noProfession(Villager villager) {
        // A holder with no registry key counts as having no profession.
        ResourceKey<VillagerProfession> profession = villager.getVillagerData().profession().unwrapKey().orElse(null);
        return profession == null
                || profession.equals(VillagerProfession.NONE)
                || profession.equals(VillagerProfession.NITWIT);
    }

    /** Trade level of the villager. */
    public static int level(Villager villager) {
        return villager.getVillagerData().level();
    }

    /** True when any offer has been used at least once. */
    public static boolean anyUses(Villager villager) {
        // One used trade is enough to return true. A villager with no offers returns false.
        for (MerchantOffer offer : villager.getOffers()) {
            if (offer.getUses() > 0) {
                return true;
            }
        }
        return false;
    }
}
