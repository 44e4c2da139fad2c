package fr.evbeno.rebox.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Reglages des coffres a cosmetiques, lus depuis config/rebox/crates.json. Absent
 * ou casse = les valeurs d'usine ci-dessous, jamais un demarrage en echec.
 */
public class SkinCrateConfig {

    public boolean enabled = true;

    /** Un coffre = un profil de poids de tirage par rarete. */
    public static class Tier {
        public String id = "";
        public String display = "";
        /** Couleur legacy du nom du coffre, ex "&f", "&9", "&6". */
        public String colour = "&f";
        public Weights weights = new Weights();
        /** Rarete du coffre physique qui porte ce tirage. */
        public String crate = "COMMON";

        public Tier() {}
        public Tier(String id, String display, String colour, Weights w, String crate) {
            this.id = id; this.display = display; this.colour = colour; this.weights = w; this.crate = crate;
        }

        /**
         * Unknown or null crate names fall back to COMMON rather than failing.
         */
        public SkinRarity crateRarity() { return SkinRarity.byName(crate); }
    }

    /** Les tirages disponibles. Liste absente ou vide = les coffres d'usine reprennent la main. */
    public List<Tier> tiers = defaultTiers();

    /** Poids relatifs de tirage par rarete. */
    public static class Weights {
        public int common = 55;
        public int uncommon = 25;
        public int rare = 13;
        public int epic = 6;
        public int legendary = 1;

        public Weights() {}

        public Weights(int common, int uncommon, int rare, int epic, int legendary) {
            this.common = common; this.uncommon = uncommon; this.rare = rare;
            this.epic = epic; this.legendary = legendary;
        }
    }

    private static List<Tier> defaultTiers() {
        List<Tier> t = new ArrayList<>();
        t.add(new Tier("standard", "Standard", "&f", new Weights(55, 25, 13, 6, 1), "COMMON"));
        t.add(new Tier("rare", "Rare", "&9", new Weights(0, 0, 60, 32, 8), "RARE"));
        t.add(new Tier("legendary", "Legendaire", "&6", new Weights(0, 0, 0, 0, 100), "LEGENDARY"));
        return t;
    }

    /** Les tirages, jamais une liste absente ou vide. */
    public List<Tier> tierList() {
        // A null or empty list yields a fresh default list on each call, so changes made to the
        // returned list are then not kept.
        return tiers == null || tiers.isEmpty() ? defaultTiers() : tiers;
    }

    /** Le coffre de cet id, sinon null. */
    public Tier tier(String id) {
        if (id == null) return null;
        for (Tier t : tierList()) {
            // Ids match exactly and case-sensitively. With duplicate ids, the first one wins.
            if (id.equals(t.id)) return t;
        }
        return null;
    }

    /** Id du tirage de repli : le premier de la liste. */
    public String defaultTierId() { return tierList().get(0).id; }

    /** Nombre de cases du defilement, borne par {@link #effectiveReelLength()}. */
    public int reelLength = 42;

    public static final String OLD_DUPLICATE_PREFIX = "&d[Cosmetiques] ";

    /** Montants d'eclats par rarete. */
    public static class Shards {
        public int common = 5;
        public int uncommon = 15;
        public int rare = 40;
        public int epic = 120;
        public int legendary = 400;
    }

    /**
     * A fresh instance with built-in values. It touches neither the active settings nor the file.
     */
    public static SkinCrateConfig defaults() { return new SkinCrateConfig(); }

    /** Un paragraphe des sources d'obtention : un titre et sa ligne de detail. */
    public static class Source {
        public String label = "";
        public String detail = "";
        public Source() {}
        public Source(String label, String detail) { this.label = label; this.detail = detail; }
    }

    private static List<Source> defaultSources() {
        List<Source> s = new ArrayList<>();
        s.add(new Source("&fConnexion quotidienne", "&61 coffre &7au jour 7"));
        s.add(new Source("&fSerie de connexion", "&61, 2 puis 3 &7aux paliers 7, 14 et 30 jours"));
        s.add(new Source("&fFin de cycle de rangs", "&61 coffre &7a Titan, &61 &7a Immortel"));
        s.add(new Source("&fPrestige", "&62 coffres &7+ &91 coffre Rare"));
        s.add(new Source("&fDoublons", "&bDes eclats &7pour debloquer le skin de ton choix"));
        s.add(new Source("&fBoutique", "&7Coffres &fStandard&7, &9Rare&7, &6Legendaire &7et skins a l'unite"));
        return s;
    }

    /** Les paragraphes des sources, jamais une liste absente. */
    public List<Source> sourceLines() { return sources == null ? defaultSources() : sources; }

    /**
     * Unlike the family lists, an empty list here is kept and shows no paragraphs. Only null falls
     * back to the defaults.
     */
    public List<Source> sources = defaultSources();
    public List<Source> sourcesEmotes = new ArrayList<>();
    public List<Source> sourcesAuras = new ArrayList<>();

    /** Les paragraphes propres a une famille ("emote", "aura"), sinon ceux par defaut. */
    public List<Source> sourceLines(String family) {
        List<Source> chosen = switch (family == null ? "" : family) {
            case "emote" -> sourcesEmotes;
            case "aura" -> sourcesAuras;
            default -> null;
        };
        // An empty family list counts as absent, so emotes and auras show the general paragraphs
        // until their own are filled in.
        return chosen != null && !chosen.isEmpty() ? chosen : sourceLines();
    }

    private static Shards costDefaults() {
        Shards s = new Shards();
        // Unlock costs sit far above duplicate rewards. With the defaults, a common duplicate
        // gives 5 shards and a common unlock costs 60, so it takes 12 duplicates.
        s.common = 60; s.uncommon = 200; s.rare = 600; s.epic = 2000; s.legendary = 3000;
        return s;
    }

    /** Cout en eclats du deblocage d'un skin choisi, par rarete. */
    public Shards shardCostToUnlock = costDefaults();

    public int unlockCost(SkinRarity r) {
        Shards s = shardCostToUnlock == null ? costDefaults() : shardCostToUnlock;
        // Negative configured amounts are clamped to 0. A null rarity throws, as switching on a
        // null enum does.
        return Math.max(0, switch (r) {
            case COMMON -> s.common; case UNCOMMON -> s.uncommon; case RARE -> s.rare;
            case EPIC -> s.epic; case LEGENDARY -> s.legendary;
        });
    }

    public int pityBoxes = 50;

    /** Poids de tirage selon le premier tirage de la liste. */
    public int weight(SkinRarity rarity) { return weight(tierList().get(0), rarity); }

    public int weight(Tier tier, SkinRarity rarity) {
        // A null tier or null weights uses the built-in standard weights 55/25/13/6/1.
        Weights w = tier == null || tier.weights == null ? new Weights() : tier.weights;
        // Weights are relative, not percentages. The default "rare" tier sums to 100, so RARE is
        // drawn 60 times in 100 and COMMON never.
        return Math.max(0, switch (rarity) {
            case COMMON -> w.common; case UNCOMMON -> w.uncommon; case RARE -> w.rare;
            case EPIC -> w.epic; case LEGENDARY -> w.legendary;
        });
    }

    /** Eclats gagnes pour un doublon, par rarete. */
    public Shards shardsPerDuplicate = new Shards();

    public String duplicateMsg = "&7Doublon &e%piece% &7: &e+%shards% eclats &7(total &e%total%&7).";

    public int shards(SkinRarity r) {
        Shards s = shardsPerDuplicate == null ? new Shards() : shardsPerDuplicate;
        return Math.max(0, switch (r) {
            case COMMON -> s.common; case UNCOMMON -> s.uncommon; case RARE -> s.rare;
            case EPIC -> s.epic; case LEGENDARY -> s.legendary;
        });
    }

    /** Longueur du defilement, bornee entre 8 et 96. */
    public int effectiveReelLength() { return Math.max(8, Math.min(96, reelLength)); }

    /**
     * Pretty printing keeps the rewritten file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static SkinCrateConfig active;

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("rebox").resolve("crates.json");
    }

    /** Ancien emplacement du fichier, repris s'il est seul present. */
    private static Path heritage() {
        return FMLPaths.CONFIGDIR.get().resolve("recraftcore").resolve("rebox.json");
    }

    /** Lit le fichier (ou l'ancien emplacement a defaut), retombe sur les valeurs d'usine
     *  s'il est absent ou casse, puis le reecrit au nouvel emplacement, sauf s'il est casse.
     *  L'ancien fichier n'est pas supprime. */
    public static synchronized void load() {
        Path p = file();
        // The legacy path is only used when the new file is missing. If neither exists, nothing is
        // read and defaults apply.
        Path source = Files.isRegularFile(p) ? p : heritage();
        // Reference comparison is enough here, since source is either this very p object or the
        // heritage path.
        boolean repris = source != p;
        boolean illisible = false;
        if (Files.isRegularFile(source)) {
            try {
                // Gson builds through the no-argument constructor, so keys absent from the JSON
                // keep the field defaults. An empty file yields null, which is handled below.
                active = GSON.fromJson(Files.readString(source,
                        StandardCharsets.UTF_8), SkinCrateConfig.class);
                if (repris) {
                    Rebox.LOGGER.info("[Rebox] Coffres a cosmetiques : reglage repris de {}. "
                            + "L'original reste en place.", source);
                }
            } catch (Exception e) {
                Rebox.LOGGER.error("[Rebox] Coffres a cosmetiques : {} illisible, valeurs d'usine : {}",
                        source, e.toString());
                illisible = true;
            }
        }
        // On a reload after a failed read, the previously active settings stay in place. Only a
        // first load falls back to defaults.
        if (active == null) active = new SkinCrateConfig();
        // This rewrites the new location, unless the file was unreadable: that one is left for the
        // user to mend. It completes the move from the legacy path and adds missing keys.
        if (!illisible) save();
    }

    /** Ecrit le reglage actif dans le fichier. */
    public static synchronized void save() {
        // Nothing has been loaded yet, so there is nothing to write.
        if (active == null) return;
        Path p = file();
        try {
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(active),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Coffres a cosmetiques : ecriture de {} impossible : {}", p, e.toString());
        }
    }

    /** Le reglage actif, charge au premier appel. */
    public static SkinCrateConfig get() {
        // The first call both reads and writes the file.
        if (active == null) load();
        return active;
    }
}
