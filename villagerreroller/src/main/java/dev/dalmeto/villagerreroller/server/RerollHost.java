/*
 * Server side of the villager reroll exchange. bind() installs the transport and sanitized
 * settings, and onJoin() advertises those settings to joining players. handle() decodes each
 * request, re-checks permission, target, trading state, distance, freshness, cooldown and cost,
 * then charges the player, stamps the cooldown, rerolls the offers through OfferSync and answers
 * with the request's nonce. settings, transport and the per-player LAST map are static and shared
 * by all players. Until bind() runs, transport is null and both onJoin() and handle() return
 * without doing anything.
 */
package dev.dalmeto.villagerreroller.server;

import dev.dalmeto.villagerreroller.net.RerollCodec;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RerollHost {
    private static final Logger LOGGER = LoggerFactory.getLogger("villager_reroller");

    /**
     * reply() and onJoin() check canSend before every send, so a player who cannot receive on the
     * channel gets nothing rather than a failed send.
     */
    public interface Transport {
        void send(ServerPlayer player, byte[] packet);

        boolean canSend(ServerPlayer player);
    }

    /**
     * Starts at defaults, so settings() returns usable values even before bind().
     */
    private static ServerSettings settings = ServerSettings.defaults();
    private static Transport transport;
    /**
     * Player UUID to the game time of the last charged reroll. It is written only after charge
     * succeeds, so denied requests do not start a cooldown.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private RerollHost() {
    }

    /**
     * A null config falls back to defaults, and any other config goes through sanitize(); the log
     * line shows the values after this step.
     */
    public static void bind(Transport bound, ServerSettings loaded) {
        transport = bound;
        settings = loaded == null ? ServerSettings.defaults() : loaded.sanitize();
        LOGGER.info(
                "villager_reroller server config enabled={} cost={} amount={} cooldownTicks={} permission={} requirePermission={} opLevel={} freshOnly={} maxDistance={}",
                settings.enabled(),
                settings.cost(),
                settings.costAmount(),
                settings.cooldownTicks(),
                settings.permission(),
                settings.requirePermission(),
                settings.opLevel(),
                settings.onlyFreshVillagers(),
                settings.maxDistance());
    }

    public static ServerSettings settings() {
        return settings;
    }

    /**
     * The hello goes out only on a dedicated server, with a bound transport, while enabled, and to
     * a client that can receive it.
     */
    public static void onJoin(ServerPlayer player) {
        if (!RerollHost.dedicated(player) || transport == null || !settings.enabled()) {
            return;
        }
        if (!transport.canSend(player)) {
            return;
        }
        transport.send(player, RerollCodec.hello(settings.hello()));
        LOGGER.info("villager_reroller advertised {} to {}", "villager_reroller:v1", RerollHost.name(player));
    }

    public static void handle(ServerPlayer player, byte[] packet) {
        if (player == null || transport == null) {
            return;
        }
        // Undecodable bytes and decoded messages that are not requests are dropped with no reply,
        // since there is no nonce to answer.
        if (!(RerollCodec.decode(packet) instanceof RerollCodec.Request request)) {
            return;
        }
        // Unlike a malformed packet, a well-formed request on a disabled or non-dedicated server
        // still gets an explicit DISABLED answer.
        if (!RerollHost.dedicated(player) || !settings.enabled()) {
            RerollHost.reply(player, request.nonce(), RerollCodec.Deny.DISABLED);
            return;
        }

        // Re-validate every fact from scratch. The wire carries a network id,
        // and that id has no authority.
        RerollCodec.Deny deny = RerollHost.validate(player, request.entityId());
        if (deny != RerollCodec.Deny.OK) {
            RerollHost.reply(player, request.nonce(), deny);
            return;
        }

        // validate returned OK only after this same lookup found a living villager in the same
        // call, so the villager is looked up again here rather than passed along.
        Villager villager = RerollHost.villager(player, request.entityId());
        // Charging comes before the cooldown stamp and the reroll. A failed charge replies COST
        // with no cooldown, but a reroll that then yields no offers keeps both the charge and the
        // cooldown.
        if (!RerollHost.charge(player)) {
            RerollHost.reply(player, request.nonce(), RerollCodec.Deny.COST);
            return;
        }
        LAST.put(player.getUUID(), RerollHost.gameTime(player));

        if (!OfferSync.reroll(villager)) {
            RerollHost.reply(player, request.nonce(), RerollCodec.Deny.NO_PROFESSION);
            return;
        }
        // Offers are pushed only while the player still has a merchant menu open; the reroll
        // itself has already happened either way.
        if (player.containerMenu instanceof MerchantMenu menu) {
            OfferSync.push(player, menu, villager);
        }
        RerollHost.reply(player, request.nonce(), RerollCodec.Deny.OK);
        LOGGER.info("villager_reroller rerolled villager {} for {}", villager.getId(), RerollHost.name(player));
    }

    /**
     * The first failing check decides the code: permission, living villager, profession, trading
     * with this player, distance, freshness, cooldown, then cost. Example: a player who is too far
     * and also cooling down gets TOO_FAR.
     */
    private static RerollCodec.Deny validate(ServerPlayer player, int entityId) {
        if (!RerollHost.permitted(player)) {
            return RerollCodec.Deny.PERMISSION;
        }
        Villager villager = RerollHost.villager(player, entityId);
        if (villager == null) {
            return RerollCodec.Deny.NOT_VILLAGER;
        }
        if (VillagerChecks.noProfession(villager)) {
            return RerollCodec.Deny.NO_PROFESSION;
        }
        // The villager's trading player must be this exact player, which ties the request to the
        // villager whose menu the player has open.
        if (villager.getTradingPlayer() != player || !(player.containerMenu instanceof MerchantMenu)) {
            return RerollCodec.Deny.NOT_TRADING;
        }
        if (RerollRules.tooFar(
                RerollHost.sameLevel(player, villager),
                player.distanceToSqr(villager),
                settings.maxDistance())) {
            return RerollCodec.Deny.TOO_FAR;
        }
        if (RerollRules.locked(
                settings.onlyFreshVillagers(),
                VillagerChecks.level(villager),
                villager.getVillagerXp(),
                VillagerChecks.anyUses(villager))) {
            return RerollCodec.Deny.LOCKED;
        }
        long now = RerollHost.gameTime(player);
        // -1 marks a player with no accepted reroll, which coolingDown treats as never cooling
        // down.
        long last = LAST.getOrDefault(player.getUUID(), -1L);
        if (RerollRules.coolingDown(now, last, settings.cooldownTicks())) {
            return RerollCodec.Deny.COOLDOWN;
        }
        int emeralds = RerollHost.countEmeralds(player);
        // Level and progress are turned into total points so they can be compared with costAmount,
        // which is counted in points.
        int xp = RerollRules.totalXp(
                player.experienceLevel,
                player.experienceProgress,
                player.getXpNeededForNextLevel());
        if (!RerollRules.canAfford(settings.costKind(), settings.costAmount(), emeralds, xp)) {
            return RerollCodec.Deny.COST;
        }
        return RerollCodec.Deny.OK;
    }

    /**
     * Nothing is sent or logged when the player cannot receive. OK and COOLDOWN answers are not
     * logged, so repeated requests during a cooldown do not fill the log.
     */
    private static void reply(ServerPlayer player, int nonce, RerollCodec.Deny deny) {
        if (transport == null || !transport.canSend(player)) {
            return;
        }
        transport.send(player, RerollCodec.result(new RerollCodec.Result(nonce, deny)));
        if (deny != RerollCodec.Deny.OK && deny != RerollCodec.Deny.COOLDOWN) {
            LOGGER.info("villager_reroller denied {} for {}: {}", deny, RerollHost.name(player), "villager_reroller:v1");
        }
    }

    /**
     * The network id is resolved only in the player's current level; a missing, dead or
     * non-villager entity gives null.
     */
    private static Villager villager(ServerPlayer player, int entityId) {
        Entity entity = player.level().getEntity(entityId);
        if (entity instanceof Villager villager && villager.isAlive()) {
            return villager;
        }
        return null;
    }

    private static boolean sameLevel(ServerPlayer player, Villager villager) {
        return player.level() == villager.level();
    }

    private static long gameTime(ServerPlayer player) {
        return player.level().getGameTime();
    }

    /**
     * False when the level has no server or the server is integrated.
     */
    private static boolean dedicated(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return server != null && server.isDedicatedServer();
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().name();
    }

    /**
     * When requirePermission is off, everyone passes. Otherwise the permissions API is called by
     * reflection with the permission node and opLevel as its default level. A missing class or
     * method, an exception thrown inside the call (wrapped as InvocationTargetException), or a
     * non-Boolean result all fall through to the vanilla command-level check.
     */
    private static boolean permitted(ServerPlayer player) {
        if (!settings.requirePermission()) {
            return true;
        }
        // Use fabric-permissions-api when it is present, else fall back to the
        // vanilla command-level check.
        try {
            Class<?> permissions = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            Method check =
                    permissions.getMethod("check", Entity.class, String.class, int.class);
            Object result = check.invoke(null, player, settings.permission(), settings.opLevel());
            if (result instanceof Boolean allowed) {
                return allowed;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return player.permissions().hasPermission(
                new Permission.HasCommandLevel(
                        PermissionLevel.byId(settings.opLevel())));
    }

    /**
     * Follows the same branches as canAfford: a non-positive amount or free cost passes, and an
     * unknown kind fails. XP is removed as negative points, after validate has checked the total.
     */
    private static boolean charge(ServerPlayer player) {
        int kind = settings.costKind();
        int amount = settings.costAmount();
        if (amount <= 0 || kind == RerollCodec.COST_FREE) {
            return true;
        }
        if (kind == RerollCodec.COST_EMERALDS) {
            return RerollHost.takeEmeralds(player, amount);
        }
        if (kind == RerollCodec.COST_XP) {
            player.giveExperiencePoints(-amount);
            return true;
        }
        return false;
    }

    /**
     * Walks slots in index order, taking from each emerald stack until the amount is met. Example:
     * amount 10 with stacks of 4 and 64 takes 4 (emptying that slot) and then 6. Emeralds already
     * taken stay taken if the total falls short, and the result is then false. broadcastChanges
     * sends the changed slots to the client.
     */
    private static boolean takeEmeralds(ServerPlayer player, int amount) {
        int left = amount;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !stack.is(Items.EMERALD)) {
                continue;
            }
            int take = Math.min(left, stack.getCount());
            stack.shrink(take);
            if (stack.isEmpty()) {
                inventory.setItem(slot, ItemStack.EMPTY);
            }
            left -= take;
        }
        player.containerMenu.broadcastChanges();
        return left == 0;
    }

    /**
     * Sums emeralds over the same slot range that takeEmeralds walks, so an OK from validate means
     * that many emeralds were present.
     */
    private static int countEmeralds(ServerPlayer player) {
        int count = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(Items.EMERALD)) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
