package fr.evbeno.rebox.scan;

import fr.evbeno.rebox.Rebox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Index des items obtenables = union des sorties de recettes et du contenu des onglets
 * creatifs, blacklist appliquee en sortie.
 * <ul>
 *   <li>toutes les recettes connues du serveur : sortie = OBTENABLE ; les ingredients sont
 *       notes a part dans {@code usedInRecipes} ;</li>
 *   <li>tous les onglets creatifs, sauf l'onglet operateur et l'onglet des oeufs
 *       d'apparition si la config les exclut.</li>
 * </ul>
 */
public final class ObtainabilityIndex {

    /** Items crafteables -> leurs recettes. */
    public final Map<Item, List<Recipe<?>>> recipesByOutput = new HashMap<>();
    /** Tous les items entrant dans au moins une recette. */
    public final Set<Item> usedInRecipes = new HashSet<>();
    /** L'ensemble obtenable (sorties de recettes ∪ onglets creatifs, apres blacklist). */
    public final Set<Item> obtainable = new HashSet<>();

    /**
     * Counts distinct items first made obtainable by a recipe output, once per item however many
     * recipes produce it.
     */
    public int fromRecipes = 0;
    /** Items ajoutes via les onglets creatifs (absents des sorties de recettes). */
    public int fromTabs = 0;

    private ObtainabilityIndex() {
    }

    public static ObtainabilityIndex build(MinecraftServer server, ScanConfig cfg) {
        ObtainabilityIndex idx = new ObtainabilityIndex();
        RegistryAccess registries = server.m_206579_();

        // 1) recettes : la sortie est obtenable, les ingredients sont notes a part
        for (Recipe<?> recipe : server.m_129894_().m_44051_()) {
            ItemStack out;
            try {
                // The result is read first. If it throws, the recipe's ingredients are not
                // recorded either.
                out = recipe.m_8043_(registries);
            } catch (Throwable t) {
                continue; // recette qui plante : sautee sans bloquer le scanner
            }
            try { // ingredients : ces items composent d'autres items
                // Ingredients are recorded before the output check, so a recipe with an empty
                // output still marks them as used.
                for (Ingredient ing : recipe.m_7527_()) {
                    for (ItemStack s : ing.m_43908_()) {
                        if (!s.m_41619_()) idx.usedInRecipes.add(s.m_41720_());
                    }
                }
            } catch (Throwable ignored) {
            }
            // An empty or null output keeps the recorded ingredients but adds nothing obtainable.
            if (out == null || out.m_41619_()) continue;
            Item item = out.m_41720_();
            idx.recipesByOutput.computeIfAbsent(item, k -> new ArrayList<>()).add(recipe);
            if (idx.obtainable.add(item)) idx.fromRecipes++;
        }

        // 2) onglets creatifs : items sans recette
        try {
            CreativeModeTabs.m_269226_(server.m_129783_().m_246046_(), false, registries);
            for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> e
                    : BuiltInRegistries.f_279662_.m_6579_()) {
                ResourceKey<CreativeModeTab> key = e.getKey();
                // Exclusion is by tab key and applies only when the matching config flag is set.
                if (cfg.excludeOpTab && key.equals(CreativeModeTabs.f_256837_)) continue; // onglet operateur
                if (cfg.excludeSpawnEggs && key.equals(CreativeModeTabs.f_256731_)) continue; // oeufs
                // The search tab gathers every other tab, excluded ones included.
                if (key.equals(CreativeModeTabs.f_256750_)) continue; // recherche
                try {
                    // The per-tab try keeps one failing tab from stopping the rest. The outer try
                    // covers setup and registry iteration.
                    for (ItemStack s : e.getValue().m_260957_()) {
                        if (s.m_41619_()) continue;
                        // Only items not already obtained from recipes are counted, so fromRecipes
                        // + fromTabs equals the obtainable size before the blacklist.
                        if (idx.obtainable.add(s.m_41720_())) idx.fromTabs++;
                    }
                } catch (Throwable ignored) {
                    // un onglet qui crash ne bloque pas le scanner
                }
            }
        } catch (Throwable t) {
            // If this step fails entirely, obtainable holds recipe outputs only.
            Rebox.LOGGER.warn("[Rebox] scan: enumeration des onglets creatifs impossible: {}", t.toString());
        }

        // 3) blacklist appliquee a la sortie
        idx.obtainable.removeIf(i -> cfg.isBlacklisted(BuiltInRegistries.f_257033_.m_7981_(i)));
        return idx;
    }
}
