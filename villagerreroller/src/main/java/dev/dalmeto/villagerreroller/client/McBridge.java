/*
 * Static wrappers over the game calls the mod needs. It covers screen access and merchant screen
 * placement, key mapping registration with hooks on screen key presses, and player feedback
 * through action bar, chat, sound and toast. It also handles villager profession and level
 * queries, interaction-range checks, entity searches in a box, and inventory slot selection and
 * swaps. Finally, it sends look packets and entity interactions to the server. ScreenWidgets gives
 * callers a mutable List view over a screen's widgets that writes through to the screen.
 */
package dev.dalmeto.villagerreroller.client;

import dev.dalmeto.villagerreroller.VillagerReroller;
import dev.dalmeto.villagerreroller.picker.JobSiteReroller;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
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
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import org.lwjgl.glfw.GLFW;

/** Wrappers around the Minecraft client and entity calls used by the rest of the mod. */
public final class McBridge {

    private McBridge() {
    }

    public static Screen currentScreen(Minecraft client) {
        // Reads the open screen through client.gui; null means no screen is shown.
        return client.gui.screen();
    }

    public static void setScreen(Minecraft client, Screen screen) {
        client.gui.setScreen(screen);
    }

    public static KeyMapping registerToggle() {
        // Default binding K; the string is the translation key shown in the controls menu.
        return registerKey("key.villager_reroller.toggle", GLFW.GLFW_KEY_K);
    }

    public static KeyMapping registerConfig() {
        return registerKey("key.villager_reroller.config", GLFW.GLFW_KEY_J);
    }

    public static KeyMapping registerChecklist() {
        return registerKey("key.villager_reroller.checklist", GLFW.GLFW_KEY_V);
    }

    /**
     * Writes the panel origin directly, so slots and widgets drawn relative to it move too;
     * merchantLeft and merchantTop read it back.
     */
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

    private static KeyMapping registerKey(String name, int key) {
        // All three keys go in the MISC category of the controls screen.
        KeyMapping mapping = new KeyMapping(name, key, KeyMapping.Category.MISC);
        return KeyMappingHelper.registerKeyMapping(mapping);
    }

    /**
     * After the screen's own key handling, the reroll key toggles the reroller on
     * merchant screens and the checklist key toggles the checklist on any screen.
     */
    public static void hookScreenKeys(Screen screen) {
        // afterKeyPress runs once the screen has handled the key itself. The listener is attached
        // per screen instance, so each new screen needs this call, which is why onScreen makes it.
        ScreenKeyboardEvents.afterKeyPress(screen).register((current, event) -> {
            // Only merchant screens react to the reroll key; on other screens the press is ignored
            // here.
            if (current instanceof MerchantScreen && AutomatorKeys.TOGGLE.matches(event)) {
                JobSiteReroller.onToggleKey();
            }
            if (AutomatorKeys.CHECKLIST != null && AutomatorKeys.CHECKLIST.matches(event)) {
                // The tick loop can see the same press; toggleChecklist's per-tick guard keeps it to
                // one toggle.
                VillagerReroller.toggleChecklist(Minecraft.getInstance());
            }
        });
    }

    public static void actionBar(Player player, Component message) {
        // The overlay message appears in the action bar above the hotbar, not in chat.
        player.sendOverlayMessage(message);
    }

    public static void chat(Player player, Component message) {
        player.sendSystemMessage(message);
    }

    /** The screen's widgets as a live list; additions and removals go through the screen. */
    public static List<AbstractWidget> buttons(Screen screen) {
        // Returns a new view on each call; it reads the screen's children at access time rather
        // than holding a snapshot.
        return new ScreenWidgets(screen);
    }

    /** Plays the experience-orb pickup sound at the player, volume capped at 1. */
    public static void playMatchFound(Minecraft client, float volume) {
        // A volume of zero or below, or a missing player or level, plays nothing.
        if (client.player == null || client.level == null || volume <= 0) {
            return;
        }
        // For example, a volume of 1.5 plays at 1.0, while 0.4 stays 0.4; pitch is fixed at 1 and
        // the sound plays without distance delay.
        float loudness = Math.min(1F, volume);
        client.level.playLocalSound(client.player.getX(), client.player.getY(),
                client.player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.MASTER, loudness, 1F, false);
    }

    public static void toast(Minecraft client, Component title, Component message) {
        // With no toast manager the toast is silently dropped.
        ToastManager manager = client.gui.toastManager();
        if (manager != null) {
            SystemToast.add(manager, SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    title, message);
        }
    }

    public static void swing(LivingEntity entity, InteractionHand hand) {
        entity.swing(hand, SwingAnimation.DEFAULT, true);
    }

    public static boolean isLibrarian(Entity entity) {
        if (entity instanceof Villager villager) {
            // A villager whose profession has no registry key yields "unknown" and so is never a
            // librarian.
            return professionId(villager).equals("minecraft:librarian");
        }
        return false;
    }

    public static boolean unemployed(Villager villager) {
        return villager.getVillagerData().profession().is(VillagerProfession.NONE);
    }

    public static boolean nitwit(Villager villager) {
        return villager.getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    public static int villagerXp(Villager villager) {
        return villager.getVillagerXp();
    }

    public static int villagerLevel(Villager villager) {
        return villager.getVillagerData().level();
    }

    public static String professionId(Villager villager) {
        // Gives the profession's registry identifier, such as "minecraft:librarian", or "unknown"
        // when the holder has no key.
        return villager.getVillagerData().profession().unwrapKey()
                .map(key -> key.identifier().toString()).orElse("unknown");
    }

    public static boolean isJobSite(Villager villager, Holder<PoiType> poi) {
        // Tests the POI against the job-site predicate of the villager's current profession.
        return villager.getVillagerData().profession().value().heldJobSite()
                .test(poi);
    }

    public static boolean withinBlock(Player player, BlockPos pos) {
        // A margin of 0 means the plain interaction range with no extra reach.
        return player.isWithinBlockInteractionRange(pos, 0);
    }

    public static boolean withinEntity(Player player, Entity entity) {
        return player.isWithinEntityInteractionRange(entity, 0);
    }

    public static <T extends Entity> List<T> nearby(Level level, Class<T> type,
            AABB box) {
        // The type test does all the filtering; the predicate accepts every entity of class T
        // inside the box.
        return level.getEntities(EntityTypeTest.forClass(type), box, entity -> true);
    }

    public static int storageSize(Inventory inventory) {
        // Counts the main inventory slots, hotbar included, without armor or offhand.
        return inventory.getNonEquipmentItems().size();
    }

    public static void selectHotbar(Inventory inventory, int slot) {
        inventory.setSelectedSlot(slot);
    }

    public static int selectedHotbar(Inventory inventory) {
        return inventory.getSelectedSlot();
    }

    public static void swapWithHotbar(Minecraft client, LocalPlayer player,
            int index, int hotbar) {
        // Index is a slot number in the player's inventory menu, and hotbar is passed as the
        // button, which SWAP reads as the hotbar slot to exchange with.
        client.gameMode.handleContainerInput(player.inventoryMenu.containerId,
                index, hotbar, ContainerInput.SWAP, player);
    }

    /** Position restated with a new look, so only the angle changes. */
    public static void sendLook(LocalPlayer player, float yaw, float pitch) {
        // The current position is resent unchanged, so the server sees only the new yaw and pitch.
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        player.connection.send(new ServerboundMovePlayerPacket.PosRot(
                x, y, z, yaw, pitch, player.onGround(),
                player.horizontalCollision));
    }

    public static void interact(MultiPlayerGameMode gameMode, LocalPlayer player,
            Entity entity, InteractionHand hand) {
        // The hit result is built from the entity alone, so no specific point on the entity is
        // targeted.
        gameMode.interact(player, entity, new EntityHitResult(entity), hand);
    }

    /** List view of a screen's widgets, read from {@code children()} on each access. */
    private static final class ScreenWidgets extends AbstractList<AbstractWidget> {

        private final Screen screen;

        private ScreenWidgets(Screen screen) {
            this.screen = screen;
        }

        @Override
        public AbstractWidget get(int index) {
            // Indexes count only AbstractWidget children, and each get rebuilds the list, so a
            // full loop costs quadratic time in the child count.
            return widgets().get(index);
        }

        @Override
        public int size() {
            return widgets().size();
        }

        @Override
        public boolean add(AbstractWidget widget) {
            // The widget is added as renderable and clickable; add reports true without further
            // checks.
            screen.addRenderableWidget(widget);
            return true;
        }

        @Override
        public boolean remove(Object widget) {
            // Reports true for any listener, whether or not the screen held it; other objects are
            // rejected.
            if (widget instanceof GuiEventListener listener) {
                screen.removeWidget(listener);
                return true;
            }
            return false;
        }

        private List<AbstractWidget> widgets() {
            // Children that are not AbstractWidget are skipped, so positions here can differ from
            // positions in children().
            List<AbstractWidget> found = new ArrayList<>();
            for (var child : screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    found.add(widget);
                }
            }
            return found;
        }

    }

}
