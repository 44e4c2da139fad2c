package fr.evbeno.rebox.scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Configuration du peuplement automatique des loot tables. Lue depuis
 * config/rebox/scan.json (generee au premier lancement du scan).
 */
public class ScanConfig {

    /** true = utilise Project E EEMC (valeur 0 = brut/technique -> exclu). */
    public boolean useProjectEEmc = true;

    /**
     * Fractions cumulees du tirage par percentile de valeur, dans l'ordre des tiers :
     * 40%, 25%, 18%, 11%, 6%.
     */
    public List<Double> tierCutoffs = new ArrayList<>(List.of(0.40, 0.65, 0.83, 0.94, 1.0));

    /**
     * Fraction des items les plus chers exclue comme "fin de partie", avant le
     * decoupage en tiers. 0.15 = le top 15% de la valeur est ecarte.
     */
    public double excludeTopValueFraction = 0.15;

    /** Nombre max d'items par tier ecrits dans les loot tables (1 a 200). */
    public int maxEntriesPerTier = 12;

    /** Exclut la creative tab op_blocks. */
    public boolean excludeOpTab = true;

    /** Exclut les oeufs d'apparition. */
    public boolean excludeSpawnEggs = true;

    /** Namespaces exclus. */
    public List<String> blacklistNamespaces = new ArrayList<>(Arrays.asList(
            "rebox", "servergoal", "chipped", "rechiseled", "betterblockz",
            "botanypotstiers", "chisel_chipped_integration", "framedblocks",
            "ytones", "enviromats", "compressium",
            "projecte", "projectexpansion", "projectextended"
    ));

    /** Tags d'items exclus du scan. */
    public List<String> excludedItemTags = new ArrayList<>(Arrays.asList(
            // vanilla
            "minecraft:slabs", "minecraft:stairs", "minecraft:walls", "minecraft:fences",
            "minecraft:fence_gates", "minecraft:wooden_fences", "minecraft:wooden_doors",
            "minecraft:doors", "minecraft:wooden_trapdoors", "minecraft:trapdoors",
            "minecraft:wooden_slabs", "minecraft:wooden_stairs", "minecraft:planks",
            "minecraft:logs", "minecraft:leaves", "minecraft:saplings",
            "minecraft:wool", "minecraft:wool_carpets", "minecraft:beds",
            "minecraft:banners", "minecraft:candles", "minecraft:coral_blocks",
            // forge
            "forge:glass", "forge:glass_panes", "forge:stained_glass",
            "forge:stained_glass_panes", "forge:fences", "forge:fence_gates",
            "forge:dyes",
            // c:
            "c:glass_blocks", "c:glass_panes", "c:dyes", "c:fences", "c:fence_gates"
    ));

    /** Fragments d'id des items decoratifs / blocs de construction. */
    public List<String> decorativeIdContains = new ArrayList<>(Arrays.asList(
            "_slab", "_stairs", "_wall", "_fence", "_fence_gate", "_door", "_trapdoor",
            "_pane", "_glass", "glass_pane", "stained_glass", "fused_quartz",
            "_carpet", "_wool", "_log", "_wood", "_planks", "_leaves", "_sapling",
            "_coral", "_concrete", "concrete_", "_terracotta", "terracotta_",
            "_brick", "_bricks", "_tile", "_tiles", "_pillar", "_column", "_pavement",
            "_banner", "_candle", "_bed", "_dye", "dye_",
            "alabaster", "construction_brick", "_small_blocks", "dimensional_block"
    ));

    /** Fragments d'id des items d'infrastructure/tech de faible valeur. */
    public List<String> infraIdContains = new ArrayList<>(Arrays.asList(
            "_port", "transmitter", "_absorber", "security_manager",
            "_relay", "_connector", "_conduit", "_cable", "_pipe", "_duct",
            "fluidizer", "network_"
    ));

    /** Filet global par sous-chaine d'id : un item qui en contient une n'entre dans aucun loot. */
    public List<String> blacklistIdContains = new ArrayList<>(Arrays.asList(
            // grosses capacites
            "256k", "1024k", "4096k", "16384k", "65536k", "262144k",
            "_1m", "_4m", "_16m", "_64m",
            "crafting_accelerator", "dimension_card",
            "infinity_card",
            // MekaSuits / MekaTool
            "meka_tool", "mekasuit",
            "awakened", "super_star",
            // techno lourde
            "quantum_unit", "quantum_accelerator", "_singularity"
    ));

    /** Item ids supplementaires a forcer hors-scan. */
    public List<String> blacklistIds = new ArrayList<>();

    /** Corrections manuelles optionnelles de valeur de base (id -> valeur). */
    public Map<String, Double> baseValueOverrides = new LinkedHashMap<>();

    /**
     * Fields absent from the file keep their initializer defaults, because Gson builds the object
     * through the no-arg constructor. Explicit nulls are repaired in sanitized().
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A missing or empty file gets the defaults, which are then saved. An unreadable file gets
     * them too, but is left as it is for the user to mend.
     */
    public static ScanConfig loadOrCreate(Path file) {
        try {
            if (Files.exists(file)) {
                ScanConfig cfg = GSON.fromJson(Files.readString(file), ScanConfig.class);
                // An empty file parses to null and is treated like a missing file.
                if (cfg != null) return cfg.sanitized();
            }
        } catch (Exception e) {
            Rebox.LOGGER.warn("[Rebox] scan.json illisible, valeurs par defaut utilisees: {}", e.toString());
            return new ScanConfig();
        }
        ScanConfig cfg = new ScanConfig();
        cfg.save(file);
        return cfg;
    }

    private ScanConfig sanitized() {
        // Only the length is enforced, because the cutoffs pair by index with the first five
        // tiers.
        if (tierCutoffs == null || tierCutoffs.size() != 5) {
            tierCutoffs = new ArrayList<>(List.of(0.40, 0.65, 0.83, 0.94, 1.0));
        }
        // Null lists from the file become empty lists, so every loop over them can run without
        // null checks.
        if (blacklistNamespaces == null) blacklistNamespaces = new ArrayList<>();
        if (blacklistIdContains == null) blacklistIdContains = new ArrayList<>();
        if (blacklistIds == null) blacklistIds = new ArrayList<>();
        if (excludedItemTags == null) excludedItemTags = new ArrayList<>();
        if (decorativeIdContains == null) decorativeIdContains = new ArrayList<>();
        if (infraIdContains == null) infraIdContains = new ArrayList<>();
        if (baseValueOverrides == null) baseValueOverrides = new LinkedHashMap<>();
        // An out-of-range value is reset to the default rather than clamped: 0.6 becomes 0.15, not
        // 0.5.
        if (excludeTopValueFraction < 0 || excludeTopValueFraction > 0.5) excludeTopValueFraction = 0.15;
        // Example: 0 or 300 both reset to 12.
        if (maxEntriesPerTier < 1 || maxEntriesPerTier > 200) maxEntriesPerTier = 12;
        return this;
    }

    public void save(Path file) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this));
        } catch (Exception e) {
            // The error is logged and not thrown; loadOrCreate still returns the in-memory config.
            Rebox.LOGGER.error("[Rebox] impossible d'ecrire scan.json: {}", e.toString());
        }
    }

    /** Vrai si l'item ne doit JAMAIS entrer dans un loot (namespace, id exact, ou filet par fragment). */
    public boolean isBlacklisted(ResourceLocation id) {
        // An item with no id is treated as blacklisted.
        if (id == null) return true;
        // The namespace must match exactly; there is no prefix matching.
        if (blacklistNamespaces.contains(id.m_135827_())) return true;
        String full = id.toString();
        // Exact match on the full "namespace:path" form.
        if (blacklistIds.contains(full)) return true;
        String path = id.m_135815_();
        // Fragments are matched against the path only, never against the namespace.
        for (String fragment : blacklistIdContains) {
            // An empty fragment would match every path, so it is ignored.
            if (!fragment.isEmpty() && path.contains(fragment)) return true;
        }
        return false;
    }
}
