/*
 * Drives the staff commands through the shared host's console and asserts on the text they print,
 * the files they write and the inventories they fill. Fake players are joined by name so commands
 * can target them, and each one leaves again at the end of its test. Tests that change config
 * files or loot tables put them back in finally, because all tests share one server and one config
 * folder. The value test builds ValueEstimator directly from a throwaway recipe pack instead of
 * going through a command.
 */
package fr.evbeno.rebox.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.scan.EmcValueProvider;
import fr.evbeno.rebox.scan.ScanConfig;
import fr.evbeno.rebox.scan.ValueEstimator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** J1-J8: the staff's /rebox commands and the showcase, through the host. */
class CrateCommandsTest {
    /**
     * Joins a fake player through the host and returns the server's player of that name; each
     * caller ends with a leave for that name.
     */
    private static ServerPlayer joined(String name) {
        Host.run("join " + name);
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    @Test
    void giveQueuesOfflineAndOverflowPaysRetiredAsSuccessorAndRefusesArchivedOrUnknown() {
        // All four gives run before OfflineOz joins: the first two must be queued, with oeuf
        // arriving as its successor Tier 1; the archived pokerebox gives nothing; the unknown tier
        // lists the valid ones.
        String out = Host.run("/rebox give OfflineOz tier2 2", "/rebox give OfflineOz oeuf 1", "/rebox give OfflineOz pokerebox 1",
                "/rebox give OfflineOz nosuchtier");
        assertTrue(out.contains("OfflineOz hors-ligne : 2x Rebox Tier 2 mis en file"), out);
        assertTrue(out.contains("OfflineOz hors-ligne : 1x Rebox Tier 1 mis en file"), out);
        assertTrue(out.contains("Pokérebox est archivee : rien n'a ete donne."), out);
        assertTrue(out.contains("Tier inconnu : nosuchtier. Valides : vote, tier1"), out);
        // Joining pays the queued boxes, which the inventory listing below then shows.
        ServerPlayer gus = joined("OfflineOz");
        out = Host.run("inv OfflineOz");
        assertTrue(out.contains(": 2 rebox:rebox_tier2 ") && out.contains(": 1 rebox:rebox_tier1 "), out);

        // Full inventory: nothing placed, all queued, paid by the delivery tick once a slot frees.
        for (int i = 0; i < 36; i++) gus.m_150109_().f_35974_.set(i, new ItemStack(Items.f_42009_, 64));
        // With each of the first 36 slots holding a 64-stack, the give places 0 boxes and queues
        // all 3.
        out = Host.run("/rebox give OfflineOz tier3 3");
        assertTrue(out.contains("0x Rebox Tier 3 remis a OfflineOz, 3x en attente (inventaire plein)."), out);
        // Emptying slot 5 gives the delivery tick a free slot, which is why the boxes turn up in
        // slot 5.
        gus.m_150109_().f_35974_.set(5, ItemStack.f_41583_);
        // The 10 s wait is the time given for the delivery tick to pay the queued boxes before the
        // listing.
        out = Host.run("wait 10", "inv OfflineOz", "leave OfflineOz");
        assertTrue(out.contains("OfflineOz: Tu as recu 3x Rebox Tier 3 !") && out.contains("5: 3 rebox:rebox_tier3 "), out);
    }

    @Test
    void lotDeliversTheNamedLotAndBundlePacksWhatCameMeanwhile() {
        joined("LotLou");
        // The bundle start and end pair wraps the tier-2 give, so those three boxes arrive packed
        // in a named shulker box instead of loose; the lot matching zzz finds nothing.
        String out = Host.run("/rebox lot LotLou tier1 diamants", "/rebox lot LotLou tier1 zzz",
                "/rebox bundle start LotLou Pack test", "/rebox give LotLou tier2 3", "/rebox bundle end LotLou",
                "inv LotLou", "leave LotLou");
        assertTrue(out.contains("Lot Diamants (Rebox Tier 1) remis a LotLou."), out);
        assertTrue(out.contains("Aucun lot de Rebox Tier 1 ne contient zzz"), out);
        // The diamond count is matched as 1 to 3 because the Diamants lot draws its count from a
        // range.
        assertTrue(out.matches("(?s).*: [1-3] minecraft:diamond .*"), out);
        // The shulker box's stored items must hold the 3 tier-2 boxes in slot 0, and its tag must
        // carry the bundle's name.
        assertTrue(out.matches("(?s).*minecraft:shulker_box \\{BlockEntityTag:\\{Items:\\[\\{Slot:0b,"
                + "id:\"rebox:rebox_tier2\",Count:3b}].*\"Pack test\".*"), out);
    }

    @Test
    void scanWritesTablesAndReportsReloadCountsThem() throws Exception {
        // The scan writes the candidate and excluded lists and the tables; the reload then reports
        // how many entries it loaded.
        String out = Host.run("/rebox scan", "/rebox reload");
        // [1-9]\d* requires at least one recipe and one tab, so a scan that found none fails.
        assertTrue(out.matches("(?s).*Obtenables : \\d+ \\(recettes [1-9]\\d*, onglets [1-9]\\d*\\) \\| inclus [1-9].*"), out);
        assertTrue(out.matches("(?s).*Loot recharge : \\d+ entree\\(s\\), 6 espece\\(s\\) Pokerebox\\..*"), out);
        var dir = Host.dir.resolve("config/rebox");
        // More than 2 bytes rules out a candidates file holding only an empty array or object.
        assertTrue(Files.size(dir.resolve("scan/candidates.json")) > 2 && Files.exists(dir.resolve("scan/excluded.json")));
        // Accepts either a monarque table with item entries or a draft file written beside it.
        assertTrue(Files.readString(dir.resolve("loot/monarque.json")).contains("\"item\"")
                || Files.exists(dir.resolve("loot/monarque.draft.json")));
        // The excluded tabs stay out, though the search tab holds their items too.
        String seen = Files.readString(dir.resolve("scan/candidates.json")) + Files.readString(dir.resolve("scan/excluded.json"));
        assertTrue(!seen.contains("command_block") && !seen.contains("pig_spawn_egg"), seen);
    }

    @Test
    void anUnreadableScanConfigIsLeftAsItIs() throws Exception {
        Host.run("/rebox scan");
        Path cfg = Host.dir.resolve("config/rebox/scan.json");
        // Keeps the file's text so finally can put it back whatever the assertions do.
        String before = Files.readString(cfg);
        try {
            // The trailing comma makes the JSON unreadable; the scan must still finish and leave
            // the file exactly as written.
            Files.writeString(cfg, "{\"maxEntriesPerTier\": 5,}");
            assertTrue(Host.run("/rebox scan").contains("Scan termine"));
            assertEquals("{\"maxEntriesPerTier\": 5,}", Files.readString(cfg));
        } finally {
            Files.writeString(cfg, before);
        }
    }

    /** Shears are made from a name tag and a name tag from four shears: a cycle. */
    @Test
    void anItemsValueDoesNotDependOnWhatWasPricedBefore() throws Exception {
        Host.run();
        // Writes a small recipe pack into the host folder whose two recipes form the cycle
        // described above.
        Path pack = Files.createDirectories(Host.dir.resolve("valuepack/data/t/recipes"));
        Files.writeString(pack.resolve("shears.json"), "{'ingredients':[{'item':'minecraft:name_tag'}],'result':'minecraft:shears'}");
        // repeat(3) plus the last element gives four shears ingredients.
        Files.writeString(pack.resolve("tag.json"), "{'ingredients':[" + "{'item':'minecraft:shears'},".repeat(3)
                + "{'item':'minecraft:shears'}],'result':'minecraft:name_tag'}");
        Map<Item, List<Recipe<?>>> byOutput = new HashMap<>();
        // Builds the byOutput map from the pack's recipes, with a list per key so that several
        // recipes can share one item.
        for (Recipe<?> r : new RecipeManager(Host.dir.resolve("valuepack")).m_44051_())
            byOutput.computeIfAbsent(r.m_8043_(null).m_41720_(), k -> new ArrayList<>()).add(r);
        Item shears = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "shears"));
        // afterTag prices the name tag first, which reaches shears through the cycle; fresh prices
        // shears with nothing before it. Equal answers show the order of pricing does not change
        // the result.
        var afterTag = new ValueEstimator(null, byOutput, EmcValueProvider.unavailable(), new ScanConfig());
        afterTag.value(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "name_tag")));
        var fresh = new ValueEstimator(null, byOutput, EmcValueProvider.unavailable(), new ScanConfig());
        assertEquals(fresh.value(shears), afterTag.value(shears));
    }

    @Test
    void scanOverwriteKeepsItsTablesAtTheReload() throws Exception {
        try {
            // overwrite replaces the existing vote table, so the odds must list as many items as
            // the scan reported for vote.
            String out = Host.run("/rebox scan overwrite", "/rebox odds vote");
            // Captures the vote count from the scan's distribution line, for example 42 from
            // "Repartition : vote 42 ", which the odds header must repeat.
            Matcher m = Pattern.compile("Repartition : vote (\\d+) ").matcher(out);
            assertTrue(m.find() && out.contains("Chances Rebox Vote (" + m.group(1) + " items"), out);
            // The absence of "mise de cote" shows the overwrite did not set the table aside.
            assertTrue(!out.contains("mise de cote") && out.contains("Tables REMPLACEES : vote"), out);
        } finally {
            // Deleting the scanned vote table and reloading restores the vote table the other
            // tests expect.
            Files.delete(Host.dir.resolve("config/rebox/loot/vote.json"));
            Host.run("/rebox reload");
        }
    }

    @Test
    void oddsOfTablesAndPools() {
        // Four odds queries in one run: two tables, the Pokerebox pool and the Rerandom pool.
        String out = Host.run("/rebox odds tier1", "/rebox odds tier3", "/rebox odds pokerebox", "/rebox odds rerandom");
        assertTrue(out.contains("Chances Rebox Tier 1 (6 items, poids total 100) :"), out);
        // With a total weight of 100, each percentage reads as the lot's weight: 6.00% for
        // Diamants and 15.00% for the coins.
        assertTrue(out.contains("- Diamants x1-3 (6.00%)") && out.contains("- 500 ReCoins x1-1 (15.00%)"), out);
        assertTrue(!out.contains("null") && !out.contains("minecraft:emerald"), out);
        assertTrue(out.contains("Pool rare 1 especes - 1.00% des ouvertures"), out);
        assertTrue(out.matches("(?s).*Chances Rerandombox : pool de [1-9]\\d* objets possibles.*"), out);
    }

    @Test
    void statsOfAPlayerAndOfTheServerWithReset() {
        joined("StatSam");
        // The two vote boxes are received but never opened, so StatSam's stats show 2 received and
        // 0 opened; the server reset then empties the server-wide records.
        String out = Host.run("/rebox give StatSam vote 2", "/rebox stats StatSam", "/rebox stats serveur reset",
                "/rebox stats serveur", "leave StatSam");
        assertTrue(out.contains("Stats Rebox de StatSam - total ouvertures : 0"), out);
        assertTrue(out.contains("Rebox Vote : recu 2 | ouvert 0"), out);
        assertTrue(out.contains("Statistiques serveur remises a zero.") && out.contains("Aucune ouverture enregistree"), out);
    }

    @Test
    void showcaseOpensOnTheAskedTierWithOddsAndButtons() {
        // Opens the showcase in two ways, /reboxes with a tier and /rebox preview; each screen
        // dump is followed by close, so the next command opens a fresh screen.
        String out = Host.run("/reboxes tier2", "screen", "close", "/rebox preview tier1", "screen", "close");
        assertTrue(out.contains("Screen: fr.evbeno.rebox.client.screen.ReboxPreviewScreen"), out);
        // (?s) lets .* cross the newlines between widget lines, and the pattern requires the order
        // title, price, buy button, vote button.
        assertTrue(out.matches("(?s).*\\) Rebox Tier 2\n.*\\) 4 999 ReCoin\n.*\\) Acheter\n.*\\) Voter \\(gratuit\\).*"), out);
        assertTrue(out.matches("(?s).*\\) Rebox Tier 1\n.*\\) 6\\.0%\n.*\\) Diamants ×1-3.*"), out);
    }

    @Test
    void showcaseTabAndBuyButtonAnswerTheMouse() {
        // The tabs straddle the top edge, 28 px each from x = 129: vote, rerandom, tier1 ...
        String out = Host.run("/reboxes", "click 199 15", "screen", "close", "/reboxes tier3", "click 140 220");
        assertTrue(out.matches("(?s).*\\) Rebox Tier 1\n.*\\) Lingots d'or ×3-8\n.*"), out);
        // The buy button runs the shop command for the tier-3 box, which shows up as the logged
        // command line.
        assertTrue(out.contains("[boutique] boutique voir rebox_3"), out);
    }
}
