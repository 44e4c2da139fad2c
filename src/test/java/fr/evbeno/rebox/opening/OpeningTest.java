/*
 * Opens boxes the way a player would, with the host's use verb or by calling ReboxOpening
 * directly, and checks what the inventory holds at each step. emptyDev delivers Dev's pending
 * openings and clears his inventory first, so counts start at zero. table writes a loot table into
 * the shared config folder and reloads it; the pet_shiny test deletes its table again in finally.
 * Rewards are counted as non-empty stacks that are not Rebox items, so leftover boxes never count.
 */
package fr.evbeno.rebox.opening;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.data.ReboxPlayerData;
import fr.evbeno.rebox.item.ReboxItem;
import fr.evbeno.rebox.loot.LootManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** J14-J17, J24 and the delivery part of J18: boxes opened with `use`, and what gets delivered when. */
class OpeningTest {
    /** Dev with no opening left pending and an empty inventory, slot 0 selected. */
    private static ServerPlayer emptyDev() {
        Host.run();
        ServerPlayer dev = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Dev");
        // Flushing first delivers any opening left by an earlier test, so its rewards land before
        // the inventory is wiped.
        ReboxOpening.flushAll(dev.m_20194_(), dev);
        for (int i = 0; i < 36; i++) dev.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        dev.m_150109_().f_35977_ = 0;
        return dev;
    }

    private static long rewards(ServerPlayer p) {
        // Counts stacks, not items: 3 coal and 2 sticks count as 2.
        return p.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_() && !(s.m_41720_() instanceof ReboxItem)).count();
    }

    private static void table(String tier, String json) throws Exception {
        // Overwrites the tier's table and reloads at once, so the next draw uses it.
        Files.writeString(Host.dir.resolve("config/rebox/loot/" + tier + ".json"), json);
        LootManager.reload();
    }

    @Test
    void singleAndBatchOpenAreDeliveredWhenTheClientReportsTheEnd() throws Exception {
        ServerPlayer dev = emptyDev();
        // use opens one tier1 box from slot 0; hold 1 then use sneak take the five vote boxes in
        // slot 1 as one batch.
        Host.run("/rebox give Dev tier1 2", "/rebox give Dev vote 5", "use", "hold 1", "use sneak");
        assertEquals(1, dev.m_150109_().f_35974_.get(0).m_41613_());
        assertTrue(dev.m_150109_().f_35974_.get(1).m_41619_(), "the 5 vote boxes are consumed at once");
        assertEquals(0, rewards(dev), "nothing before the scenes end");
        StringBuilder out = new StringBuilder();
        // The scenes run on the wall clock (~12 s); few ticks pass, far from the 500-tick fallback.
        for (int i = 0; i < 100 && !out.toString().contains("5x Rebox Vote : "); i++) {
            Thread.sleep(250);
            out.append(Host.run(""));
        }
        assertTrue(out.toString().contains("Dev: 5x Rebox Vote : "), out.toString());
        assertTrue(rewards(dev) >= 2, "the tier1 lot and the vote lots are delivered");
        // The remaining tier1 box is still in slot 0 after delivery, so the rewards went into
        // other slots.
        assertEquals("rebox:rebox_tier1", dev.m_150109_().f_35974_.get(0).toString().split(" ")[1]);
    }

    @Test
    void withoutTheClientTheOpeningIsDeliveredAtLogoutOrAfter500Ticks() {
        ServerPlayer dev = emptyDev();
        // Logging out before the scene ends must still deliver the tier1 reward.
        Host.run("/rebox give Dev tier1 1", "use", "logout");
        assertEquals(1, rewards(dev), "flushed at logout");
        // Logs Dev back in for the tests that follow.
        Host.run("login");

        // An opening of FallAnn's: no client of hers ever reports the end.
        Host.run("join FallAnn", "/rebox give FallAnn tier1 1");
        ServerPlayer ann = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("FallAnn");
        // Opening directly, with no client behind FallAnn, leaves only the fallback to deliver.
        assertTrue(ReboxOpening.open(ann, ReboxTier.TIER1, InteractionHand.MAIN_HAND));
        // 23 s is 460 ticks at 20 a second, below 500, so nothing is due yet; the 2 more seconds
        // reach 500.
        Host.run("wait 23");
        assertEquals(0, rewards(ann));
        Host.run("wait 2", "leave FallAnn");
        assertEquals(1, rewards(ann));
    }

    @Test
    void pokereboxIsKeptWhileArchivedAndRunsTheGiveCommandOtherwise() {
        emptyDev();
        // While pokerebox is archived, use keeps the box in slot 0 and prints the set-aside
        // message.
        String out = Host.run("/give Dev rebox:rebox_pokerebox 1", "use", "inv");
        assertTrue(out.contains("est mise de cote pour cette saison") && out.contains("0: 1 rebox:rebox_pokerebox"), out);
        // Clearing the archive lets the same box open; finally restores the list the other tests
        // expect.
        ReboxConfig.ARCHIVED.set(List.of());
        try {
            // 26 s is 520 ticks, past the 500-tick fallback, so delivery does not depend on the
            // client.
            out = Host.run("use", "wait 26");
        } finally {
            ReboxConfig.ARCHIVED.set(List.of("pokerebox", "shinyrandom"));
        }
        // The species and level vary by draw, so only the command's shape is matched.
        assertTrue(out.matches("(?s).*\\[pokegiveother] pokegiveother Dev [a-z]+ lvl=\\d+\n.*"), out);
    }

    @Test
    void petShinyLotGivesAPetOfThePetsModCatalogue() throws Exception {
        emptyDev();
        // A format-2 table whose only lot is pet_shiny, so the tier2 box can draw nothing else.
        table("tier2", "{\"format\":2,\"entries\":[{\"kind\":\"pet_shiny\",\"item\":\"minecraft:nether_star\"}]}");
        try {
            String out = Host.run("/rebox give Dev tier2 1", "use", "wait 26");
            assertTrue(out.matches("(?s).*\\[pet] pet give Dev (fox|axolotl|owl|baby_dragon) base true\n.*"), out);
        } finally {
            Files.delete(Host.dir.resolve("config/rebox/loot/tier2.json"));
            LootManager.reload();
        }
    }

    @Test
    void rerandomboxGivesOneItemOfThePool() {
        ServerPlayer dev = emptyDev();
        // A rerandom box must give exactly one stack holding one item.
        Host.run("/rebox give Dev rerandom 1", "use", "wait 26");
        assertEquals(1, rewards(dev));
        assertTrue(dev.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41613_() == 1 && !(s.m_41720_() instanceof ReboxItem)));
    }

    @Test
    void retiredBoxBecomesItsSuccessorInHandThenOpens() {
        emptyDev();
        // Two oeuf boxes: use turns the stack into tier1 and opens one, leaving one tier1 box in
        // slot 0.
        String out = Host.run("/give Dev rebox:rebox_oeuf 2", "use", "inv");
        assertTrue(out.contains("Ta Rebox 1 devient une Rebox Tier 1."), out);
        assertTrue(out.contains("0: 1 rebox:rebox_tier1 "), out);
    }

    @Test
    void formatOnePityForcesARareLotThenCountsAgain() throws Exception {
        ServerPlayer dev = emptyDev();
        // Nether star at weight 1 against coal at 100000 is 1 in 100001 without pity, so receiving
        // the star shows the guarantee fired.
        table("monarque", "{\"entries\":[{\"item\":\"minecraft:nether_star\",\"weight\":1},"
                + "{\"item\":\"minecraft:coal\",\"weight\":100000,\"min\":3,\"max\":3,\"alsoGive\":[\"minecraft:stick x2\"]}]}");
        var data = ReboxPlayerData.get(dev.m_20194_());
        data.resetPity(dev.m_20148_(), ReboxTier.MONARQUE);
        // Counts from 1 up to pity - 1, leaving the counter one short: with a pity of 10 it stops
        // at 9, so the next opening is the forced one.
        for (int i = 1; i < ReboxConfig.pity(ReboxTier.MONARQUE); i++) data.incrementPity(dev.m_20148_(), ReboxTier.MONARQUE);
        Host.run("/give Dev rebox:rebox_monarque 2");
        assertTrue(ReboxOpening.open(dev, ReboxTier.MONARQUE, InteractionHand.MAIN_HAND));
        // The forced opening resets the counter to 0.
        assertEquals(0, data.getPity(dev.m_20148_(), ReboxTier.MONARQUE));
        // The second opening draws normally, giving coal with its alsoGive sticks, and counts
        // toward the next guarantee, shown as 1/10.
        assertTrue(ReboxOpening.open(dev, ReboxTier.MONARQUE, InteractionHand.MAIN_HAND));
        String out = Host.run("wait 26", "inv");
        assertTrue(out.contains(" 1 minecraft:nether_star") && out.contains(" 3 minecraft:coal") && out.contains(" 2 minecraft:stick"), out);
        assertTrue(out.contains("Garantie 1/10"), out);
    }

    @Test
    void batchConsumesOnlyTheBoxesItDrew() throws Exception {
        ServerPlayer dev = emptyDev();
        Host.run("/give Dev rebox:rebox_chenille 4");
        table("chenille", "{\"entries\":[{\"item\":\"minecraft:coal\",\"weight\":0}]}");
        // With the only lot at weight 0 nothing can be drawn, so a batch of 10 opens 0 and the
        // stack stays at 4.
        assertEquals(0, ReboxOpening.openBatch(dev, ReboxTier.CHENILLE, InteractionHand.MAIN_HAND, 10));
        assertEquals(4, dev.m_150109_().f_35974_.get(0).m_41613_(), "no draw, nothing consumed");
        table("chenille", "{\"entries\":[{\"item\":\"minecraft:coal\",\"weight\":1}]}");
        // A batch of 3 from 4 boxes opens and consumes exactly 3, leaving 1.
        assertEquals(3, ReboxOpening.openBatch(dev, ReboxTier.CHENILLE, InteractionHand.MAIN_HAND, 3));
        assertEquals(1, dev.m_150109_().f_35974_.get(0).m_41613_());
    }
}
