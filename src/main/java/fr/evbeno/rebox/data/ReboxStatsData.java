/*
 * Accumulates server-wide counters: an open count per tier, a BANDS-slot histogram per tier, and a
 * win count per item registry id. After load, record and reset are the only methods that change
 * the counters, and both flag the data for saving. The query methods index the arrays by tier
 * rank, and topItems sorts a copy of the item entries. In NBT, opens is one long array, each
 * tier's band row is stored under its rank as a string key, and item wins are long entries keyed
 * by id. Load copies only the slots that fit the current tier and band counts.
 */
package fr.evbeno.rebox.data;

import fr.evbeno.rebox.ReboxTier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide Rebox totals, saved across restarts: opens per tier, the band distribution of
 * opens per tier, and item wins.
 */
public class ReboxStatsData extends SavedData {

    private static final String NAME = "rebox_stats";

    /** Number of bands the histogram counts per tier. */
    public static final int BANDS = 5;

    private final long[] opens = new long[ReboxTier.values().length];
    /**
     * Indexed as [tier rank][band], with one row per tier and one column per band.
     */
    private final long[][] bands = new long[ReboxTier.values().length][BANDS];
    /**
     * Keys are item registry ids in string form, and values are win counts.
     */
    private final Map<String, Long> itemWins = new HashMap<>();

    public static ReboxStatsData get(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        return level.m_8895_().m_164861_(ReboxStatsData::load, ReboxStatsData::new, NAME);
    }

    /** Records one open of {@code tier}: its band (clamped to the valid range) and, for non-random tiers, the item won. */
    public void record(ReboxTier tier, int band, ItemStack reward) {
        int t = tier.rank();
        opens[t]++;
        // The band is clamped rather than rejected, so every open lands in some band: band 7
        // counts in band 4, and band -2 counts in band 0.
        bands[t][Math.max(0, Math.min(BANDS - 1, band))]++;
        // For a random tier, or a null or empty reward, only the open and its band are counted.
        if (!tier.isRandom() && reward != null && !reward.m_41619_()) {
            // The item's registry key becomes the map key; when no id is found, the win is not
            // tallied.
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(reward.m_41720_());
            if (id != null) {
                itemWins.merge(id.toString(), 1L, Long::sum);
            }
        }
        m_77762_();
    }

    public long opens(ReboxTier tier) {
        return opens[tier.rank()];
    }

    public long totalOpens() {
        long total = 0;
        for (long v : opens) {
            total += v;
        }
        return total;
    }

    public long band(ReboxTier tier, int band) {
        // An out-of-range band reads as 0 here instead of being clamped as in record.
        return band < 0 || band >= BANDS ? 0 : bands[tier.rank()][band];
    }

    public long bandTotal(ReboxTier tier) {
        long total = 0;
        for (long v : bands[tier.rank()]) {
            total += v;
        }
        return total;
    }

    public List<Map.Entry<String, Long>> topItems(int n) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(itemWins.entrySet());
        // Entries with equal counts keep the HashMap iteration order, because the sort is stable.
        list.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        // When n is at least the entry count, the whole sorted list is returned.
        return list.size() > n ? list.subList(0, n) : list;
    }

    public int trackedItems() {
        return itemWins.size();
    }

    /** Wipes every counter. */
    public void reset() {
        // The arrays are final, so they are zeroed in place instead of being replaced.
        for (int t = 0; t < opens.length; t++) {
            opens[t] = 0;
            for (int b = 0; b < BANDS; b++) {
                bands[t][b] = 0;
            }
        }
        itemWins.clear();
        m_77762_();
    }

    public static ReboxStatsData load(CompoundTag tag) {
        ReboxStatsData data = new ReboxStatsData();
        int tiers = ReboxTier.values().length;

        // A missing key yields an empty array, which leaves every tier at 0.
        long[] storedOpens = tag.m_128467_("opens");
        for (int i = 0; i < tiers && i < storedOpens.length; i++) {
            data.opens[i] = storedOpens[i];
        }

        CompoundTag bandTag = tag.m_128469_("bands");
        for (int i = 0; i < tiers; i++) {
            // Reads each row under the rank string, the same key the save uses; a row absent from
            // storage stays all zeros.
            long[] row = bandTag.m_128467_(String.valueOf(i));
            for (int b = 0; b < BANDS && b < row.length; b++) {
                data.bands[i][b] = row[b];
            }
        }

        CompoundTag items = tag.m_128469_("items");
        for (String key : items.m_128431_()) {
            data.itemWins.put(key, items.m_128454_(key));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("opens", opens);

        CompoundTag bandTag = new CompoundTag();
        for (int i = 0; i < bands.length; i++) {
            // The rank written as a decimal string serves as the key, for example "0" or "1".
            bandTag.m_128388_(String.valueOf(i), bands[i]);
        }
        tag.m_128365_("bands", bandTag);

        CompoundTag items = new CompoundTag();
        for (Map.Entry<String, Long> e : itemWins.entrySet()) {
            items.m_128356_(e.getKey(), e.getValue());
        }
        tag.m_128365_("items", items);
        return tag;
    }

    /** Orders item entries by win count, highest first. */
    public static Comparator<Map.Entry<String, Long>> byCountDesc() {
        // Gives the same ordering that topItems applies.
        return Map.Entry.<String, Long>comparingByValue().reversed();
    }
}
