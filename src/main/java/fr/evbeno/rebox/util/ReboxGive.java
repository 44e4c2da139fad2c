package fr.evbeno.rebox.util;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.data.ReboxDeliveryData;
import fr.evbeno.rebox.data.ReboxPlayerData;
import fr.evbeno.rebox.pass.PassService;
import fr.evbeno.rebox.pass.SeasonPassConfig;
import fr.evbeno.rebox.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Places Rebox boxes in a player's inventory. Whatever doesn't fit waits in the delivery queue.
 */
public final class ReboxGive {
    /** The waiting line is repeated at most this often. */
    private static final int REMINDER_TICKS = 20 * 60 * 5;

    /**
     * The waiting counts as last told and the server tick they were told at.
     */
    private record Told(Map<ReboxTier, Integer> waiting, int tick) { }

    /** Last waiting line each player was given, by id: the same line again too soon is skipped. */
    private static final Map<UUID, Told> TOLD = new HashMap<>();

    private ReboxGive() { }

    /**
     * Gives on the spot through {@link #handOver}; whatever doesn't fit waits in the delivery
     * queue. Returns how many reached the inventory.
     */
    public static int giveNow(ServerPlayer player, ReboxTier tier, int count) {
        // Only the placed boxes are counted, logged and announced. The rest are queued without
        // that, so nothing is counted twice.
        int handed = handOver(player, tier, count, "give");
        waitInQueue(player, tier, count - handed);
        return handed;
    }

    /**
     * Gives a reward without counting it as received or logging a receipt. Anything that
     * doesn't fit waits in the queue.
     */
    public static void giveReward(ServerPlayer player, ReboxTier tier, int count) {
        // Here the placed boxes are neither counted as received nor logged. Only the overflow goes
        // to the queue.
        waitInQueue(player, tier, count - place(player, tier, count));
    }

    /**
     * Places what fits, counts it as received, logs the receipt and tells the player. Vote
     * boxes also count as a vote for the pass when configured. Nothing is queued here.
     *
     * @param source where it comes from, as recorded in the audit
     * @return how many were placed
     */
    public static int handOver(ServerPlayer player, ReboxTier tier, int count, String source) {
        int handed = place(player, tier, count);
        // When nothing fits, nothing is counted or logged and no message is sent.
        if (handed <= 0) return 0;
        MinecraftServer server = player.m_20194_();
        if (server != null) {
            ReboxPlayerData.get(server).incrementReceived(player.m_20148_(), tier, handed);
        }
        ReboxAudit.receive(player, tier, handed, source);
        // The vote counts once per placed box, and only when the pass config allows it.
        if (tier == ReboxTier.VOTE && SeasonPassConfig.get().voteReboxGivesXp) {
            PassService.vote(player, handed);
        }
        player.m_5661_(DaText.info("&7Tu as recu &e" + handed + "x "
                + tier.displayName() + "&7 !"), false);
        return handed;
    }

    /**
     * Tells a player what is still waiting. The same line is only repeated after
     * {@link #REMINDER_TICKS}; a changed one is told right away.
     */
    public static void tellWaiting(ServerPlayer player, Map<ReboxTier, Integer> waiting) {
        UUID id = player.m_20148_();
        // An empty waiting map clears the memory, so the next non-empty line is told at once.
        if (waiting.isEmpty()) { TOLD.remove(id); return; }
        int now = player.f_8924_.m_129921_();
        Told last = TOLD.get(id);
        // A line equal to the last one is skipped for 6000 ticks (20 × 60 × 5), which is five
        // minutes at 20 ticks per second.
        if (last != null && last.waiting().equals(waiting)
                && now - last.tick() < REMINDER_TICKS) return;
        // This stores a copy, so later changes to the caller's map can't alter the next
        // comparison.
        TOLD.put(id, new Told(Map.copyOf(waiting), now));
        String boxes = waiting.entrySet().stream()
                .map(e -> "&e" + e.getValue() + "x " + e.getKey().displayName())
                .collect(Collectors.joining("&7, "));
        // Chooses singular or plural wording: singular only when exactly one box waits in total.
        boolean one = waiting.values().stream().mapToInt(Integer::intValue).sum() == 1;
        player.m_5661_(DaText.info(boxes + (one
                ? "&7 t'attend : ton inventaire est plein. Fais de la place, elle arrivera toute seule."
                : "&7 t'attendent : ton inventaire est plein. Fais de la place, elles arriveront toutes seules.")), false);
    }

    /** Forgets what was told, so the next waiting line is told again. */
    public static void forget(ServerPlayer player) {
        TOLD.remove(player.m_20148_());
    }

    /** Queues what didn't fit, logs the overflow, then runs a delivery for the player. */
    private static void waitInQueue(ServerPlayer player, ReboxTier tier, int rest) {
        // Zero or negative means everything fit, so nothing is queued or logged.
        if (rest <= 0) return;
        MinecraftServer server = player.f_8924_;
        ReboxDeliveryData data = ReboxDeliveryData.get(server);
        data.queue(server, player.m_36316_().getName(), player.m_20148_(), tier, rest);
        ReboxAudit.overflow(player, tier, rest);
        data.deliver(player);
    }

    /** Places what fits, in the shop bundle when one is open. Returns how many fit. */
    private static int place(ServerPlayer player, ReboxTier tier, int count) {
        Item item = ModItems.of(tier).get();
        Inventory inventory = player.m_150109_();
        int placed = 0;

        while (placed < count) {
            // Boxes are offered in stacks of at most 64. For example, a count of 150 goes as 64,
            // 64 and 22.
            ItemStack stack = new ItemStack(item, Math.min(count - placed, 64));

            // While a shop bundle is open and has room, the stack goes into the bundle instead.
            if (ShopBundle.captureBox(player, stack)) {
                // A captured stack counts as placed in full.
                placed += stack.m_41613_();
                continue;
            }

            // Offer only as much as the inventory has room for.
            int offered = Math.min(stack.m_41613_(), room(inventory, stack));
            // With no room left, the loop stops and the rest is reported as not placed.
            if (offered == 0) break;
            stack.m_41764_(offered);
            inventory.m_36054_(stack);

            // add() leaves whatever it could not place in the stack it was given.
            placed += offered - stack.m_41613_();
            // Leftover here means the inventory filled up, so the loop stops.
            if (!stack.m_41619_()) break;
        }
        return placed;
    }

    /**
     * What the player can receive: each empty main inventory slot counts a full stack, each
     * matching partial stack (off-hand included) its remaining room.
     */
    private static int room(Inventory inventory, ItemStack box) {
        // The off-hand slot is only counted when it holds a matching stack. Empty main slots count
        // a full stack each.
        int room = roomIn(inventory.f_35976_.get(0), box);
        for (ItemStack slot : inventory.f_35974_) {
            room += slot.m_41619_() ? box.m_41741_() : roomIn(slot, box);
        }
        return room;
    }

    private static int roomIn(ItemStack slot, ItemStack box) {
        // Counts only when item and tags match. max(0) keeps an over-full stack from lowering the
        // total.
        return ItemStack.m_150942_(slot, box)
                ? Math.max(0, box.m_41741_() - slot.m_41613_()) : 0;
    }
}
