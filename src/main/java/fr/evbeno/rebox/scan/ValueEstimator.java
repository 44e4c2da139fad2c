package fr.evbeno.rebox.scan;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Estime la valeur d'un {@code Item} pour deux modes :
 * <ul>
 *   <li>Mode EMC (preferentiel) : utilise l'EMC s'il existe.</li>
 *   <li>Mode Heuristique : seeds par id/tag + propagation via recettes.</li>
 * </ul>
 */
public class ValueEstimator {

    /**
     * Recursion stops this many recipe levels below the item first asked for. Deeper items count
     * only their own seed, or 0 in EMC mode.
     */
    private static final int MAX_DEPTH = 6;
    private static final double DEFAULT_VALUE = 1.0;
    /**
     * Each craft keeps 90% of its ingredient cost, so an item made from ingredients is valued
     * below the sum of its parts.
     */
    private static final double CRAFT_RETAINED = 0.90; // 10% perte craft

	 private final RegistryAccess registries;
	 private final Map<Item, List<Recipe<?>>> recipesByOutput;

    /** Source EMC ; peut etre null. */
    private final EmcValueProvider emc;
    /** Vrai quand la source EMC est disponible : la valeur d'un item = son EMC.
     *  Sinon repli sur l'heuristique (seeds + recettes). */
    private final boolean emcMode;

    private final Map<String,Double> seeds; // id item / tag -> base
    /**
     * Filled for the life of this instance and never cleared. An item keeps the first value stored
     * for it.
     */
    private final Map<Item, Double> memo = new HashMap<>();
    private final Set<Item> inProgress = new HashSet<>();
    /**
     * Values priced from a value cut off by depth or a cycle: they hold only for the item first
     * asked for, and are cleared once it is priced.
     */
    private final Map<Item, Double> partial = new HashMap<>();
    /** Set when a value below the current item was cut off by depth or a cycle. */
    private boolean cutOff;

	 public ValueEstimator(RegistryAccess registries, Map<Item, List<Recipe<?>>> recipesByOutput,
	                       EmcValueProvider emc, ScanConfig cfg) {
       this.registries = registries;
       this.recipesByOutput = recipesByOutput;
       this.emc = emc;
       this.emcMode = (emc != null && emc.isAvailable());
       // Copied so overrides never reach the shared static table. An override replaces the default
       // under the same key.
       this.seeds = new HashMap<>(DEFAULT_SEEDS);
       if (cfg.baseValueOverrides != null) this.seeds.putAll(cfg.baseValueOverrides);
   }

    public double value(Item item) {
        return value(item, 0);
    }

    /**
     * A cached value is returned whatever the depth. A value cut off by depth or a cycle, or priced
     * from such a value, is never cached past the item first asked for, so the item can be
     * computed again later from a shallower depth.
     */
    private double value(Item item, int depth) {
        Double m = memo.get(item);
        if (m != null) return m;
        m = partial.get(item);
        if (m != null) {
            cutOff = true;
            return m;
        }

        // Only a positive EMC is final. An item with zero or no EMC is still priced from its
        // recipes, starting from 0.
        if (emcMode) {
            long e = emc.getEmc(item);
            if (e > 0) {
                memo.put(item, (double) e);
                return e;
            }
        }

        double base = emcMode ? 0.0 : seedValueHeuristic(item);

        // Guards both depth and cycles. An item already on the current recipe path returns its
        // base instead of recursing.
        if (depth >= MAX_DEPTH || inProgress.contains(item)) {
            cutOff = true;
            return base;
        }

        inProgress.add(item);
        boolean outerCutOff = cutOff;
        cutOff = false;

        // Recipes can only raise the value above the seed, never lower it. Example: nine iron
        // ingots at 2 cost 18, and 18 times 0.90 is 16.2, so the iron block keeps its seed of 18.
        double best = base;
        List<Recipe<?>> all = recipesByOutput.getOrDefault(item, Collections.emptyList());
        for (Recipe<?> r : all) {
            final ItemStack result;
            final NonNullList<Ingredient> ingredients;
            int outCount;
            // A recipe that throws while being read is skipped, not counted as free.
            try {
                result = r.m_8043_(registries);
                // At least 1, so the division below never divides by zero.
                outCount = Math.max(1, result.m_41613_());
                ingredients = r.m_7527_();
            } catch (Throwable t) {
                continue;
            }

            double cost = 0.0;
            boolean ok = false;

            for (Ingredient ing : ingredients) {
                // A skipped ingredient adds nothing. A recipe with no counted ingredient is
                // dropped below.
                if (ing == null || ing.m_43947_()) continue;

                ItemStack[] choices = ing.m_43908_();
                if (choices.length == 0) continue;

                double minIng = Double.MAX_VALUE;
                for (ItemStack c : choices) {
                    if (c.m_41619_()) continue;
                    Item ci = c.m_41720_();
                    double v = value(ci, depth + 1);
                    // The cheapest alternative prices the slot.
                    if (v < minIng) minIng = v;
                }
                // A slot whose alternatives are all empty stacks costs 0 in EMC mode and 1
                // otherwise.
                if (minIng == Double.MAX_VALUE) minIng = (emcMode ? 0.0 : 1.0);

                cost += minIng;
                ok = true;
            }

            if (!ok) continue;

            // Cout par unite produite, diminue de la perte de craft.
            double per = (cost / outCount) * CRAFT_RETAINED;
            if (per > best) best = per;
        }

        inProgress.remove(item);
        (cutOff ? partial : memo).put(item, best);
        cutOff |= outerCutOff;
        if (depth == 0) {
            partial.clear();
            cutOff = false;
        }
        return best;
    }

    private double seedValueHeuristic(Item item) {
        // 1) ID exact
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        if (id != null) {
            Double v = seeds.get(id.toString());
            if (v != null) return v;
        }

        // 2) Tags (item.m_204114_().m_203616_() => tags)
        double best = -1;
        Iterator<TagKey<Item>> it = item.m_204114_().m_203616_().iterator();
        while (it.hasNext()) {
            TagKey<Item> tk = it.next();
            ResourceLocation tid = tk.f_203868_();
            Double v = seeds.get(tid.toString());
            // Among tags, the highest seed wins.
            if (v != null && v > best) best = v;
        }

        // A tag seed of 0 or less counts as no seed and falls back to DEFAULT_VALUE.
        return best > 0 ? best : DEFAULT_VALUE;
    }

    // ----------------- UNITES EQUIVALENTES (Forge + Fabric) -----------------
    private static final Map<String, Double> DEFAULT_SEEDS = new HashMap<>();
    /**
     * DEFAULT_SEEDS must stay declared above the static block, or it would still be null when put
     * runs.
     */
    private static void put(String k, double v) { DEFAULT_SEEDS.put(k, v); }

    static {
        //  VANILLA — "unite" de comparaison
        put("minecraft:ancient_debris",     18);
        put("minecraft:netherite_scrap",    15);
        put("minecraft:netherite_ingot",    70);
        put("minecraft:diamond",            12);
        put("minecraft:emerald",             9);
        put("minecraft:gold_ingot",          4);
        put("minecraft:iron_ingot",          2);
        put("minecraft:copper_ingot",        1);
        put("minecraft:redstone",            1);
        put("minecraft:lapis_lazuli",        1);
        put("minecraft:coal",                1);
        put("minecraft:quartz",              1);
        put("minecraft:amethyst_shard",      2);

        // Items rares / ressources end-game
        put("minecraft:ender_pearl",         4);
        put("minecraft:blaze_rod",           6);
        put("minecraft:ghast_tear",          8);
        put("minecraft:shulker_shell",      12);
        put("minecraft:nautilus_shell",      8);
        put("minecraft:heart_of_the_sea",   30);
        put("minecraft:echo_shard",         14);
        put("minecraft:nether_star",        80);
        put("minecraft:dragon_breath",       6);
        put("minecraft:phantom_membrane",    3);
        put("minecraft:prismarine_crystals", 3);
        put("minecraft:prismarine_shard",    2);
        put("minecraft:slime_ball",          1);
        put("minecraft:honey_bottle",        1);
        put("minecraft:leather",             1);
        put("minecraft:string",              1);
        put("minecraft:gunpowder",           2);
        put("minecraft:experience_bottle",   5);

        //  ITEMS UNIQUES / PRECIEUX
        put("minecraft:totem_of_undying",   40);
        put("minecraft:elytra",            150);
        put("minecraft:enchanted_golden_apple", 50);
        put("minecraft:golden_apple",       12);
        put("minecraft:dragon_egg",        200);
        put("minecraft:beacon",             90);

        // BLOCS
        put("minecraft:netherite_block",   630);
        put("minecraft:diamond_block",     108);
        put("minecraft:emerald_block",      81);
        put("minecraft:gold_block",         36);
        put("minecraft:iron_block",         18);

        //  TAGS FORGE
        put("forge:ingots/netherite",               70);
        put("forge:storage_blocks/netherite",      630);
        put("forge:gems/diamond",                   12);
        put("forge:storage_blocks/diamond",        108);
        put("forge:gems/emerald",                    9);
        put("forge:ingots/gold",                     4);
        put("forge:ingots/iron",                     2);
        put("forge:ingots/copper",                   1);
        put("forge:dusts/redstone",                  1);
        put("forge:gems/lapis",                      1);
        put("forge:nether_stars",                   80);
        put("forge:ender_pearls",                    4);
        put("forge:rods/blaze",                      6);
        put("forge:gems/amethyst",                   2);

        //  TAGS FABRIC (convention commune)
        put("c:netherite_ingots",                   70);
        put("c:netherite_blocks",                  630);
        put("c:diamonds",                           12);
        put("c:diamond_blocks",                    108);
        put("c:emeralds",                            9);
        put("c:gold_ingots",                         4);
        put("c:iron_ingots",                         2);
        put("c:copper_ingots",                       1);
        put("c:redstone_dusts",                      1);
        put("c:lapis",                               1);
        put("c:nether_stars",                       80);
        put("c:ender_pearls",                        4);
        put("c:blaze_rods",                          6);
        put("c:amethyst_shards",                     2);
    }
}
