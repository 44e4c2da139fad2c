/*
 * Carries the loot preview for every tier from server to client and serializes it by hand. Write
 * and read walk the same nested shape: tier, then entry, then group, then slot. Each field must be
 * read in exactly the order it was written, so a field added on one side must be added at the same
 * spot on the other. Optional parts travel as a count or a boolean flag followed by their
 * contents, and nulls become empty strings or lists before writing.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Server → client : the preview of every tier, with the shop and vote links. */
public record PreviewS2C(int selected, String shopUrl, String voteUrl, List<TierData> tiers) implements ReboxPayload {

    /**
     * One possible drop: the display item, its weight, its rarity band, the possible counts,
     * the companion items that ride along (empty when none), the item variants
     * (empty when none), whether EMI shows it, and its detail groups.
     */
    public record Entry(ItemStack stack, int weight, int band, int min, int max, List<ItemStack> bonus,
                        List<ItemStack> variants, int variantTotal, boolean emi, List<Group> groups) {
        /** Convenience for callers without variants or detail — both empty, emi shown. */
        public Entry(ItemStack stack, int weight, int band, int min, int max, List<ItemStack> bonus) {
            // Delegates with no variants, a variant total of zero and no groups, so both
            // variantsPartial and hasDetail are false for entries built this way.
            this(stack, weight, band, min, max, bonus, List.of(), 0, true, List.of());
        }

        /** Convenience for callers without detail — groups empty, emi shown. */
        public Entry(ItemStack stack, int weight, int band, int min, int max,
                     List<ItemStack> bonus, List<ItemStack> variants, int variantTotal) {
            // Keeps emi true and groups empty. variantTotal is taken as given, so passing 10 with
            // 3 variants marks the sample as partial.
            this(stack, weight, band, min, max, bonus, variants, variantTotal, true, List.of());
        }

        /** True when the entry has detail groups to expand. */
        public boolean hasDetail() {
            // A null groups list counts as no detail, the same as an empty one.
            return groups != null && !groups.isEmpty();
        }

        /**
         * A null bonus list counts as zero. Write relies on this so the count it sends matches the
         * items it then loops over.
         */
        public int bonusCount() {
            return bonus == null ? 0 : bonus.size();
        }

        public int variantCount() {
            return variants == null ? 0 : variants.size();
        }

        /** True when the variant list is only a sample of a larger set. */
        public boolean variantsPartial() {
            // Example: 3 sample variants with variantTotal 10 gives true; with variantTotal 0 or 3
            // it gives false.
            return variantTotal > variantCount();
        }
    }

    /** A titled detail group; each slot holds the items that can fill it. */
    public record Group(String title, List<List<ItemStack>> slots) {}

    /** Summary of the tier's Pokémon pool: common/rare counts, the rare chance, and the level range. */
    public record PokeInfo(int common, int rare, double rareChance, int minLevel, int maxLevel) {}

    /** One tier page: its entries, pity info, the pre-formatted cost line, the Pokémon pool
     *  summary, and the buy action. */
    public record TierData(int tierOrdinal, int total, List<Entry> entries,
                           int pity, int pityThreshold, String priceLabel,
                           PokeInfo poke, String buyAction) {
        /** Convenience for callers without the Pokémon summary or a buy action. */
        public TierData(int tierOrdinal, int total, List<Entry> entries,
                        int pity, int pityThreshold, String priceLabel) {
            // With a null poke, write sends a false flag and no Pokémon fields, and read rebuilds
            // it as null again. The empty buyAction is written as an empty string.
            this(tierOrdinal, total, entries, pity, pityThreshold, priceLabel, null, "");
        }
    }

    /**
     * ReboxNetwork keys this payload's codec and client handler by this id and writes the id ahead
     * of the payload body.
     */
    public static final ReboxPayload.Type<PreviewS2C> TYPE =
            new ReboxPayload.Type<>(Rebox.rl("preview"));
    /**
     * Pairs the private write and read below; ReboxNetwork runs them after writing or reading the
     * type id.
     */
    public static final PacketCodec<FriendlyByteBuf, PreviewS2C> STREAM_CODEC =
            PacketCodec.of(PreviewS2C::write, PreviewS2C::read);

    /**
     * Replacing null links and tiers here keeps write from having to test them. A null tier list
     * becomes an empty mutable list, which writes a tier count of zero.
     */
    public PreviewS2C {
        shopUrl = shopUrl != null ? shopUrl : "";
        voteUrl = voteUrl != null ? voteUrl : "";
        tiers = tiers != null ? tiers : new ArrayList<>();
    }

    private static void write(FriendlyByteBuf buf, PreviewS2C pkt) {
        // selected, the tier count, each tier ordinal and each band go out as single bytes, so
        // they round-trip only while they stay within -128 to 127.
        buf.writeByte(pkt.selected);
        buf.m_130070_(pkt.shopUrl);
        buf.m_130070_(pkt.voteUrl);
        buf.writeByte(pkt.tiers.size());
        for (TierData t : pkt.tiers) {
            buf.writeByte(t.tierOrdinal());
            buf.m_130130_(t.total());
            buf.m_130130_(t.pity());
            // A negative threshold is sent as zero, so the client never sees one below zero; pity
            // itself is sent unclamped.
            buf.m_130130_(Math.max(0, t.pityThreshold()));
            buf.m_130070_(t.priceLabel() != null ? t.priceLabel() : "");
            buf.m_130070_(t.buyAction() != null ? t.buyAction() : "");
            PokeInfo poke = t.poke();
            // The flag tells read whether the five Pokémon fields follow; without it read could
            // not tell an absent summary from a present one.
            buf.writeBoolean(poke != null);
            if (poke != null) {
                // Counts and levels below zero are sent as zero, while rareChance goes out as a
                // raw double.
                buf.m_130130_(Math.max(0, poke.common()));
                buf.m_130130_(Math.max(0, poke.rare()));
                buf.writeDouble(poke.rareChance());
                buf.m_130130_(Math.max(0, poke.minLevel()));
                buf.m_130130_(Math.max(0, poke.maxLevel()));
            }
            buf.m_130130_(t.entries().size());
            for (Entry e : t.entries()) {
                buf.m_130055_(e.stack());
                buf.m_130130_(e.weight());
                buf.writeByte(e.band());
                buf.m_130130_(e.min());
                buf.m_130130_(e.max());
                // The count goes first so read knows how many stacks to consume. It is zero for a
                // null list, and the loop below skips a null list, so count and stacks agree.
                buf.m_130130_(e.bonusCount());
                if (e.bonus() != null) {
                    for (ItemStack b : e.bonus()) {
                        buf.m_130055_(b);
                    }
                }
                // Example: 3 sample variants with variantTotal 0 sends 3, so the client's
                // variantsPartial stays false; with variantTotal 10 it sends 10, and the client
                // sees a partial sample.
                buf.m_130130_(Math.max(e.variantCount(), e.variantTotal())); // true count, never below the sample
                buf.m_130130_(e.variantCount());
                if (e.variants() != null) {
                    for (ItemStack v : e.variants()) {
                        buf.m_130055_(v);
                    }
                }
                buf.writeBoolean(e.emi());
                // A null groups list is written as zero groups and reads back as an empty list.
                List<Group> groups = e.groups() != null ? e.groups() : List.of();
                buf.m_130130_(groups.size());
                for (Group gr : groups) {
                    buf.m_130070_(gr.title() != null ? gr.title() : "");
                    // Each slot is a length followed by that many stacks, nested inside the
                    // group's slot count.
                    buf.m_130130_(gr.slots().size());
                    for (List<ItemStack> slot : gr.slots()) {
                        buf.m_130130_(slot.size());
                        for (ItemStack st : slot) {
                            buf.m_130055_(st);
                        }
                    }
                }
            }
        }
    }

    private static PreviewS2C read(FriendlyByteBuf buf) {
        // Reads mirror write field for field; a mismatch shifts every later field and corrupts the
        // rest of the packet.
        int selected = buf.readByte();
        String shopUrl = buf.m_130277_();
        String voteUrl = buf.m_130277_();
        int tierCount = buf.readByte();
        // Capacity is clamped because a negative count would make the ArrayList constructor throw;
        // the loop then runs zero times.
        List<TierData> tiers = new ArrayList<>(Math.max(0, tierCount));
        for (int i = 0; i < tierCount; i++) {
            int ordinal = buf.readByte();
            int total = buf.m_130242_();
            int pity = buf.m_130242_();
            int pityThreshold = buf.m_130242_();
            String priceLabel = buf.m_130277_();
            String buyAction = buf.m_130277_();
            PokeInfo poke = null;
            if (buf.readBoolean()) {
                // Java evaluates constructor arguments left to right, so these reads happen in
                // write's order: common, rare, rareChance, minLevel, maxLevel.
                poke = new PokeInfo(buf.m_130242_(), buf.m_130242_(), buf.readDouble(),
                        buf.m_130242_(), buf.m_130242_());
            }
            int count = buf.m_130242_();
            List<Entry> entries = new ArrayList<>(Math.max(0, count));
            for (int j = 0; j < count; j++) {
                ItemStack stack = buf.m_130267_();
                int weight = buf.m_130242_();
                int band = buf.readByte();
                int min = buf.m_130242_();
                int max = buf.m_130242_();
                int bonusCount = buf.m_130242_();
                List<ItemStack> bonus = new ArrayList<>(Math.max(0, bonusCount));
                for (int b = 0; b < bonusCount; b++) {
                    bonus.add(buf.m_130267_());
                }
                // The total is read before the sample length, the same order write used.
                int variantTotal = buf.m_130242_();
                int variantCount = buf.m_130242_();
                List<ItemStack> variants = new ArrayList<>(Math.max(0, variantCount));
                for (int v = 0; v < variantCount; v++) {
                    variants.add(buf.m_130267_());
                }
                boolean emi = buf.readBoolean();
                int groupCount = buf.m_130242_();
                List<Group> groups = new ArrayList<>(Math.max(0, groupCount));
                for (int gi = 0; gi < groupCount; gi++) {
                    String title = buf.m_130277_();
                    int slotCount = buf.m_130242_();
                    List<List<ItemStack>> slots = new ArrayList<>(Math.max(0, slotCount));
                    for (int si = 0; si < slotCount; si++) {
                        int n = buf.m_130242_();
                        List<ItemStack> slot = new ArrayList<>(Math.max(0, n));
                        for (int k = 0; k < n; k++) {
                            slot.add(buf.m_130267_());
                        }
                        slots.add(slot);
                    }
                    groups.add(new Group(title, slots));
                }
                // Uses the full constructor so emi and groups survive the trip instead of falling
                // back to the convenience defaults.
                entries.add(new Entry(stack, weight, band, min, max, bonus, variants, variantTotal, emi, groups));
            }
            tiers.add(new TierData(ordinal, total, entries, pity, pityThreshold, priceLabel, poke, buyAction));
        }
        return new PreviewS2C(selected, shopUrl, voteUrl, tiers);
    }

    @Override
    public ReboxPayload.Type<? extends ReboxPayload> type() {
        // ReboxNetwork.write looks up this payload's codec by the id of the returned type and
        // throws if none was registered.
        return TYPE;
    }
}
