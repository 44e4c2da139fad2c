/*
 * Keeps three per-player counter tables keyed by UUID: the pity streak, lifetime opens and chests
 * received. Each holds an int array with one slot per tier rank, and all three are persisted as
 * NBT. The accessors create a zeroed array on first use, so reading an unknown player returns 0
 * but also adds an entry that the next save writes out. Every mutator flags the data for saving.
 * On load, each stored array is copied into a fresh array sized to the current tier count, so
 * extra stored slots are dropped and missing ones stay 0.
 */
package fr.evbeno.rebox.data;

import fr.evbeno.rebox.ReboxTier;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-player Rebox progress: the pity streak, the lifetime opens per tier and the chests
 * received per tier, all saved across restarts. Counters are indexed by tier rank; a missing or
 * shorter stored array loads with 0.
 */
public class ReboxPlayerData extends SavedData {

    private static final String NAME = "rebox_players";

    private final Map<UUID, int[]> pity = new HashMap<>();
    private final Map<UUID, int[]> opens = new HashMap<>();
    private final Map<UUID, int[]> received = new HashMap<>();

    /**
     * Fetches the instance stored under NAME in the overworld's data storage. It loads the
     * instance with load, or creates an empty one when nothing is stored yet.
     */
    public static ReboxPlayerData get(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        return level.m_8895_().m_164861_(ReboxPlayerData::load, ReboxPlayerData::new, NAME);
    }

    // ---- pity streak ----

    private int[] counters(UUID uuid) {
        // tier.rank() is used directly as the index, so it must lie between 0 and the tier count
        // minus 1.
        return pity.computeIfAbsent(uuid, k -> new int[ReboxTier.values().length]);
    }

    public int getPity(UUID uuid, ReboxTier tier) {
        return counters(uuid)[tier.rank()];
    }

    public void incrementPity(UUID uuid, ReboxTier tier) {
        counters(uuid)[tier.rank()]++;
        m_77762_();
    }

    public void resetPity(UUID uuid, ReboxTier tier) {
        counters(uuid)[tier.rank()] = 0;
        m_77762_();
    }

    // ---- lifetime opens per tier ----

    private int[] openCounters(UUID uuid) {
        return opens.computeIfAbsent(uuid, k -> new int[ReboxTier.values().length]);
    }

    public int getOpens(UUID uuid, ReboxTier tier) {
        return openCounters(uuid)[tier.rank()];
    }

    /**
     * Sums every tier slot; for example, opens of {3, 0, 2} give 5.
     */
    public int totalOpens(UUID uuid) {
        int total = 0;
        for (int v : openCounters(uuid)) {
            total += v;
        }
        return total;
    }

    public void incrementOpens(UUID uuid, ReboxTier tier) {
        openCounters(uuid)[tier.rank()]++;
        m_77762_();
    }

    // ---- chests received per tier ----

    private int[] receivedCounters(UUID uuid) {
        return received.computeIfAbsent(uuid, k -> new int[ReboxTier.values().length]);
    }

    /** Chests of the tier received by this player. */
    public int getReceived(UUID uuid, ReboxTier tier) {
        return receivedCounters(uuid)[tier.rank()];
    }

    public void incrementReceived(UUID uuid, ReboxTier tier, int amount) {
        // Negative amounts are clamped to 0, so the counter never goes down: amount -4 adds 0,
        // while amount 2 adds 2.
        receivedCounters(uuid)[tier.rank()] += Math.max(0, amount);
        m_77762_();
    }

    // ---- NBT ----

    public static ReboxPlayerData load(CompoundTag tag) {
        ReboxPlayerData data = new ReboxPlayerData();
        readMap(tag.m_128469_("pity"), data.pity);
        readMap(tag.m_128469_("opens"), data.opens);
        readMap(tag.m_128469_("received"), data.received);
        return data;
    }

    /**
     * A key that is not a valid UUID makes fromString throw, and the catch skips just that entry.
     * With 5 tiers, a stored array of length 3 fills slots 0 to 2 and leaves slots 3 and 4 at 0. A
     * stored array of length 7 loses its last 2 values.
     */
    private static void readMap(CompoundTag tag, Map<UUID, int[]> target) {
        int tiers = ReboxTier.values().length;
        for (String key : tag.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(key);
                int[] stored = tag.m_128465_(key);
                int[] counters = new int[tiers];
                for (int i = 0; i < tiers && i < stored.length; i++) {
                    counters[i] = stored[i];
                }
                target.put(uuid, counters);
            } catch (Exception ignored) {
                // skip malformed entries
            }
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_("pity", writeMap(pity));
        tag.m_128365_("opens", writeMap(opens));
        tag.m_128365_("received", writeMap(received));
        return tag;
    }

    private static CompoundTag writeMap(Map<UUID, int[]> source) {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<UUID, int[]> e : source.entrySet()) {
            // Each UUID is written as its string form, the same form that readMap parses back.
            out.m_128385_(e.getKey().toString(), e.getValue());
        }
        return out;
    }
}
