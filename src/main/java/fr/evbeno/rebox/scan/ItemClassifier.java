package fr.evbeno.rebox.scan;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.EntityBlock;

/**
 * Classification fonctionnelle des items : classes Java, tags, et fragments
 * d'identifiant lus dans ScanConfig.
 */
public final class ItemClassifier {

    private ItemClassifier() {
    }

    /** Equipement : outils, armes, armures, boucliers, cisailles. */
    public static boolean isGear(Item item) {
        // These are instanceof checks, so subclasses from other mods count as gear too.
        return item instanceof TieredItem
                || item instanceof ArmorItem
                || item instanceof ProjectileWeaponItem
                || item instanceof TridentItem
                || item instanceof ShieldItem
                || item instanceof ShearsItem;
    }

    /** Nourriture. */
    public static boolean isFood(Item item) {
        return item.m_41472_();
    }

    /** Accessoire utilisateur : Curios / Trinkets via leurs tags d'items. */
    public static boolean isCurio(Item item) {
        // Only the tag namespace is checked. Any tag under curios or trinkets qualifies the item,
        // whatever its path.
        for (TagKey<Item> tag : item.m_204114_().m_203616_()) {
            String ns = tag.f_203868_().m_135827_();
            if (ns.equals("curios") || ns.equals("trinkets")) {
                return true;
            }
        }
        return false;
    }

    /** Désirable = jamais exclu par {@link #categoryExclusion}. */
    public static boolean isDesirable(Item item) {
        // These three categories are what categoryExclusion never excludes.
        return isGear(item) || isFood(item) || isCurio(item);
    }

    /** Score : plus haut = candidat plus fort (rare, utile). Non plafonné. */
    public static double desirabilityScore(Item item) {
        // An epic gear item scores 3 + 3 = 6 and a rare food 1 + 2 = 3. Gear, curio, food, entity
        // block and epic all together reach 3 + 3 + 1 + 1.5 + 3 = 11.5.
        double s = 0;
        if (isGear(item)) s += 3;
        if (isCurio(item)) s += 3;
        if (isFood(item)) s += 1;
        if (item instanceof BlockItem bi && bi.m_40614_() instanceof EntityBlock) s += 1.5; // bloc a etat
        // Rarity is read from a fresh default stack, so per-stack data plays no part.
        Rarity r = new ItemStack(item).m_41791_();
        if (r == Rarity.EPIC) s += 3;
        else if (r == Rarity.RARE) s += 2;
        else if (r == Rarity.UNCOMMON) s += 1;
        return s;
    }

    /**
     * Catégorie décorative / de construction ou pièce d'infrastructure, exclue. Renvoie le motif
     * exclu, ou {@code null} si l'item est conservé. Le détail (id / tag) est lu dans
     * ScanConfig — rien de dur ici.
     */
    public static String categoryExclusion(Item item, ResourceLocation id, ScanConfig cfg) {
        // Garde-fou : equipement / nourriture / accessoire jamais exclus.
        if (isDesirable(item)) {
            // This check comes first, so a sword whose id holds a decorative fragment is still
            // kept.
            return null;
        }
        // Fragments are matched against the id path only, never the namespace.
        String path = id.m_135815_();
        // Rules are tried in order: tags, then decorative fragments, then infrastructure
        // fragments. The first match decides the reason returned.
        if (!cfg.excludedItemTags.isEmpty()) {
            for (TagKey<Item> tag : item.m_204114_().m_203616_()) {
                // Tags are compared as "namespace:path" strings.
                if (cfg.excludedItemTags.contains(tag.f_203868_().toString())) {
                    return "decoratif (tag)";
                }
            }
        }
        for (String frag : cfg.decorativeIdContains) {
            // Empty fragments are skipped because contains("") is always true and would exclude
            // every item.
            if (!frag.isEmpty() && path.contains(frag)) {
                return "decoratif / construction";
            }
        }
        for (String frag : cfg.infraIdContains) {
            if (!frag.isEmpty() && path.contains(frag)) {
                return "piece d'infrastructure";
            }
        }
        return null;
    }
}
