package fr.evbeno.rebox.util;

import fr.evbeno.rebox.Rebox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Gathers what a shop purchase yields into shulker boxes. A bundle is opened with
 * {@link #start}, filled by {@link #capture} and packed and handed over by {@link #end}.
 *
 * <p>State is kept in memory only.
 */
public final class ShopBundle {
    /**
     * The number of slots in one shulker box.
     */
    private static final int SLOTS = 27;

    /** Bundles left open longer than this are closed by {@link #tick}. */
    private static final int MAX_OPEN_TICKS = 20 * 10;

    private static final class Bundle {
        final String label;
        final int openedAt;
        final List<ItemStack> items = new ArrayList<>();

        Bundle(String label, int openedAt) {
            this.label = label;
            this.openedAt = openedAt;
        }
    }

    /**
     * At most one open bundle per player, keyed by player id.
     */
    private static final Map<UUID, Bundle> OPEN = new HashMap<>();

    private ShopBundle() { }

    public static void start(ServerPlayer player, String label) {
        // A bundle still open is packed and handed over first, not overwritten.
        end(player);
        OPEN.put(player.m_20148_(), new Bundle(label, player.m_20194_().m_129921_()));
    }

    /** Packs the purchase and hands it over. Returns how many shulkers it took. */
    public static int end(ServerPlayer player) {
        Bundle bundle = OPEN.remove(player.m_20148_());
        // An empty bundle hands over nothing and returns 0.
        if (bundle == null || bundle.items.isEmpty()) return 0;
        List<ItemStack> boxes = pack(bundle);
        for (ItemStack box : boxes) {
            give(player, box);
        }
        Rebox.LOGGER.info("[Rebox] bundle \"{}\" for {}: {} stacks in {} box(es)",
                bundle.label, player.m_36316_().getName(), bundle.items.size(), boxes.size());
        return boxes.size();
    }

    /** Takes a copy of the stack while a bundle is open; shulker boxes are never taken. */
    public static boolean capture(ServerPlayer player, ItemStack stack) {
        Bundle bundle = OPEN.get(player.m_20148_());
        // Shulker boxes are never captured, so a box never lands inside a packed box.
        if (bundle == null || stack.m_41619_() || isShulkerBox(stack)) return false;
        bundle.items.add(stack.m_41777_());
        return true;
    }

    /**
     * Like {@link #capture}, but only while the main inventory still has an empty slot for every
     * box the bundle would need with one more stack. Returns false otherwise, leaving the stack
     * to be placed normally.
     */
    public static boolean captureBox(ServerPlayer player, ItemStack stack) {
        Bundle bundle = OPEN.get(player.m_20148_());
        if (bundle == null) return false;
        // Boxes needed with one more stack: 26 stacks give (26 + 27) / 27 = 1, and 27 give 2.
        // Shulker boxes don't stack, so each needs its own empty slot when end hands them over.
        int shulkers = (bundle.items.size() + SLOTS) / SLOTS;
        int free = 0;
        for (ItemStack slot : player.m_150109_().f_35974_) {
            if (slot.m_41619_()) free++;
        }
        // Capture is only tried when every box would have an empty slot.
        return shulkers <= free && capture(player, stack);
    }

    /** Closes bundles open for too long; those of absent players are dropped. */
    public static void tick(MinecraftServer server) {
        if (OPEN.isEmpty()) return;
        int now = server.m_129921_();
        Iterator<Map.Entry<UUID, Bundle>> it = OPEN.entrySet().iterator();
        // Players are gathered first and ended after the loop. end removes from OPEN, which would
        // break this iterator.
        List<ServerPlayer> due = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<UUID, Bundle> e = it.next();
            if (now - e.getValue().openedAt < MAX_OPEN_TICKS) continue;
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            if (player != null) {
                due.add(player);
            } else {
                Rebox.LOGGER.warn("[Rebox] bundle \"{}\" dropped for absent player {}, {} stacks lost",
                        e.getValue().label, e.getKey(), e.getValue().items.size());
                // The absent player's items are not handed over, only logged as lost.
                it.remove();
            }
        }
        for (ServerPlayer player : due) {
            end(player);
        }
    }

    /** Merges mergeable stacks, then fills fresh shulkers in order. */
    private static List<ItemStack> pack(Bundle bundle) {
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack stack : bundle.items) {
            // Works on a copy, so the captured stacks stay unchanged.
            ItemStack rest = stack.m_41777_();
            for (ItemStack m : merged) {
                if (rest.m_41619_()) break;
                // Tops up earlier stacks of the same item and tags that still have room.
                if (ItemStack.m_150942_(m, rest) && m.m_41613_() < m.m_41741_()) {
                    int moved = Math.min(rest.m_41613_(), m.m_41741_() - m.m_41613_());
                    m.m_41769_(moved);
                    rest.m_41774_(moved);
                }
            }
            while (!rest.m_41619_()) {
                // Splits what is left into stacks no larger than the max stack size.
                merged.add(rest.m_41620_(rest.m_41741_()));
            }
        }

        // Rounds up: 28 stacks need 2 boxes, and 0 stacks need none.
        int count = (merged.size() + SLOTS - 1) / SLOTS;
        List<ItemStack> boxes = new ArrayList<>();
        for (int b = 0; b < count; b++) {
            NonNullList<ItemStack> slots = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
            // The last box is only partly filled. The remaining slots stay empty.
            for (int s = 0; s < SLOTS && b * SLOTS + s < merged.size(); s++) {
                slots.set(s, merged.get(b * SLOTS + s));
            }
            CompoundTag tag = new CompoundTag();
            ContainerHelper.m_18973_(tag, slots);

            ItemStack box = new ItemStack(Items.f_42224_);
            BlockItem.m_186338_(box, BlockEntityType.f_58939_, tag);
            // With several boxes each is numbered, such as "label (1/2)".
            String name = count > 1 ? bundle.label + " (" + (b + 1) + "/" + count + ")" : bundle.label;
            MutableComponent title = Component.m_237119_().m_7220_(LegacyText.parse(name));
            // Turns off the italics that custom item names would otherwise show.
            box.m_41714_(title.m_130938_(style -> style.m_131155_(false)));
            boxes.add(box);
        }
        return boxes;
    }

    private static boolean isShulkerBox(ItemStack stack) {
        return Block.m_49814_(stack.m_41720_()) instanceof ShulkerBoxBlock;
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Whatever the inventory can't take is dropped near the player.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
