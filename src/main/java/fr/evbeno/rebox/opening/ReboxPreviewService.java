package fr.evbeno.rebox.opening;

import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.data.ReboxPlayerData;
import fr.evbeno.rebox.loot.LootEntry;
import fr.evbeno.rebox.loot.LootManager;
import fr.evbeno.rebox.loot.LootResolver;
import fr.evbeno.rebox.loot.LootTierFile;
import fr.evbeno.rebox.loot.PokereboxLoot;
import fr.evbeno.rebox.loot.RandomLoot;
import fr.evbeno.rebox.loot.RewardKinds;
import fr.evbeno.rebox.loot.RewardVariants;
import fr.evbeno.rebox.network.PreviewS2C;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the preview payload for every tier in service from server-side loot.
 */
public final class ReboxPreviewService {

    private ReboxPreviewService() {
    }

    /**
     * Adds one TierData per in-service tier, in enum order. initialOrdinal is passed through
     * unchanged and is not checked against the tiers that are sent.
     */
    public static PreviewS2C build(ServerPlayer player, int initialOrdinal) {
        MinecraftServer server = player.m_20194_();
        // Without a server, pdata stays null and every tier reports a pity of 0.
        var pdata = server != null ? ReboxPlayerData.get(server) : null;
        List<PreviewS2C.TierData> data = new ArrayList<>();
        for (ReboxTier t : ReboxTier.values()) {
            // Skip tiers out of service.
            if (!t.inService()) continue;
            List<PreviewS2C.Entry> entries = new ArrayList<>();
            PreviewS2C.PokeInfo poke = null;
            final int total;
            final int pity;
            if (t.isPoke()) {
                // Poke-Rebox: no weighted file, only the pool sizes and the
                // configured chance and levels are sent.
                total = PokereboxLoot.size();
                pity = 0;
                poke = new PreviewS2C.PokeInfo(
                        PokereboxLoot.commonSize(), PokereboxLoot.rareSize(),
                        ReboxConfig.pokeLegendaryChance(),
                        ReboxConfig.pokeMinLevel(),
                        ReboxConfig.pokeMaxLevel());
            } else if (t.isRandom()) {
                // Random-Rebox: no weighted file, only the pool size is sent.
                total = RandomLoot.size(player.m_20194_());
                pity = 0;
            } else {
                LootTierFile file = LootManager.get(t);
                total = LootManager.totalWeight(t);
                if (file != null && file.entries != null) {
                    // Sorted by ascending weight.
                    List<LootEntry> sorted = new ArrayList<>(file.entries);
                    // Negative weights sort as 0, the same clamp used for the weight that is sent.
                    // List.sort is stable, so entries of equal weight keep their file order.
                    sorted.sort(Comparator.comparingInt(entry -> Math.max(0, entry.weight)));
                    for (LootEntry e : sorted) {
                        ItemStack stack = LootResolver.stackOf(e);
                        if (stack.m_41619_()) continue; // unresolvable item is not shown
                        RewardKinds.decorate(stack, e);
                        List<ItemStack> bonus = LootResolver.parseExtrasPreview(e.alsoGive);
                        RewardVariants.Variants variants = RewardVariants.all(e);
                        // The amount range is clamped so that min is at least 1 and max is at
                        // least min. For example, min 0 and max 0 become 1..1, and min 5 and max 3
                        // become 5..5.
                        entries.add(new PreviewS2C.Entry(stack, Math.max(0, e.weight),
                                LootResolver.bandOf(e), Math.max(1, e.min),
                                Math.max(Math.max(1, e.min), e.max), bonus, variants.shown(),
                                variants.total(), "item".equals(RewardKinds.kind(e)), groupsOf(e)));
                    }
                }
                // Pity is read only for file-backed tiers. Poke and random tiers send 0 even when
                // pityTarget is non-zero.
                pity = pdata != null ? pdata.getPity(player.m_20148_(), t) : 0;
            }
            // pityTarget is 0 for a tier that does not use pity.
            int pityTarget = ReboxOpening.usesPity(t) ? ReboxConfig.pity(t) : 0;
            data.add(new PreviewS2C.TierData(t.ordinal(), total, entries, pity, pityTarget,
                    ReboxConfig.price(t), poke, ReboxConfig.buyAction(t)));
        }
        return new PreviewS2C(initialOrdinal, ReboxConfig.SHOP_URL.get(),
                ReboxConfig.VOTE_URL.get(), data);
    }

    /**
     * Structured drop groups for the preview of an item reward. Other reward
     * kinds get no groups.
     */
    private static List<PreviewS2C.Group> groupsOf(LootEntry e) {
        List<PreviewS2C.Group> out = new ArrayList<>();
        // Every path returns a new mutable list, which may be empty.
        if (!"item".equals(RewardKinds.kind(e))) return out;
        if (e.choices == null || e.choices.isEmpty()) {
            // No choices: the item and its extras as one untitled group.
            if (e.alsoGive == null || e.alsoGive.isEmpty()) return out;
            List<List<ItemStack>> slots = slotsOf(e);
            if (!slots.isEmpty()) out.add(new PreviewS2C.Group("", slots));
            return out;
        }
        // Shared extras surface through every branch of the pool or, for a
        // flat list, in a single section of their own.
        boolean packs = e.choices.stream().anyMatch(c -> c.alsoGive != null && !c.alsoGive.isEmpty());
        if (!packs) {
            List<List<ItemStack>> slots = new ArrayList<>();
            for (LootEntry c : e.choices) {
                ItemStack s = LootResolver.plainStackOf(c, Math.max(1, c.min));
                if (!s.m_41619_()) slots.add(List.of(s));
            }
            if (!slots.isEmpty()) {
                // picks is clamped to 1..number of resolvable choices. For example, picks 0 with 4
                // slots gives 1, and picks 7 with 4 slots gives 4.
                int picks = Math.max(1, Math.min(e.picks, slots.size()));
                out.add(new PreviewS2C.Group(picks > 1
                        ? picks + " differents au hasard parmi " + slots.size() + " :"
                        : "Un seul au hasard parmi " + slots.size() + " :", slots));
            }
            // In the flat case the shared extras are listed once, not under each choice.
            List<List<ItemStack>> extra = new ArrayList<>();
            if (e.alsoGive != null) {
                for (String spec : e.alsoGive) extra.addAll(LootResolver.slotsOf(spec));
            }
            if (!extra.isEmpty()) out.add(new PreviewS2C.Group("Toujours livre en plus :", extra));
            return out;
        }
        // Packs: one group per choice, titled by its name or by its item's name.
        for (LootEntry c : e.choices) {
            // In the packs case each group repeats the shared extras after the choice's own slots.
            List<List<ItemStack>> slots = slotsOf(c);
            if (e.alsoGive != null) {
                for (String spec : e.alsoGive) slots.addAll(LootResolver.slotsOf(spec));
            }
            if (slots.isEmpty()) continue;
            // A null or blank name falls back to the display name of the choice's item at a count
            // of 1.
            String title = c.name != null && !c.name.isBlank() ? c.name
                    : LootResolver.plainStackOf(c, 1).m_41786_().getString();
            out.add(new PreviewS2C.Group(title, slots));
        }
        return out;
    }

    /** The items a single entry can put in the player's hands, as slots. */
    private static List<List<ItemStack>> slotsOf(LootEntry e) {
        List<List<ItemStack>> slots = new ArrayList<>();
        // Uses the same min clamp as the preview entry, so a min of 0 shows a count of 1.
        ItemStack main = LootResolver.plainStackOf(e, Math.max(1, e.min));
        if (!main.m_41619_()) slots.add(List.of(main));
        if (e.alsoGive != null) {
            for (String spec : e.alsoGive) {
                slots.addAll(LootResolver.slotsOf(spec));
            }
        }
        return slots;
    }
}
