package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.scan.ObtainabilityIndex;
import fr.evbeno.rebox.scan.ScanConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * La recompense aleatoire des boitiers : un item tire parmi ceux du registre,
 * restreints si la config le demande aux items obtenables, puis filtres par
 * les listes de bannis.
 */
public final class RandomLoot {

    private RandomLoot() {}

    /**
     * La liste mise en cache de ce que le boitier peut donner, bannis deja
     * ecartes.
     *
     * <p>Volatile : {@link #pool(MinecraftServer)} lit le champ hors du verrou
     * (double-checked lock).
     */
    private static volatile List<Item> pool;

    /** Oublie la palette : elle sera reconstruite au prochain tirage. */
    public static synchronized void invalidate() {
        // The next pick() or size() rebuilds the list, rereading the config and the obtainability
        // index.
        pool = null;
    }

    /** Vrai si l'item porte l'un des tags bannis de la config. */
    public static boolean isWithdrawn(Item item) {
        if (item == null) return false;
        // Reads the config on every call; inside pool() the result is cached with the list.
        for (String raw : ReboxConfig.BANNED_TAGS.get()) {
            // Entries that yield no id are skipped rather than failing the check.
            ResourceLocation id = raw == null ? null : ResourceLocation.m_135820_(raw.trim());
            if (id == null) continue;
            if (item.m_204114_().m_203656_(TagKey.m_203882_(Registries.f_256913_, id))) return true;
        }
        return false;
    }

    /**
     * Les items d'ou part la palette.
     *
     * <p>Si la config le demande, ils viennent de l'index construit par
     * {@link ObtainabilityIndex} ; les bannis sont ecartes plus bas, dans
     * {@link #pool}.
     *
     * <p>Appele sans serveur, ou en cas d'echec de l'index, on retombe sur le
     * registre entier.
     */
    private static Iterable<Item> candidates(MinecraftServer server) {
        if (server != null && ReboxConfig.ONLY_OBTAINABLE.get()) {
            try {
                Path base = FMLPaths.CONFIGDIR.get().resolve("rebox");
                ScanConfig cfg = ScanConfig.loadOrCreate(base.resolve("scan.json"));
                ObtainabilityIndex idx = ObtainabilityIndex.build(server, cfg);
                // Obtainable mode returns the index as is; the scan.json blacklist is applied only
                // in recipe mode below.
                if (!ReboxConfig.NEEDS_RECIPE.get()) return idx.obtainable;
                // Mode "recette seule" : on ne garde que les items presents
                // dans une recette, en sortie comme en ingredient.
                Set<Item> real = new HashSet<>(idx.recipesByOutput.keySet());
                real.addAll(idx.usedInRecipes);
                // Les items blacklistes par scan.json ne sont pas tires.
                real.removeIf(item -> cfg.isBlacklisted(BuiltInRegistries.f_257033_.m_7981_(item)));
                return real;
            } catch (Throwable t) {
                Rebox.LOGGER.warn("[Rebox] index d'obtenabilite indisponible, repli sur le registre complet: {}", t.toString());
            }
        }
        List<Item> all = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.f_257033_.m_6579_()) all.add(e.getValue());
        return all;
    }

    /**
     * La palette deja filtree, construite une fois puis mise en cache jusqu'au
     * {@link #invalidate()}.
     *
     * <p>Une entree de RANDOM_BANNED avec un {@code *} est une glob comme
     * {@code modid:*}, pas une regex ; les autres sont des ids exacts.
     */
    private static List<Item> pool(MinecraftServer server) {
        // Fast path without the lock; the volatile field makes a list published by another thread
        // visible.
        List<Item> p = pool;
        if (p != null) return p;
        synchronized (RandomLoot.class) {
            // Rechecked under the lock so that two threads do not both build the list.
            if (pool != null) return pool;

            // On separe les entrees exactes de celles qui portent un '*'.
            Set<String> banned = new HashSet<>();
            List<Pattern> patterns = new ArrayList<>();
            for (String raw : ReboxConfig.RANDOM_BANNED.get()) {
                if (raw == null || raw.isBlank()) continue;
                String s = raw.trim();
                // "modid:*" becomes a pattern; "minecraft:stone" stays an exact entry.
                if (s.indexOf('*') >= 0) patterns.add(globToPattern(s));
                else banned.add(s);
            }

            List<Item> list = new ArrayList<>();
            for (Item item : candidates(server)) {
                if (item == null || item == Items.f_41852_) continue;
                ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
                if (id == null) continue;
                String key = id.toString();
                if (banned.contains(key)) continue;
                if (matchesAny(patterns, key)) continue;
                // Banned tags are checked last, after the cheaper id tests.
                if (isWithdrawn(item)) continue;
                list.add(item);
            }
            // Tri par identifiant, pour un ordre stable.
            list.sort(Comparator.comparing(i -> String.valueOf(BuiltInRegistries.f_257033_.m_7981_(i))));
            // An empty list is cached too, until invalidate().
            pool = list;
            return list;
        }
    }

    /**
     * Convertit une glob a base de {@code *} en {@link Pattern} : tout est
     * echappe par {@link Pattern#quote(String)} sauf les {@code *} convertis
     * en {@code .*}.
     */
    private static Pattern globToPattern(String glob) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            // "*" spans any characters, including ":", so "mod*" also matches "modid:x".
            if (c == '*') sb.append(".*");
            else sb.append(Pattern.quote(String.valueOf(c)));
        }
        // Used with matches(), so a glob without a leading or trailing "*" is anchored at that
        // end.
        return Pattern.compile(sb.toString());
    }

    /** Vrai si l'identifiant correspond entierement a l'un des motifs. */
    private static boolean matchesAny(List<Pattern> patterns, String id) {
        for (Pattern p : patterns) if (p.matcher(id).matches()) return true;
        return false;
    }

    /** Un item au hasard dans la palette. Vide si rien ne passe le filtre. */
    public static ItemStack pick(MinecraftServer server, RandomSource rng) {
        List<Item> p = pool(server);
        if (p.isEmpty()) return ItemStack.f_41583_;
        // Always a single item.
        return new ItemStack(p.get(rng.m_188503_(p.size())), 1);
    }

    public static int size(MinecraftServer server) {
        return pool(server).size();
    }
}
