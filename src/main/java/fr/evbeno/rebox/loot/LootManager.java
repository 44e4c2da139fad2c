package fr.evbeno.rebox.loot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Charge les tables de loot de chaque tier depuis config/rebox/loot/.
 */
public final class LootManager {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * A tier missing from this map has no table. Every read and write goes through a synchronized
     * method.
     */
    private static final Map<ReboxTier, LootTierFile> TIERS = new EnumMap<>(ReboxTier.class);

    private LootManager() { }

    /**
     * (Re)charge les tables depuis le disque. Le cache random-loot est invalidé
     * d'abord. Retourne le nombre total d'entrées chargées.
     */
    public static synchronized int reload() {
        RandomLoot.invalidate();
        // The map is cleared before reading. A tier whose file is gone or fails to parse therefore
        // ends with no table, not its previous one.
        TIERS.clear();
        Path dir = FMLPaths.CONFIGDIR.get().resolve("rebox").resolve("loot");
        // Avant de lire, les tables par défaut absentes ou obsolètes sont posées.
        DefaultTables.ensure(dir);
        int loaded = 0;
        for (ReboxTier tier : ReboxTier.values()) {
            Path file = dir.resolve(tier.id() + ".json");
            // A missing file leaves the tier without a table and adds nothing to the count.
            if (!Files.exists(file)) continue;
            try {
                LootTierFile content = GSON.fromJson(Files.readString(file), LootTierFile.class);
                // A file that parses to null, or has no entries array, is skipped the same way.
                if (content == null || content.entries == null) continue;
                // Une virgule en trop en fin de tableau donne une entrée null :
                // on les retire ici, une fois, et on le signale.
                if (content.entries.removeIf(Objects::isNull)) {
                    Rebox.LOGGER.warn("[Rebox] loot {} : entree vide ignoree"
                            + " (virgule en trop ?).", file);
                }
                // Les titres ne sont plus des lots : les anciennes lignes "title"
                // sont écartées.
                dropTitles(file, content);
                // Les lots dont l'objet est introuvable sont écartés.
                dropMissingItems(file, content);
                // The table is stored only after filtering, so readers never see title rows or
                // lots whose item is missing.
                TIERS.put(tier, content);
                // The count covers only the entries left after null, title and missing-item
                // filtering.
                loaded += content.entries.size();
            } catch (Exception e) {
                // A parse or read failure affects this tier only; the loop goes on to the next
                // one.
                Rebox.LOGGER.error("[Rebox] loot {} illisible: {}", file, e.toString());
            }
        }
        Rebox.LOGGER.info("[Rebox] Loot recharge : {} entrees sur {} tier(s).", loaded, TIERS.size());
        return loaded;
    }

    /**
     * Écarte les entrées {@code kind:"title"} d'une table et remet à zéro le
     * champ {@code titles} des autres. Le nombre d'entrées écartées est loggé.
     */
    private static void dropTitles(Path file, LootTierFile content) {
        int before = content.entries.size();
        // Title rows match case-insensitively, so "Title" and "TITLE" are dropped too.
        content.entries.removeIf(entry -> entry != null && "title".equalsIgnoreCase(entry.kind));
        int removed = before - content.entries.size();
        for (LootEntry e : content.entries) {
            // After loading, no kept entry carries a non-zero titles field.
            if (e != null) e.titles = 0;
        }
        if (removed > 0) {
            Rebox.LOGGER.warn("[Rebox] {} : {} ligne(s) de titre ecartee(s),"
                    + " les titres ne sont plus des lots", file.getFileName(), removed);
        }
    }

    /**
     * Écarte (et logge) les lots d'objet dont l'item est introuvable. Pour un lot à
     * choix, les choix introuvables sont retirés et le lot n'est écarté que s'il
     * n'en reste aucun. Les compléments introuvables sont seulement signalés.
     */
    private static void dropMissingItems(Path file, LootTierFile content) {
        int removed = 0;
        Iterator<LootEntry> it = content.entries.iterator();
        while (it.hasNext()) {
            LootEntry e = it.next();
            // Only entries whose kind resolves to "item" are checked; every other kind passes
            // through untouched.
            if (e == null || !"item".equals(RewardKinds.kind(e))) continue;

            boolean keep;
            // For a choice lot, the entry's own item field is never checked. Only its choices are
            // filtered, in place.
            if (e.choices != null && !e.choices.isEmpty()) {
                e.choices.removeIf(choice -> {
                    boolean missing = choice == null || !exists(choice.item);
                    if (missing) Rebox.LOGGER.warn("[Rebox] {} : choix introuvable {} dans '{}'",
                            file.getFileName(), choice == null ? null : choice.item, e.name);
                    return missing;
                });
                keep = !e.choices.isEmpty();
                // The extras of each surviving choice are checked as well as the lot's own extras
                // below.
                for (LootEntry c : e.choices) warnExtras(file, e, c.alsoGive);
            } else {
                keep = exists(e.item);
            }

            if (!keep) {
                Rebox.LOGGER.warn("[Rebox] {} : lot '{}' ecarte, objet introuvable {}",
                        file.getFileName(), e.name, e.item);
                // The entry is removed through the iterator because the list is being walked at
                // the same time.
                it.remove();
                removed++;
                continue;
            }
            warnExtras(file, e, e.alsoGive);
        }
        if (removed > 0) {
            Rebox.LOGGER.warn("[Rebox] {} : {} lot(s) ecarte(s), leur objet n'existe pas sur ce serveur",
                    file.getFileName(), removed);
        }
    }

    // Les compléments (alsoGive) introuvables sont seulement signalés, pas écartés.
    // Les specs oneof:/pick: ne sont pas vérifiées ici.
    private static void warnExtras(Path file, LootEntry owner, List<String> specs) {
        if (specs == null) return;
        for (String spec : specs) {
            if (spec == null || spec.isBlank()) continue;
            String raw = spec.trim();
            if (raw.startsWith("oneof:") || raw.startsWith("pick:")) continue;
            // A trailing quantity is cut before the lookup, e.g. "minecraft:stone x16" becomes
            // "minecraft:stone". Only a lowercase x or * is matched.
            raw = raw.replaceAll("\\s*[x*]\\d+$", "");
            int brace = raw.indexOf('{');
            // The NBT suffix is cut only when the brace is not the first character. A spec that
            // starts with '{' is looked up whole and reported.
            if (brace > 0) raw = raw.substring(0, brace).trim();
            if (!exists(raw)) {
                Rebox.LOGGER.warn("[Rebox] {} : complement introuvable {} dans '{}'",
                        file.getFileName(), raw, owner.name);
            }
        }
    }

    /** Présent dans le registre, ET pas retiré du modpack. */
    private static boolean exists(String id) {
        ResourceLocation rl =
                id == null ? null : ResourceLocation.m_135820_(id.trim());
        // A null id, or a parse that yields null, counts as missing.
        if (rl == null || !BuiltInRegistries.f_257033_.m_7804_(rl)) return false;
        // Présent mais retiré du modpack : traité comme introuvable.
        if (RandomLoot.isWithdrawn(BuiltInRegistries.f_257033_.m_7745_(rl))) {
            // This logs once per check, so an id used in several entries or extras logs several
            // times.
            Rebox.LOGGER.warn("[Rebox] loot : {} est retire du modpack, il ne sera pas donne.", id);
            return false;
        }
        return true;
    }

    public static synchronized LootTierFile get(ReboxTier tier) {
        return TIERS.get(tier);
    }

    public static synchronized boolean isEmpty(ReboxTier tier) {
        LootTierFile file = TIERS.get(tier);
        return file == null || file.entries == null || file.entries.isEmpty();
    }

    /** Somme des poids de toutes les entrées (pour affichage des chances en %). */
    public static synchronized int totalWeight(ReboxTier tier) {
        LootTierFile file = TIERS.get(tier);
        if (file == null || file.entries == null) return 0;
        int total = 0;
        // Negative weights count as zero, the same way the draws treat them.
        for (LootEntry e : file.entries) total += Math.max(0, e.weight);
        return total;
    }
}
