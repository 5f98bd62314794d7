package dev.dalmeto.villagerreroller.client;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.lwjgl.glfw.GLFW;

// The single place the rest of the mod reaches for vanilla API surfaces.
public final class McBridge {
    /**
     * Static helpers only.
     */
    private McBridge() {
    }

    public static Screen currentScreen(Minecraft client) {
        return client.screen;
    }

    public static void setScreen(Minecraft client, Screen screen) {
        client.setScreen(screen);
    }

    // Key mappings.
    public static KeyMapping registerToggle() {
        return registerKey("key.villager_reroller.toggle", GLFW.GLFW_KEY_K);
    }

    public static KeyMapping registerConfig() {
        return registerKey("key.villager_reroller.config", GLFW.GLFW_KEY_J);
    }

    public static KeyMapping registerChecklist() {
        return registerKey("key.villager_reroller.checklist", GLFW.GLFW_KEY_V);
    }

    // Merchant screen position, read and written through its leftPos/topPos fields.
    public static void placeMerchant(MerchantScreen screen, int left, int top) {
        screen.leftPos = left;
        screen.topPos = top;
    }

    public static int merchantLeft(MerchantScreen screen) {
        return screen.leftPos;
    }

    public static int merchantTop(MerchantScreen screen) {
        return screen.topPos;
    }

    /**
     * Only builds the mapping; registering it with the game is left to the caller.
     */
    private static KeyMapping registerKey(String name, int key) {
        return new KeyMapping(name, key, "key.categories.villager_reroller");
    }

    // Nothing to hook on this loader.
    public static void hookScreenKeys(Screen screen) {
    }

    // Shows the message above the hotbar.
    public static void actionBar(Player player, Component message) {
        // The true flag sends the message to the action bar, where it is replaced by the next
        // message.
        player.displayClientMessage(message, true);
    }

    // Adds a permanent line to the chat log.
    public static void chat(Player player, Component message) {
        player.displayClientMessage(message, false);
    }

    // Live view of the screen's widgets; add/remove go through the screen.
    public static List<AbstractWidget> buttons(Screen screen) {
        // Each call returns a new view; reads rebuild the list, so indices are only stable until
        // the screen changes.
        return new ScreenWidgets(screen);
    }

    // Plays the match-found sound at the player on the master channel, capped at full volume.
    public static void playMatchFound(Minecraft client, float volume) {
        // A zero or negative volume plays nothing; no player or level also plays nothing.
        if (client.player == null || client.level == null || volume <= 0.0F) {
            return;
        }
        // Example: 1.5 plays at 1.0, 0.4 at 0.4. Pitch is fixed at 1.0.
        float loudness = Math.min(1.0F, volume);
        client.level.playLocalSound(
                client.player.getX(), client.player.getY(), client.player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER,
                loudness, 1.0F, false);
    }

    // Shows a system toast when a toast manager is available.
    public static void toast(Minecraft client, Component title, Component message) {
        ToastManager manager = client.getToastManager();
        if (manager != null) {
            SystemToast.add(manager, SystemToast.SystemToastId.PERIODIC_NOTIFICATION, title, message);
        }
    }

    public static void swing(LivingEntity entity, InteractionHand hand) {
        entity.swing(hand);
    }

    // Entity / villager state. isLibrarian compares the profession's registry id rather than the entry object.
    public static boolean isLibrarian(Entity entity) {
        return (entity instanceof Villager v) && professionId(v).equals("minecraft:librarian");
    }

    public static boolean unemployed(Villager villager) {
        // Holder.is compares against the resource key, so no registry lookup is needed.
        return villager.getVillagerData().profession().is(VillagerProfession.NONE);
    }

    public static boolean nitwit(Villager villager) {
        return villager.getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    public static int villagerXp(Villager villager) {
        return villager.getVillagerXp();
    }

    // Profession level, read off the villager data.
    public static int villagerLevel(Villager villager) {
        return villager.getVillagerData().level();
    }

    // The profession's registry id (e.g. "minecraft:librarian"), or "unknown" when it has no key.
    public static String professionId(Villager villager) {
        return villager.getVillagerData().profession().unwrapKey()
                .map(key -> key.location().toString())
                .orElse("unknown");
    }

    // True if the POI is a job site for the villager's profession, checked through the profession's job-site predicate.
    public static boolean isJobSite(Villager villager, Holder<PoiType> poi) {
        return villager.getVillagerData().profession().value().heldJobSite().test(poi);
    }

    // Whether the block is within the player's interaction range.
    public static boolean withinBlock(Player player, BlockPos pos) {
        // A zero extra margin means exactly the player's own interaction range.
        return player.canInteractWithBlock(pos, 0.0);
    }

    // Whether the entity is within the player's interaction range.
    public static boolean withinEntity(Player player, Entity entity) {
        return player.canInteractWithEntity(entity, 0.0);
    }

    // Entities of the given class inside the box.
    public static <T extends Entity> List<T> nearby(Level level, Class<T> type, AABB box) {
        return level.getEntitiesOfClass(type, box);
    }

    // Player inventory and hotbar.
    public static int storageSize(Inventory inventory) {
        // Counts main storage and hotbar only, without armour or offhand.
        return inventory.getNonEquipmentItems().size();
    }

    public static void selectHotbar(Inventory inventory, int slot) {
        inventory.setSelectedSlot(slot);
    }

    public static int selectedHotbar(Inventory inventory) {
        return inventory.getSelectedSlot();
    }

    // Move an inventory slot into a hotbar slot via vanilla's slot-swap click.
    public static void swapWithHotbar(Minecraft client, LocalPlayer player, int index, int hotbar) {
        // With SWAP the button argument is the hotbar index (0-8), so the item in index trades
        // places with that hotbar slot. Needs a non-null game mode.
        client.gameMode.handleInventoryMouseClick(
                player.inventoryMenu.containerId, index, hotbar, ClickType.SWAP, player);
    }

    // Client packet / interaction. sendLook sends a rotation update while keeping the player's position.
    public static void sendLook(LocalPlayer player, float yaw, float pitch) {
        // The current position is resent unchanged so that only the rotation changes on the
        // server.
        double x = player.getX(), y = player.getY(), z = player.getZ();
        player.connection.send(new ServerboundMovePlayerPacket.PosRot(
                x, y, z, yaw, pitch, player.onGround(), player.horizontalCollision));
    }

    public static void interact(MultiPlayerGameMode gameMode, LocalPlayer player, Entity entity, InteractionHand hand) {
        gameMode.interact(player, entity, hand);
    }

    // Live list of the screen's AbstractWidget children, rebuilt from children() on each access.
    private static final class ScreenWidgets extends AbstractList<AbstractWidget> {
        private final Screen screen;

        private ScreenWidgets(Screen screen) {
            this.screen = screen;
        }

        @Override
        public AbstractWidget get(int index) {
            return widgets().get(index);
        }

        @Override
        public int size() {
            return widgets().size();
        }

        @Override
        public boolean add(AbstractWidget widget) {
            // Always reports a change, since the screen gives no result.
            screen.addRenderableWidget(widget);
            return true;
        }

        @Override
        public boolean remove(Object widget) {
            // Returns true for any listener even if it was not on the screen; other objects are
            // left alone and return false.
            if (widget instanceof GuiEventListener listener) {
                screen.removeWidget(listener);
                return true;
            }
            return false;
        }

        /**
         * Non-widget children are skipped, so indices here differ from the ones in children().
         */
        private List<AbstractWidget> widgets() {
            List<AbstractWidget> found = new ArrayList<>();
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    found.add(widget);
                }
            }
            return found;
        }
    }
}
