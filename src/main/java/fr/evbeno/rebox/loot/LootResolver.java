package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.util.ItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Résout un tier en récompense concrète : tire une entrée pondérée parmi celles du
 * tier, calcule la quantité (min..max), applique un éventuel NBT et un nom, et
 * collecte les compléments (alsoGive).
 */
public final class LootResolver {

    /** "<item> x<n>" ou "<item> *<n>" -> (item, n). */
    private static final Pattern QTY = Pattern.compile("^(.+?)(?:\\s+x\\s*(\\d+)|\\s*\\*\\s*(\\d+))$",
            Pattern.CASE_INSENSITIVE);

    /** Cache des pools `pick:` déjà résolus. */
    private static final Map<String, List<Item>> PICK_CACHE =
            new java.util.concurrent.ConcurrentHashMap<>();

    private LootResolver() { }

    /**
     * Tire une entrée pondérée du tier. Avec {@code forceRare}, le tirage se limite
     * aux entrées de poids 1..rareMaxWeight, s'il y en a.
     */
    public static LootRoll resolve(ReboxTier tier, RandomSource rng,
                                   int rareMaxWeight, boolean forceRare) {
        LootTierFile file = LootManager.get(tier);
        // No table, or an empty one, gives an empty roll rather than null.
        if (file == null || file.entries == null || file.entries.isEmpty()) return LootRoll.empty();

        List<LootEntry> pool = file.entries;
        if (forceRare) {
            List<LootEntry> rare = new ArrayList<>();
            for (LootEntry e : file.entries) {
                // Entries of weight 0 or less are never eligible for a forced rare draw.
                if (e.weight > 0 && e.weight <= rareMaxWeight) rare.add(e);
            }
            if (!rare.isEmpty()) pool = rare;
            // table sans aucun poids rare : on retombe sur le tirage naturel
        }

        int total = 0;
        for (LootEntry e : pool) total += Math.max(0, e.weight);
        if (total <= 0) return LootRoll.empty();

        // Example: weights 5, 0, 15 give a total of 20. A roll of 0-4 picks the first entry and
        // 5-19 the third. The zero-weight entry is never picked.
        int roll = rng.m_188503_(total);
        LootEntry chosen = null;
        for (LootEntry e : pool) {
            int w = Math.max(0, e.weight);
            if (roll < w) { chosen = e; break; }
            roll -= w;
        }
        if (chosen == null) chosen = pool.get(pool.size() - 1);

        ResourceLocation id =
                chosen.item == null ? null : ResourceLocation.m_135820_(chosen.item);
        Item item = id == null ? null
                : BuiltInRegistries.f_257033_.m_6612_(id).orElse(null);
        if (item == null) {
            Rebox.LOGGER.warn("[Rebox] item de loot introuvable: {}", chosen.item);
            return LootRoll.empty();
        }

        // Reversed or too-small bounds are repaired. Example: min 5, max 2 gives 2..2, so count 2.
        // Min 0, max 0 gives count 1. Min 3, max 8 gives 3 to 8.
        int min = Math.max(1, Math.min(chosen.min, chosen.max));
        int max = Math.max(min, chosen.max);
        int count = max > min ? min + rng.m_188503_(max - min + 1) : min;
        // The count never exceeds the item's stack size, whatever max the table sets.
        count = Math.min(count, item.m_41459_());

        // Le nom choisi dans la table remplace le nom de l'objet.
        ItemStack reward = build(item, count, chosen.nbt, chosen.name);
        List<ItemStack> bonus = parseExtras(chosen.alsoGive);
        // An entry is flagged rare by the same weight bound used when forcing, whatever the pool.
        return new LootRoll(reward, bonus, chosen.weight <= rareMaxWeight, chosen.weight);
    }

    /** Compléments d'un lot, chaque spec étant tirée une fois. */
    public static List<ItemStack> parseExtras(List<String> specs) {
        List<ItemStack> out = new ArrayList<>();
        // Each spec is drawn on its own, so two identical oneof/pick specs can yield different
        // items.
        if (specs != null) for (String spec : specs) addExtra(out, spec);
        return out;
    }

    /**
     * Version d'affichage de {@link #parseExtras} : un complément tiré parmi
     * plusieurs choix (`oneof:` / `pick:`) est renommé "Au hasard parmi N, ex. ...".
     */
    public static List<ItemStack> parseExtrasPreview(List<String> specs) {
        List<ItemStack> out = new ArrayList<>();
        if (specs == null) return out;
        for (String spec : specs) {
            int before = out.size();
            addExtra(out, spec);
            // A null spec added nothing, and its count cannot be read, so it is skipped.
            if (spec == null) continue;
            String raw = spec.trim();
            Matcher m = QTY.matcher(raw);
            if (m.matches()) raw = m.group(1).trim();
            // Example: "oneof:a,b,c" gives 3, counting listed ids even when absent from the
            // registry. pick: counts the registry matches.
            int choices = raw.startsWith("oneof:") ? raw.substring(6).split(",").length
                    : raw.startsWith("pick:") ? PICK_CACHE.computeIfAbsent(raw, LootResolver::pickPool).size() : 0;
            // A single-choice or plain spec keeps its own name.
            if (choices <= 1) continue;
            // Only the stacks this spec just added are renamed, never those from earlier specs.
            for (int i = before; i < out.size(); i++) {
                ItemStack s = out.get(i);
                Component example = s.m_41786_();
                ItemData.name(s,
                        Component.m_237113_("Au hasard parmi " + choices + ", ex. ")
                                .m_7220_(example).m_130938_(st -> st.m_131155_(false)));
            }
        }
        return out;
    }

    /** Ajoute les stacks d'une spec de complément (oneof / pick / item unique). */
    private static void addExtra(List<ItemStack> bonus, String spec) {
        if (spec == null || spec.isBlank()) return;
            String raw = spec.trim();
            int count = 1;
            Matcher m = QTY.matcher(raw);
            if (m.matches()) {
                raw = m.group(1).trim();
                String n = m.group(2) != null ? m.group(2) : m.group(3);
                // Example: "minecraft:arrow x64" gives raw "minecraft:arrow" and count 64. A
                // number too large for int makes parseInt throw out of this method.
                count = Math.max(1, Integer.parseInt(n));
            }
            // NBT collé à l'id (`item{nbt}`). Ne vaut pas pour oneof/pick.
            String nbt = null;
            int brace = raw.indexOf('{');
            // oneof:/pick: specs keep any brace inside their body, since it belongs to the list or
            // the expression.
            if (brace > 0 && !raw.startsWith("oneof:") && !raw.startsWith("pick:")) {
                nbt = raw.substring(brace);
                raw = raw.substring(0, brace).trim();
            }
            Item extra;
            if (raw.startsWith("oneof:")) {
                // Un objet au hasard parmi la liste ; les ids absents du registre
                // sont ignorés.
                List<Item> known = new ArrayList<>();
                for (String id : raw.substring(6).split(",")) {
                    Item it = itemOf(id.trim());
                    if (it != null) known.add(it);
                }
                extra = known.isEmpty() ? null
                        : known.get(ThreadLocalRandom.current().nextInt(known.size()));
            } else if (raw.startsWith("pick:")) {
                // Un objet au hasard parmi ceux du registre qui correspondent à
                // l'expression ; le pool est mis en cache.
                List<Item> pool =
                        PICK_CACHE.computeIfAbsent(raw, LootResolver::pickPool);
                extra = pool.isEmpty() ? null
                        : pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
            } else {
                extra = itemOf(raw);
            }
            if (extra == null) {
                Rebox.LOGGER.warn("[Rebox] complement (alsoGive) introuvable: {}", spec);
                return;
            }
            // Un NBT avec `%uuid%` donne un stack par unité, chacun avec son propre UUID.
            int cap = isUnique(nbt) ? 1 : Math.max(1, extra.m_41459_());
            for (int remaining = count; remaining > 0; ) {
                int n = Math.min(remaining, cap);
                bonus.add(nbt == null ? new ItemStack(extra, n)
                                       : build(extra, n, nbt, null));
                remaining -= n;
            }
    }

    /** Vrai si le NBT porte un `%uuid%` : l'item est UNIQUE, unité par unité. */
    public static boolean isUnique(String nbt) {
        // UUID_TOKEN is a compile-time constant, so its declaration further down makes no
        // difference here.
        return nbt != null && nbt.contains(UUID_TOKEN);
    }

    /**
     * Les slots d'une spec de complément : pour `oneof:` / `pick:`, un seul slot
     * listant chaque objet possible ; sinon un slot par stack produit.
     */
    public static List<List<ItemStack>> slotsOf(String spec) {
        List<List<ItemStack>> out = new ArrayList<>();
        if (spec == null || spec.isBlank()) return out;
        List<ItemStack> pool = poolOf(spec);
        if (!pool.isEmpty()) {
            // Quantité de la spec, bornée à la taille de pile ; au plus 160 objets par slot.
            int count = 1;
            Matcher m = QTY.matcher(spec.trim());
            // This count is the spec's quantity. Each shown stack is then capped at its own stack
            // size.
            if (m.matches()) count = Math.max(1, Integer.parseInt(m.group(2) != null ? m.group(2) : m.group(3)));
            List<ItemStack> slot = new ArrayList<>();
            for (ItemStack s : pool) {
                // The 160 bound limits only this display slot, not the real draw.
                if (slot.size() >= 160) break;
                slot.add(s.m_255036_(Math.min(count, s.m_41741_())));
            }
            out.add(slot);
            return out;
        }
        // item unique (xN inclus) : un slot par stack
        List<ItemStack> fixed = new ArrayList<>();
        addExtra(fixed, spec);
        // Example: "x40" of an item stacking to 16 gives three slots of 16, 16 and 8.
        for (ItemStack s : fixed) out.add(List.of(s));
        return out;
    }

    /** item-id pur -> item, null si introuvable. */
    private static Item itemOf(String id) {
        ResourceLocation rl =
                ResourceLocation.m_135820_(id);
        return rl == null ? null : BuiltInRegistries.f_257033_
                .m_6612_(rl).orElse(null);
    }

    /**
     * Le pool complet d'une spec `oneof:` / `pick:`, stacks à 1. Vide si la spec
     * ne décrit pas au moins deux choix.
     */
    public static List<ItemStack> poolOf(String spec) {
        if (spec == null) return List.of();
        String raw = spec.trim();
        Matcher m = QTY.matcher(raw);
        if (m.matches()) raw = m.group(1).trim();
        List<ItemStack> out = new ArrayList<>();
        if (raw.startsWith("oneof:")) {
            for (String id : raw.substring(6).split(",")) {
                Item it = itemOf(id.trim());
                if (it != null) out.add(new ItemStack(it));
            }
        } else if (raw.startsWith("pick:")) {
            for (Item it : PICK_CACHE.computeIfAbsent(raw, LootResolver::pickPool)) {
                out.add(new ItemStack(it));
            }
        }
        // A oneof with one known item yields an empty list here. slotsOf then falls back to
        // addExtra, which still honours the prefix.
        return out.size() > 1 ? out : List.of();
    }

    /**
     * Résout `pick:namespace:regex` contre le registre : les objets de ce namespace
     * dont le chemin correspond entièrement à la regex. Regex invalide :
     * avertissement et pool vide.
     */
    private static List<Item> pickPool(String spec) {
        // "pick:" is 5 characters, so body is "namespace:regex". Example: "pick:minecraft:.*_wool"
        // gives ns "minecraft" and regex ".*_wool", matched against the whole path.
        String body = spec.substring(5);
        int colon = body.indexOf(':');
        // A body with no colon gives an empty pool, which is cached like any other result.
        if (colon < 0) return List.of();
        String ns = body.substring(0, colon);
        Pattern p;
        try {
            p = Pattern.compile(body.substring(colon + 1));
        } catch (Exception e) {
            Rebox.LOGGER.warn("[Rebox] expression invalide dans {}", spec);
            return List.of();
        }
        List<Item> out = new ArrayList<>();
        for (ResourceLocation key
                : BuiltInRegistries.f_257033_.m_6566_()) {
            if (key.m_135827_().equals(ns) && p.matcher(key.m_135815_()).matches()) {
                out.add(BuiltInRegistries.f_257033_.m_7745_(key));
            }
        }
        // snapshot immuable : mis en cache
        return List.copyOf(out);
    }

    /** Jeton remplacé par un UUID aléatoire dans le NBT : chaque stack obtient son propre identifiant. */
    private static final String UUID_TOKEN = "%uuid%";

    private static ItemStack build(Item item, int count,
                                                            String nbt, String name) {
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        if (nbt != null && !nbt.isBlank()) {
            try {
                // One UUID is generated per build call. Every %uuid% in the same text gets that
                // same value.
                String text = nbt.contains(UUID_TOKEN)
                        ? nbt.replace(UUID_TOKEN, java.util.UUID.randomUUID().toString()) : nbt;
                net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.TagParser.m_129359_(text);
                ItemData.putCustom(stack, tag);
            } catch (Exception e) {
                // On invalid NBT the stack is still returned, without custom data and still named.
                Rebox.LOGGER.warn("[Rebox] NBT invalide ({}): {}", nbt, e.toString());
            }
        }
        // nom personnalisé, sans italique
        if (name != null && !name.isBlank()) {
            ItemData.name(stack,
                    fr.evbeno.rebox.util.LegacyText.parse(name)
                            .m_6881_().m_130938_(s -> s.m_131155_(false)));
        }
        return stack;
    }

    /** Une entrée de la table tirée uniformément, sans tenir compte des poids. */
    public static LootEntry sampleEntry(ReboxTier tier, RandomSource rng) {
        LootTierFile file = LootManager.get(tier);
        if (file == null || file.entries == null || file.entries.isEmpty()) return null;
        // Weights are ignored, so zero-weight entries can be sampled here.
        return file.entries.get(rng.m_188503_(file.entries.size()));
    }

    /** Stack d'une entrée (quantité 1, NBT et nom compris) ; vide si l'objet est introuvable. */
    public static ItemStack stackOf(LootEntry entry) {
        if (entry == null) return ItemStack.f_41583_;
        ResourceLocation id = entry.item == null ? null : ResourceLocation.m_135820_(entry.item);
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_6612_(id).orElse(null);
        return item == null ? ItemStack.f_41583_ : build(item, 1, entry.nbt, entry.name);
    }

    /** Stack d'une entrée sans son nom personnalisé, quantité bornée entre 1 et la taille de pile. */
    public static ItemStack plainStackOf(LootEntry entry, int count) {
        if (entry == null) return ItemStack.f_41583_;
        Item item = itemOf(entry.item == null ? "" : entry.item);
        if (item == null) return ItemStack.f_41583_;
        // The entry's name is dropped, and the count is clamped to 1 at least and the stack size
        // at most.
        return build(item, Math.min(Math.max(1, count), item.m_41459_()), entry.nbt, null);
    }

    /** Tire une entrée pondérée comme {@link #resolve}, sans forçage de rareté ni construction du stack. */
    public static LootEntry draw(ReboxTier tier, RandomSource rng) {
        LootTierFile file = LootManager.get(tier);
        if (file == null || file.entries == null || file.entries.isEmpty()) return null;
        int total = 0;
        for (LootEntry e : file.entries) total += Math.max(0, e.weight);
        if (total <= 0) return null;
        int roll = rng.m_188503_(total);
        for (LootEntry e : file.entries) {
            int w = Math.max(0, e.weight);
            if (roll < w) return e;
            roll -= w;
        }
        // This return is reached only if the loop above picks nothing.
        return file.entries.get(file.entries.size() - 1);
    }

    /**
     * Rareté d'une entrée : le champ band, borné à 0..4, a préséance ; sinon elle
     * est dérivée du poids.
     */
    public static int bandOf(LootEntry e) {
        if (e == null) return 0;
        // Example: band 7 gives 4, and band -1 gives 0. The weight is not consulted at all.
        if (e.band != null) return Math.max(0, Math.min(4, e.band));
        return bandOf(e.weight);
    }

    /**
     * Barème par poids : 1-5 ⇒ 4, 6-9 ⇒ 3, 10-27 ⇒ 2, 28-55 ⇒ 1, sinon 0.
     */
    public static int bandOf(int weight) {
        // Weights of zero or below also fall here and rank as the rarest band, 4.
        if (weight <= 5) return 4;
        if (weight <= 9) return 3;
        if (weight <= 27) return 2;
        if (weight <= 55) return 1;
        return 0;
    }

}
