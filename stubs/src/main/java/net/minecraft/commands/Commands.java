// Stand-in for Minecraft (net.minecraft): not the real game. The few server commands the launcher and the harnesses use.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * give, clear, setblock, fill, summon minecraft:villager, tp, gamemode, gamerule, time, kill, xp (add, query).
 * Coordinates take ~ (relative); whole x/z of an entity position mean the block centre. Selectors:
 * a player name, @s, @p, @a, @e[type=..,limit=..,sort=nearest|furthest|arbitrary].
 * Feedback goes to the player's chat unless the send_command_feedback rule is false; errors always do.
 */
public final class Commands {
    private static final int FILL_LIMIT = 32768;

    public Commands() {
    }

    /** Runs one command line as the source, as a chat command would. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        perform(source.player(), line);
    }

    private static final class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /** Runs one command line (the leading slash is optional) as the player. */
    public static void perform(ServerPlayer source, String line) {
        List<String> args = tokens(line.startsWith("/") ? line.substring(1) : line);
        try {
            if (args.isEmpty()) throw new Failure("Unknown or incomplete command");
            String feedback = switch (args.get(0)) {
                case "give" -> give(source, args);
                case "clear" -> clear(source, args);
                case "setblock" -> setblock(source, args);
                case "fill" -> fill(source, args);
                case "summon" -> summon(source, args);
                case "tp", "teleport" -> teleport(source, args);
                case "gamemode" -> gamemode(source, args);
                case "gamerule" -> gamerule(source, args);
                case "time" -> time(source, args);
                case "kill" -> kill(source, args);
                case "xp", "experience" -> experience(source, args);
                default -> throw new Failure("Unknown or incomplete command");
            };
            if (source.level().getServer().getGameRule("send_command_feedback", true)) {
                source.sendSystemMessage(Component.literal(feedback));
            }
        } catch (Failure | IndexOutOfBoundsException | NumberFormatException e) {
            String why = e instanceof Failure ? e.getMessage() : "Incorrect argument for command";
            source.sendSystemMessage(Component.literal(why + ": /" + String.join(" ", args)));
        }
    }

    private static String give(ServerPlayer source, List<String> args) {
        Item item = item(args.get(2));
        int count = args.size() > 3 ? Integer.parseInt(args.get(3)) : 1;
        List<Player> players = players(source, args.get(1));
        for (Player player : players) player.getInventory().add(new ItemStack(item, count));
        return "Gave " + count + " [" + new ItemStack(item).getHoverName().getString() + "] to " + names(players);
    }

    private static String clear(ServerPlayer source, List<String> args) {
        List<Player> players = args.size() > 1 ? players(source, args.get(1)) : List.of(source);
        Item item = args.size() > 2 ? item(args.get(2)) : null;
        int max = args.size() > 3 ? Integer.parseInt(args.get(3)) : -1;
        int removed = 0;
        for (Player player : players) {
            removed += player.getInventory().clearMatching(stack -> item == null || stack.is(item), max);
        }
        if (removed == 0) throw new Failure("No items were found on " + names(players));
        return "Removed " + removed + " item(s) from " + names(players);
    }

    private static String setblock(ServerPlayer source, List<String> args) {
        BlockPos pos = blockPos(source, args, 1);
        Block block = block(args.get(4));
        Level level = source.level();
        boolean keep = args.size() > 5 && args.get(5).equals("keep");
        // Only the keep mode is read here: destroy, which in the game drops the old block as an
        // item, acts as a plain replace.
        if (keep && !level.getBlockState(pos).isAir() || !level.setBlock(pos, block.defaultBlockState())) {
            throw new Failure("Could not set the block");
        }
        return "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    private static String fill(ServerPlayer source, List<String> args) {
        BlockPos from = blockPos(source, args, 1);
        BlockPos to = blockPos(source, args, 4);
        Block block = block(args.get(7));
        // Only keep is read here; the game's hollow, outline, destroy and replace-filter modes all
        // act as a plain fill.
        boolean keep = args.size() > 8 && args.get(8).equals("keep");
        int minX = Math.min(from.getX(), to.getX()), maxX = Math.max(from.getX(), to.getX());
        int minY = Math.min(from.getY(), to.getY()), maxY = Math.max(from.getY(), to.getY());
        int minZ = Math.min(from.getZ(), to.getZ()), maxZ = Math.max(from.getZ(), to.getZ());
        long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
        if (volume > FILL_LIMIT) throw new Failure("Too many blocks in the specified area (" + volume + " > " + FILL_LIMIT + ")");
        Level level = source.level();
        int changed = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if ((!keep || level.getBlockState(pos).isAir()) && level.setBlock(pos, block.defaultBlockState())) changed++;
                }
            }
        }
        if (changed == 0) throw new Failure("No blocks were filled");
        return "Successfully filled " + changed + " block(s)";
    }

    /** Villagers only; the data tag may set VillagerData{profession,level}, Xp and CustomName. */
    private static String summon(ServerPlayer source, List<String> args) {
        String type = id(args.get(1));
        // The game summons any entity type; this accepts only villagers and reads the data tag
        // with regular expressions instead of parsing it as NBT, so other tag keys are silently
        // ignored.
        if (!type.equals("minecraft:villager")) throw new Failure("The stand-in can only summon minecraft:villager, not " + type);
        Villager villager = new Villager(source.level());
        Vec3 pos = args.size() > 4 ? position(source, args, 2) : source.position();
        villager.setPos(pos.x, pos.y, pos.z);
        String tag = args.size() > 5 ? args.get(5) : "";
        Matcher profession = Pattern.compile("profession:\"?([a-z0-9_:]+)").matcher(tag);
        Matcher level = Pattern.compile("level:(\\d+)").matcher(tag);
        Matcher xp = Pattern.compile("Xp:(\\d+)").matcher(tag);
        Matcher name = Pattern.compile("CustomName:'?\"([^\"]*)\"").matcher(tag);
        if (profession.find()) {
            var key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.parse(id(profession.group(1))));
            var holder = BuiltInRegistries.VILLAGER_PROFESSION.get(key)
                    .orElseThrow(() -> new Failure("Unknown profession " + key.identifier()));
            villager.setVillagerData(new VillagerData(holder, villager.getVillagerData().level()));
        }
        if (level.find()) {
            villager.setVillagerData(new VillagerData(villager.getVillagerData().profession(), Integer.parseInt(level.group(1))));
        }
        if (xp.find()) villager.setVillagerXp(Integer.parseInt(xp.group(1)));
        if (name.find()) villager.setCustomName(Component.literal(name.group(1)));
        source.level().addFreshEntity(villager);
        return "Summoned new " + villager.getName().getString();
    }

    /** tp [targets] x y z [yaw pitch | facing x y z]. */
    private static String teleport(ServerPlayer source, List<String> args) {
        boolean coordsFirst = isCoordinate(args.get(1));
        // A lone entity destination is not supported: tp @s @p reads coordinates from index 2, so
        // it fails as an incorrect argument, while the game moves the target to that entity.
        List<Entity> targets = coordsFirst ? List.of(source) : entities(source, args.get(1));
        int at = coordsFirst ? 1 : 2;
        if (targets.isEmpty()) throw new Failure("No entity was found");
        Vec3 pos = position(source, args, at);
        for (Entity target : targets) {
            float yaw = target.getYRot();
            float pitch = target.getXRot();
            if (args.size() > at + 4 && args.get(at + 3).equals("facing")) {
                Vec3 look = position(source, args, at + 4);
                double dx = look.x - pos.x;
                double dy = look.y - (pos.y + target.getEyePosition().y - target.getY());
                double dz = look.z - pos.z;
                yaw = wrapDegrees((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
                pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            } else if (args.size() > at + 4) {
                yaw = (float) coordinate(args.get(at + 3), yaw, false);
                pitch = (float) coordinate(args.get(at + 4), pitch, false);
            }
            move(target, pos, yaw, pitch);
        }
        return "Teleported " + names(targets) + " to " + pos.x + ", " + pos.y + ", " + pos.z;
    }

    private static void move(Entity target, Vec3 pos, float yaw, float pitch) {
        if (target instanceof ServerPlayer player) {
            player.teleportTo(pos.x, pos.y, pos.z, yaw, pitch);
            return;
        }
        target.setPos(pos.x, pos.y, pos.z);
        target.setYRot(yaw);
        target.setXRot(pitch);
        target.setYHeadRot(yaw);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360F;
        if (wrapped >= 180F) wrapped -= 360F;
        return wrapped < -180F ? wrapped + 360F : wrapped;
    }

    private static String gamemode(ServerPlayer source, List<String> args) {
        String mode = args.get(1);
        if (!List.of("survival", "creative", "adventure", "spectator").contains(mode)) throw new Failure("Unknown game mode: " + mode);
        List<Player> players = args.size() > 2 ? players(source, args.get(2)) : List.of(source);
        // Only the instabuild ability changes here; the game switches the whole game type, with
        // its flight, damage and spectator behaviour.
        for (Player player : players) player.getAbilities().instabuild = mode.equals("creative");
        return "Set the game mode of " + names(players) + " to " + mode;
    }

    private static String gamerule(ServerPlayer source, List<String> args) {
        var server = source.level().getServer();
        String rule = args.get(1);
        // Any rule name and any value string are accepted here; the game rejects unknown rules and
        // values of the wrong type.
        if (args.size() == 2) return "Gamerule " + rule + " is currently set to: " + server.getGameRule(rule);
        server.setGameRule(rule, args.get(2));
        return "Gamerule " + rule + " is now set to: " + args.get(2);
    }

    private static String time(ServerPlayer source, List<String> args) {
        Level level = source.level();
        long value = switch (args.get(2)) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> Long.parseLong(args.get(2));
        };
        switch (args.get(1)) {
            case "set" -> level.setDayTime(value);
            case "add" -> level.setDayTime(level.getDayTime() + value);
            default -> throw new Failure("Unknown time action: " + args.get(1));
        }
        return "Set the time to " + level.getDayTime();
    }

    /** Players stay: the stand-in has no death and respawn for them. */
    /** xp add TARGETS AMOUNT [points|levels], xp query TARGET points|levels (points: those into the current level). */
    private static String experience(ServerPlayer source, List<String> args) {
        List<Player> players = players(source, args.get(2));
        boolean levels = args.size() > (args.get(1).equals("query") ? 3 : 4)
                && args.get(args.get(1).equals("query") ? 3 : 4).equals("levels");
        if (args.get(1).equals("query")) {
            Player player = players.get(0);
            int value = levels ? player.experienceLevel : Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
            return names(players) + " has " + value + " experience " + (levels ? "levels" : "points");
        }
        if (!args.get(1).equals("add")) throw new Failure("Unknown or incomplete command");
        int amount = Integer.parseInt(args.get(3));
        for (Player player : players) {
            if (levels) player.experienceLevel = Math.max(0, player.experienceLevel + amount);
            else player.giveExperiencePoints(amount);
        }
        return "Gave " + amount + " experience " + (levels ? "levels" : "points") + " to " + names(players);
    }

    private static String kill(ServerPlayer source, List<String> args) {
        List<Entity> targets = new ArrayList<>(args.size() > 1 ? entities(source, args.get(1)) : List.of(source));
        // Players are removed from the targets, so a plain /kill with no argument always fails
        // here; in the game it kills the one who ran it.
        targets.removeIf(target -> target instanceof Player);
        if (targets.isEmpty()) throw new Failure("No entity was found (players cannot be killed here)");
        for (Entity target : targets) target.kill();
        return "Killed " + names(targets);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id(id))).orElseThrow(() -> new Failure("Unknown item '" + id + "'")).value();
    }

    /** The state suffix ([facing=north]) is ignored. */
    private static Block block(String id) {
        String plain = id.contains("[") ? id.substring(0, id.indexOf('[')) : id;
        return BuiltInRegistries.BLOCK.get(Identifier.parse(id(plain))).orElseThrow(() -> new Failure("Unknown block type '" + id + "'")).value();
    }

    private static String id(String id) {
        return id.contains(":") ? id : "minecraft:" + id;
    }

    private static boolean isCoordinate(String token) {
        // A ^ token passes this check, but coordinate parses it as a plain number and it fails as
        // an incorrect argument; the game reads ^ as local coordinates along the facing.
        return token.matches("[~^]?-?[0-9.]*") && !token.isEmpty();
    }

    private static double coordinate(String token, double base, boolean centre) {
        if (token.startsWith("~")) return base + (token.length() > 1 ? Double.parseDouble(token.substring(1)) : 0);
        double value = Double.parseDouble(token);
        return centre && !token.contains(".") ? value + 0.5 : value;
    }

    private static Vec3 position(ServerPlayer source, List<String> args, int at) {
        return new Vec3(coordinate(args.get(at), source.getX(), true), coordinate(args.get(at + 1), source.getY(), false),
                coordinate(args.get(at + 2), source.getZ(), true));
    }

    private static BlockPos blockPos(ServerPlayer source, List<String> args, int at) {
        BlockPos base = source.blockPosition();
        return new BlockPos((int) Math.floor(coordinate(args.get(at), base.getX(), false)),
                (int) Math.floor(coordinate(args.get(at + 1), base.getY(), false)),
                (int) Math.floor(coordinate(args.get(at + 2), base.getZ(), false)));
    }

    private static List<Player> players(ServerPlayer source, String selector) {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities(source, selector)) {
            if (entity instanceof Player player) players.add(player);
        }
        if (players.isEmpty()) throw new Failure("No player was found");
        return players;
    }

    private static List<Entity> entities(ServerPlayer source, String selector) {
        List<Entity> found = new ArrayList<>();
        if (!selector.startsWith("@")) {
            for (ServerPlayer player : source.level().getServer().getPlayerList()) {
                if (player.getGameProfile().name().equals(selector)) found.add(player);
            }
            return found;
        }
        Map<String, String> options = new HashMap<>();
        int open = selector.indexOf('[');
        if (open > 0) {
            for (String option : selector.substring(open + 1, selector.length() - 1).split(",")) {
                String[] pair = option.split("=", 2);
                if (pair.length == 2) options.put(pair[0].trim(), pair[1].trim());
            }
        }
        // @r is not random here: it matches every living player in arbitrary order, unlike the
        // game's single random pick; options other than type, sort and limit are ignored, while
        // the game applies them.
        char kind = selector.charAt(1);
        for (Entity entity : source.level().getAllEntities()) {
            boolean player = entity instanceof Player;
            if (!entity.isAlive() || kind == 's' && entity != source || kind != 'e' && !player) continue;
            String type = options.get("type");
            if (type != null && !id(type).equals(entity.getTypeId())) continue;
            found.add(entity);
        }
        String sort = options.getOrDefault("sort", kind == 'p' ? "nearest" : "arbitrary");
        Comparator<Entity> nearest = Comparator.comparingDouble(entity -> entity.distanceToSqr(source));
        if (sort.equals("nearest")) found.sort(nearest);
        if (sort.equals("furthest")) found.sort(nearest.reversed());
        int limit = options.containsKey("limit") ? Integer.parseInt(options.get("limit")) : kind == 'p' ? 1 : found.size();
        return new ArrayList<>(found.subList(0, Math.min(limit, found.size())));
    }

    private static String names(List<? extends Entity> entities) {
        if (entities.size() != 1) return entities.size() + " entities";
        return entities.get(0).getName().getString();
    }

    /** Splits at spaces outside quotes, {...} and [...]. */
    private static List<String> tokens(String line) {
        List<String> tokens = new ArrayList<>();
        for (int i = 0, n = line.length(); i < n; ) {
            if (Character.isWhitespace(line.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            int depth = 0;
            boolean quoted = false;
            while (i < n && (quoted || depth > 0 || !Character.isWhitespace(line.charAt(i)))) {
                char c = line.charAt(i++);
                if (c == '"') quoted = !quoted;
                if (!quoted && (c == '{' || c == '[')) depth++;
                if (!quoted && (c == '}' || c == ']')) depth--;
            }
            tokens.add(line.substring(start, i));
        }
        return tokens;
    }
}
