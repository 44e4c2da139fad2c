/*
 * Runs an in-game check of the loot chain when the rebox.selftest system property is true, and
 * logs OK or FAIL for each assertion plus a final tally. run resets the two static counters first.
 * It then draws loot for every non-random tier with a fixed-seed generator and builds a stack from
 * the first table entry that has both nbt and a name. After that it parses quantity-suffixed
 * extras and samples the server's random pool. Every assertion goes through check, so the summary
 * reflects only the latest run.
 */
package fr.evbeno.rebox;

import fr.evbeno.rebox.loot.LootEntry;
import fr.evbeno.rebox.loot.LootManager;
import fr.evbeno.rebox.loot.LootResolver;
import fr.evbeno.rebox.loot.LootRoll;
import fr.evbeno.rebox.loot.LootTierFile;
import fr.evbeno.rebox.loot.RandomLoot;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Auto-test en jeu, active par la propriete systeme
 * -Drebox.selftest=true. Verifie toute la chaine de loot
 * (tables, composants DataComponent, quantites, garanties)
 * sans avoir besoin d'ouvrir un rebox. Journalise le tout en console.
 */
public final class ReboxSelfTest {

    /**
     * Read by enabled through Boolean.getBoolean, so only the value "true", in any letter case,
     * turns the test on.
     */
    public static final String PROPERTY = "rebox.selftest";

    /**
     * Reset at the start of each run and read only for the closing summary.
     */
    private static int passed;
    private static int failed;

    private ReboxSelfTest() {
    }

    public static boolean enabled() {
        return Boolean.getBoolean(PROPERTY);
    }

    public static void run(MinecraftServer server) {
        passed = 0;
        failed = 0;
        Rebox.LOGGER.info("[SelfTest] === debut ===");
        // The fixed seed 12345 makes the draws repeat from run to run, so a failing draw can be
        // reproduced.
        RandomSource rng = RandomSource.create(12345L);

        // 1. Chaque rebox doit produire un lot valide sur 200 tirages.
        for (ReboxTier tier : ReboxTier.values()) {
            if (tier.isRandom()) {
                continue;
            }
            if (LootManager.isEmpty(tier)) {
                Rebox.LOGGER.info("[SelfTest] {} : pas de table, ignore", tier.id());
                continue;
            }
            boolean allOk = true;
            for (int i = 0; i < 200; i++) {
                // The false argument asks for a normal draw, where section 2 asks for the
                // guarantee. The loop stops at the first empty roll, empty reward or non-positive
                // count, and each tier counts as one check.
                LootRoll roll = LootResolver.resolve(tier, rng, ReboxConfig.rareMaxWeight(), false);
                if (roll.isEmpty() || roll.reward.isEmpty() || roll.reward.getCount() <= 0) {
                    allOk = false;
                    break;
                }
            }
            check("tirage 200x " + tier.id(), allOk);
        }

        // 2. La garantie doit toujours renvoyer un lot.
        for (ReboxTier tier : ReboxTier.values()) {
            // Unlike section 1, this loop skips random tiers and tiers without a table without
            // logging them.
            if (tier.isRandom() || LootManager.isEmpty(tier)) {
                continue;
            }
            LootRoll roll = LootResolver.resolve(tier, rng, ReboxConfig.rareMaxWeight(), true);
            check("garantie " + tier.id() + " renvoie un lot", !roll.isEmpty());
        }

        // 3. Un lot avec composants : on trouve une entree avec nbt+name et
        //    on verifie que les composants sont bien ecrits sur la pile.
        ItemStack probe = findStackWithComponents();
        if (probe == null) {
            Rebox.LOGGER.info("[SelfTest] aucune entree avec nbt+name dans les tables, test composants ignore");
        } else {
            check("composant custom_data ecrit", probe.has(DataComponents.CUSTOM_DATA));
            check("composant custom_name ecrit", probe.has(DataComponents.CUSTOM_NAME));
            CustomData data = probe.get(DataComponents.CUSTOM_DATA);
            // Passes only if the stored tag has a "Selected" key, so the probed entry's nbt must
            // contain that key.
            check("custom_data relisible", data != null && data.copyTag().contains("Selected"));
        }

        // 4. Quantites via alsoGive (format texte).
        List<ItemStack> extras = LootResolver.parseExtras(
                List.of("minecraft:torch x64", "minecraft:golden_apple x3", "minecraft:diamond"));
        int torches = 0;
        int apples = 0;
        int diamonds = 0;
        for (ItemStack s : extras) {
            // Matches by substring of the item's string form. The first matching branch wins, and
            // an item that matches none is ignored.
            String id = s.getItem().toString();
            if (id.contains("torch")) {
                torches += s.getCount();
            } else if (id.contains("golden_apple")) {
                apples += s.getCount();
            } else if (id.contains("diamond")) {
                diamonds += s.getCount();
            }
        }
        check("alsoGive x64 torches", torches == 64);
        check("alsoGive x3 pommes", apples == 3);
        // "minecraft:diamond" has no xN suffix, so this checks that the count defaults to 1.
        check("alsoGive sans quantite = 1", diamonds == 1);

        // 5. Pool Rerandombox non vide.
        int pool = RandomLoot.size(server);
        check("pool aleatoire non vide", pool > 0);
        Rebox.LOGGER.info("[SelfTest] pool Rerandombox : {} objets", pool);
        // Shares rng with the earlier draws, so the item picked depends on how many draws came
        // before.
        ItemStack rnd = RandomLoot.pick(server, rng);
        check("tirage aleatoire non vide", !rnd.isEmpty());

        Rebox.LOGGER.info("[SelfTest] === fin : {} reussis, {} echecs ===", passed, failed);
        if (failed > 0) {
            Rebox.LOGGER.error("[SelfTest] ECHEC : {} verification(s) en erreur", failed);
        }
    }

    /**
     * Scans the tiers in enum order, random ones included, and builds the stack from the first
     * entry whose nbt and name are both non-blank. It returns null when none exists, and run then
     * skips the component checks.
     */
    private static ItemStack findStackWithComponents() {
        for (ReboxTier tier : ReboxTier.values()) {
            LootTierFile file = LootManager.get(tier);
            if (file == null || file.entries == null) {
                continue;
            }
            for (LootEntry entry : file.entries) {
                if (entry.nbt != null && !entry.nbt.isBlank()
                        && entry.name != null && !entry.name.isBlank()) {
                    return LootResolver.stackOf(entry);
                }
            }
        }
        return null;
    }

    /**
     * On success it counts a pass and logs the label at info level; on failure it counts a fail
     * and logs at error level.
     */
    private static void check(String label, boolean ok) {
        if (ok) {
            passed++;
            Rebox.LOGGER.info("[SelfTest] OK   {}", label);
        } else {
            failed++;
            Rebox.LOGGER.error("[SelfTest] FAIL {}", label);
        }
    }
}
