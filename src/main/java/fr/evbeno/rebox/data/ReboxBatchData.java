package fr.evbeno.rebox.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * SavedData qui tient, par UID de batch, le nombre de boxes données et
 * le nombre de boxes ouvertes.
 *
 * ─ API ──────────────────────────────────────────────────────────────────
 *   • {@link #recordGiven(String, int)}  — ajoute N exemplaires donnés
 *     pour ce UID.
 *   • {@link #recordOpen(String, int)}   — ajoute N ouvertures pour ce
 *     UID ; retourne {@code true} si ce batch a dépassé son quota.
 *
 * ─ Persistance ──────────────────────────────────────────────────────────
 * Les données sont sérialisées dans le niveau overworld (dossier
 * {@code data/}) via le SavedData vanilla.
 */
public class ReboxBatchData extends SavedData {

    /** Nom du fichier persistant dans {@code data/} du niveau overworld. */
    private static final String NAME = "rebox_batches";

    /** Clé NBT contenant l'UID de batch d'une box. */
    public static final String NBT_KEY = "RbxUID";

    /** Par clé (UID) : [donnés, ouverts]. */
    private final Map<String, int[]> batches = new HashMap<>();

    // ─── Accès ───────────────────────────────────────────────────────────

    /** Récupère (ou crée) la SavedData attachée au niveau overworld. */
    public static ReboxBatchData get(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        return level.m_8895_().m_164861_(
                ReboxBatchData::load,
                ReboxBatchData::new,
                NAME
        );
    }

    /**
     * Lit l'UID de batch d'une {@link ItemStack} Box. Renvoie {@code ""}
     * si la stack n'a pas de UID.
     */
    public static String readBatch(ItemStack stack) {
        if (stack == null || !stack.m_41782_()) return "";
        CompoundTag tag = stack.m_41783_();
        // A missing key yields "", which recordGiven and recordOpen both ignore.
        if (tag == null || !tag.m_128441_(NBT_KEY)) return "";
        return tag.m_128461_(NBT_KEY);
    }

    // ─── Compteurs ───────────────────────────────────────────────────────

    /**
     * Incrémente le nombre d'exemplaires donnés pour un batch.
     */
    public void recordGiven(String batchId, int amount) {
        if (batchId == null || batchId.isEmpty() || amount <= 0) return;
        // Slot 0 is given, slot 1 is opened. A new UID starts at [0, 0].
        batches.computeIfAbsent(batchId, k -> new int[2])[0] += amount;
        m_77762_();
    }

    /**
     * Enregistre une tentative d'ouverture pour un batch.
     * @return {@code true} si ce batch a dépassé son quota (ouvertures
     *         cumulées &gt; exemplaires donnés), {@code false} sinon —
     *         en particulier si l'UID est vide ou la quantité non positive.
     */
    public boolean recordOpen(String batchId, int amount) {
        if (batchId == null || batchId.isEmpty() || amount <= 0) return false;
        // An unknown UID gets a pair with given at 0, so its first open already returns true: one
        // open against zero given.
        int[] counters = batches.computeIfAbsent(batchId, k -> new int[2]);
        // Opens are counted even once the quota is passed, so the result stays true for every
        // later open until more are given.
        counters[1] += amount;
        m_77762_();
        return counters[1] > counters[0];
    }

    /** Diagnostic : nombre d'exemplaires donnés pour ce batch. */
    public int given(String batchId) {
        // A UID never recorded reads as 0 rather than failing.
        int[] c = batches.get(batchId);
        return c != null ? c[0] : 0;
    }

    public int opened(String batchId) {
        int[] c = batches.get(batchId);
        return c != null ? c[1] : 0;
    }

    // ─── Persistance ─────────────────────────────────────────────────────

    public static ReboxBatchData load(CompoundTag tag) {
        ReboxBatchData data = new ReboxBatchData();
        CompoundTag batches = tag.m_128469_("batches");
        for (String key : batches.m_128431_()) {
            int[] pair = batches.m_128465_(key);
            // A stored array shorter than two is padded with 0, and extra entries are dropped, so
            // each pair always has exactly two slots.
            data.batches.put(key, new int[] { pair.length > 0 ? pair[0] : 0, pair.length > 1 ? pair[1] : 0 });
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag batches = new CompoundTag();
        for (Map.Entry<String, int[]> e : this.batches.entrySet()) {
            // Each UID is saved under its own key as an int array [given, opened], the layout load
            // reads back.
            batches.m_128385_(e.getKey(), e.getValue());
        }
        tag.m_128365_("batches", batches);
        return tag;
    }
}
