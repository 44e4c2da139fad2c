package fr.evbeno.rebox.scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.loot.LootEntry;
import fr.evbeno.rebox.loot.LootTierFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Oracle global Rebox — pipeline de generation des loot tables.
 *
 * PRINCIPE :
 *  - On part de tout item qui a au moins une voie d'obtention en survie
 *    (voir {@link ObtainabilityIndex}).
 *
 * PIPELINE :
 *  1. Collecte + filtres (blacklists scan.json + categories fixes) + valeur de chaque item.
 *  2. Tri par valeur ; exclusion du top X% (items "fin de partie").
 *  3. Tier par percentile de valeur. Les tiers a tirage special sont sautes.
 *  4. Curation : une entree par tranche egale de la bande, la plus desirable.
 *  5. Poids et quantites decroissants avec la valeur a l'interieur de la bande.
 *  6. Ecriture loot/*.json (en .draft.json si le fichier existe deja et overwrite = false).
 */
public final class ReboxScan {

    /**
     * Pretty printing keeps the generated loot, scan and audit files readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Poids aux extremites d'une bande (haut de bande / bas de bande)
    private static final int WEIGHT_RARE = 3;
    private static final int WEIGHT_COMMON = 45;
    /** Taille max de l'echantillon ecrit dans excluded.json (les comptages restent complets). */
    private static final int EXCLUDED_SAMPLE_CAP = 300;

    /** Item + valeur EMC (ou estimee) + tier attribue. */
    private static final class Scored {
        final Item item;
        final ResourceLocation id;
        final double value;
        /**
         * Decides how the value is shown in candidates.json: EMC values are cut to a whole number,
         * heuristic values are rounded to two decimals.
         */
        final boolean emc;
        /**
         * Set in step 3, and only for items that survive the top-value cut.
         */
        ReboxTier tier;

        Scored(Item item, ResourceLocation id, double value, boolean emc) {
            this.item = item;
            this.id = id;
            this.value = value;
            this.emc = emc;
        }
    }

    public static final class Summary {
        public final Map<ReboxTier, Integer> countByTier = new EnumMap<>(ReboxTier.class);
        public final Map<String, Integer> excludedByReason = new LinkedHashMap<>();
        public boolean emcUsed;
        public int totalObtainable;
        public int included;
        /**
         * Computed as obtainable minus kept, so items dropped for a null id are counted here but
         * have no entry in excludedByReason.
         */
        public int excluded;
        public int fromRecipes;
        public int fromTabs;
        public long millis;
        public Path dir;
        public final List<String> written = new ArrayList<>();
        public final List<String> drafted = new ArrayList<>();
        public final List<String> skipped = new ArrayList<>();
    }

    private ReboxScan() {
    }

    /** @see #run(MinecraftServer, boolean) */
    public static Summary run(MinecraftServer server) {
        return run(server, false);
    }

    /**
     * @param overwrite true = ecrit directement loot/&lt;tier&gt;.json, false = si le fichier
     *                  existe deja, ecrit un .draft.json a cote (securite des edits manuels).
     */
    public static Summary run(MinecraftServer server, boolean overwrite) {
        long t0 = System.nanoTime();
        Path base = FMLPaths.CONFIGDIR.get().resolve("rebox");
        ScanConfig cfg = ScanConfig.loadOrCreate(base.resolve("scan.json"));

        ObtainabilityIndex idx = ObtainabilityIndex.build(server, cfg);
        // EMC mode depends on the provider actually being available, not just on the config flag.
        EmcValueProvider emc = cfg.useProjectEEmc ? EmcValueProvider.create() : EmcValueProvider.unavailable();
        ValueEstimator estimator = new ValueEstimator(server.m_206579_(), idx.recipesByOutput, emc, cfg);
        boolean emcMode = emc.isAvailable();

        // --- 1. Filtres ---
        Map<String, Integer> reasonCounts = new LinkedHashMap<>();
        List<Map<String, Object>> excludedSamples = new ArrayList<>();
        List<Scored> included = new ArrayList<>();
        for (Item item : idx.obtainable) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            // Skipped without a reason count, so it never appears in excluded.json.
            if (id == null) continue;

            if (cfg.excludeSpawnEggs && id.m_135815_().contains("spawn_egg")) {
                exclude(reasonCounts, excludedSamples, id, "oeuf d'apparition", null);
                continue;
            }
            String categoryReason = ItemClassifier.categoryExclusion(item, id, cfg);
            if (categoryReason != null) {
                exclude(reasonCounts, excludedSamples, id, categoryReason, null);
                continue;
            }
            double value = estimator.value(item);
            if (emcMode && value <= 0) {
                // En mode EMC, une valeur nulle = brut/technique/non-valeur
                exclude(reasonCounts, excludedSamples, id, "sans valeur exploitable (brut/technique)", null);
                continue;
            }
            // In heuristic mode a non-positive value becomes 1, so the item sorts into the lowest
            // band instead of being dropped.
            if (value <= 0) value = 1; // fallback heuristique : reste dans la boite
            included.add(new Scored(item, id, value, emcMode));
        }

        // --- 2. Tri + exclusion des items fin-de-partie (top X%) ---
        included.sort(Comparator.comparingDouble(s -> s.value));
        int n = included.size();
        // Example: n = 1000 and fraction 0.15 give keepUpTo = 850, so sorted indices 850 to 999
        // are excluded. The clamp caps the cut at half the list.
        int keepUpTo = (int) Math.floor(n * (1.0 - clampFraction(cfg.excludeTopValueFraction)));
        List<Scored> kept = new ArrayList<>();
        String ceilingReason = "valeur trop haute (top " + pct(cfg.excludeTopValueFraction) + ")";
        for (int i = 0; i < n; i++) {
            Scored s = included.get(i);
            if (i >= keepUpTo) exclude(reasonCounts, excludedSamples, s.id, ceilingReason, s.value);
            else kept.add(s);
        }

        // --- 3. Tier par percentile de valeur (bandes egale-masse) ---
        Map<ReboxTier, List<Scored>> byTier = new EnumMap<>(ReboxTier.class);
        for (ReboxTier t : ReboxTier.values()) byTier.put(t, new ArrayList<>());
        int k = kept.size();
        for (int i = 0; i < k; i++) {
            // Midpoint percentile: with k = 4 the items get 0.125, 0.375, 0.625 and 0.875, so the
            // last item never reaches 1.0 exactly.
            double percentile = (i + 0.5) / Math.max(1, k);
            Scored s = kept.get(i);
            s.tier = tierForPercentile(percentile, cfg.tierCutoffs);
            byTier.get(s.tier).add(s);
        }

        // --- 4-6. Curation, poids adaptatifs, ecriture ---
        Summary summary = new Summary();
        List<Map<String, Object>> candidates = new ArrayList<>();
        for (ReboxTier tier : ReboxTier.values()) {
            // Items that percentile tiering placed in a special tier are neither curated nor
            // listed in candidates.json.
            if (countBase(tier) <= 0) {
                summary.skipped.add(tier.id()); // tirage special, pas de loot genere
                continue;
            }
            List<Scored> full = byTier.get(tier);
            for (Scored s : full) {
                Map<String, Object> cand = new LinkedHashMap<>();
                cand.put("item", s.id.toString());
                cand.put("tier", tier.id());
                cand.put("value", s.emc ? (double) (long) s.value : round2(s.value));
                cand.put("source", s.emc ? "emc" : "heuristic");
                candidates.add(cand);
            }
            List<Scored> chosen = curate(full, cfg.maxEntriesPerTier);
            int m = chosen.size();

            LootTierFile file = new LootTierFile();
            file.tier = tier.id();
            file.format = 2;
            for (int j = 0; j < m; j++) {
                Scored s = chosen.get(j);
                // A lone entry gets r = 1 and is treated as top of band. Weight is 3 + 42 * (1 -
                // r)^1.7: r = 0 gives 45, r = 0.5 gives 16, r = 1 gives 3.
                double r = (m <= 1) ? 1.0 : (double) j / (m - 1); // 0 = bas de bande, 1 = haut de bande
                // Poids : decroissance convexe (le bas de bande tend vers WEIGHT_COMMON,
                // le haut de bande vers WEIGHT_RARE).
                int weight = (int) Math.round(WEIGHT_RARE + (WEIGHT_COMMON - WEIGHT_RARE) * Math.pow(1.0 - r, 1.7));
                // Quantite : bas de bande -> lot plein (cap) ; haut de bande -> environ la moitie
                int maxStack = s.item.m_41459_();
                int min, max;
                if (maxStack <= 1) {
                    min = 1;
                    max = 1;
                } else {
                    // Example: for VOTE, a stack of 64 gives cap 16. r = 0 gives max 16 and min 5;
                    // r = 1 gives max 8 and min 2.
                    int cap = Math.min(maxStack, countBase(tier));
                    max = clamp((int) Math.round(cap * (1.0 - 0.5 * r)), 1, maxStack);
                    min = Math.max(1, max / 3);
                }
                file.entries.add(new LootEntry(s.id.toString(), Math.max(1, weight), min, max));
            }
            // Reorders from ascending value to descending weight, so the most common entry comes
            // first.
            file.entries.sort(Comparator.comparingInt((LootEntry e) -> e.weight).reversed());
            summary.countByTier.put(tier, file.entries.size());

            Path target = base.resolve("loot").resolve(tier.id() + ".json");
            // Without overwrite, an existing file is never replaced; the new table goes to a
            // .draft.json next to it.
            if (!overwrite && Files.exists(target)) {
                if (writeJson(base.resolve("loot").resolve(tier.id() + ".draft.json"), file))
                    summary.drafted.add(tier.id());
            } else {
                if (writeJson(target, file)) summary.written.add(tier.id());
            }
        }

        // --- Rapport d'audit ---
        Map<String, Object> excludedFile = new LinkedHashMap<>();
        excludedFile.put("counts", reasonCounts);
        excludedFile.put("note", "Echantillon limite a " + EXCLUDED_SAMPLE_CAP + " items.");
        excludedFile.put("samples", excludedSamples);
        writeJson(base.resolve("scan").resolve("excluded.json"), excludedFile);
        writeJson(base.resolve("scan").resolve("candidates.json"), candidates);

        summary.emcUsed = emcMode;
        summary.totalObtainable = idx.obtainable.size();
        summary.included = kept.size();
        summary.excluded = Math.max(0, idx.obtainable.size() - kept.size());
        summary.fromRecipes = idx.fromRecipes;
        summary.fromTabs = idx.fromTabs;
        summary.excludedByReason.putAll(reasonCounts);
        summary.dir = base;
        summary.millis = (System.nanoTime() - t0) / 1_000_000L;
        return summary;
    }

    private static void exclude(Map<String, Integer> counts, List<Map<String, Object>> samples,
                                ResourceLocation id, String reason, Double value) {
        // Every exclusion is counted, but only the first 300 are kept as samples.
        counts.merge(reason, 1, Integer::sum);
        if (samples.size() < EXCLUDED_SAMPLE_CAP) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("item", id.toString());
            m.put("reason", reason);
            if (value != null) {
                // Values above one million are cut to a whole number; smaller values are rounded
                // to two decimals.
                m.put("value", value > 1_000_000 ? (double) (long) (double) value : round2(value));
            }
            samples.add(m);
        }
    }

    /**
     * Reduit une bande egale-masse a maxEntries entrees : l'item le plus desirable
     * de chaque tranche gagne (tri croissant par valeur en sortie, pour le poids adaptatif).
     */
    private static List<Scored> curate(List<Scored> ascByValue, int maxEntries) {
        int c = ascByValue.size();
        // When the band already fits, every item is kept in its ascending order.
        if (c <= maxEntries) return new ArrayList<>(ascByValue);
        List<Scored> out = new ArrayList<>(maxEntries);
        for (int k = 0; k < maxEntries; k++) {
            // The long arithmetic keeps k * c from overflowing. Example: c = 30 and maxEntries =
            // 12 give slices [0,2), [2,5), [5,7) and so on, each 2 or 3 items wide.
            int lo = (int) ((long) k * c / maxEntries);
            int hi = (int) ((long) (k + 1) * c / maxEntries);
            if (hi <= lo) hi = lo + 1;
            if (hi > c) hi = c;
            Scored best = null;
            // A slice yields an entry only if some item scores above -1. Ties go to the higher
            // value.
            double bestDesir = -1;
            double bestValue = -1;
            for (int i = lo; i < hi; i++) {
                Scored s = ascByValue.get(i);
                double d = ItemClassifier.desirabilityScore(s.item);
                if (d > bestDesir || (d == bestDesir && s.value > bestValue)) {
                    bestDesir = d;
                    bestValue = s.value;
                    best = s;
                }
            }
            if (best != null) out.add(best);
        }
        // Re-sorted by value so that the index j in run() tracks position within the band.
        out.sort(Comparator.comparingDouble(s -> s.value));
        return out;
    }

    private static ReboxTier tierForPercentile(double pct, List<Double> cutoffs) {
        ReboxTier[] tiers = ReboxTier.values();
        // The i-th cutoff maps to the i-th declared ReboxTier constant. A percentile above every
        // cutoff falls to MONARQUE.
        for (int i = 0; i < tiers.length && i < cutoffs.size(); i++) {
            if (pct <= cutoffs.get(i)) return tiers[i];
        }
        return ReboxTier.MONARQUE;
    }

    /**
     * Plafond de quantite par entree pour les tiers generes (vote/oeuf/chenille/
     * chrysalide/monarque) ; 0 = tirage special, pas de loot a generer.
     */
    private static int countBase(ReboxTier tier) {
        // With no default branch, adding a ReboxTier constant will not compile until it is listed
        // here.
        return switch (tier) {
            case VOTE -> 16;
            case OEUF -> 12;
            case CHENILLE -> 10;
            case CHRYSALIDE -> 8;
            case MONARQUE -> 6;
            case RERANDOM, COSMETIQUE, POKEREBOX, TIER1, TIER2, TIER3, SHINYRANDOM -> 0;
        };
    }

    private static double lerp(double a, double b, double r) {
        return a + (b - a) * r;
    }

    private static double clampFraction(double f) {
        return Math.max(0.0, Math.min(0.5, f));
    }

    private static String pct(double f) {
        // Example: 0.15 becomes "15.0%".
        return Math.round(f * 1000.0) / 10.0 + "%";
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** @return false if the file could not be written (the failure is logged). */
    private static boolean writeJson(Path file, Object data) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data));
            return true;
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] ecriture {} impossible: {}", file, e.toString());
            return false;
        }
    }
}
