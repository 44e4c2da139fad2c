/*
 * Checks the season pass service against the shipped season: level from XP and its cap, claims per
 * track, claim-all, daily play-time XP, vote XP, the reset when the stored season differs, and the
 * founder pack given once. Each test joins its own player name, so the pass states of the tests
 * stay apart. Assertions read the player's PlayerSkins record to see what the service wrote.
 */
package fr.evbeno.rebox.pass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.skin.PlayerSkins;
import fr.evbeno.rebox.skin.SkinStore;

import java.time.LocalDate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** The pass rules with the shipped season (30 levels of 1000 XP, 10 XP a minute up to 600 a day, 200 a vote). */
class PassRulesTest {
    /**
     * Runs the host's join for the name and only then fetches the matching ServerPlayer from the
     * current server.
     */
    private static ServerPlayer join(String name) {
        Host.run("join " + name);
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    @Test
    void levelFollowsXpUpToTheCap() {
        Host.run();
        // At 1000 XP a level, negative XP gives level 0 rather than a negative level.
        assertEquals(0, PassService.levelOf(-5));
        // 2999 XP is only level 2: a level counts once its full 1000 XP is reached.
        assertEquals(2, PassService.levelOf(2999));
        // Any amount past the top level still reports 30, the last level of the season.
        assertEquals(30, PassService.levelOf(1_000_000));
        ServerPlayer p = join("PassCap");
        PassService.addXp(p, 29_990);
        // 29 990 + 50 would be 30 040, but addXp returns the new total held at 30 × 1000 = 30 000.
        assertEquals(30_000, PassService.addXp(p, 50));
    }

    @Test
    void eachTrackClaimsOnlyReachedUnclaimedLevels() {
        ServerPlayer p = join("PassTrack");
        PlayerSkins ps = SkinStore.get(p.m_20148_());
        // 2000 XP reaches levels 1 and 2 only, so the claim of level 3 below is refused.
        PassService.addXp(p, 2000);
        assertFalse(PassService.claim(p, 3, false), "level not reached");
        assertFalse(PassService.claim(p, 1, true), "premium track without premium");
        assertTrue(PassService.claim(p, 1, false));
        assertTrue(ps.owned.contains("sunflower"));
        assertFalse(PassService.claim(p, 1, false), "already claimed");
        // The shard count is read first because the level 2 free reward is checked as a gain of
        // 20, not as a fixed total.
        int shards = ps.shards;
        assertTrue(PassService.claim(p, 2, false));
        assertEquals(shards + 20, ps.shards);
        PassService.setPremium(p, true);
        // After premium is set, level 1 can still be claimed on the paid track, though its free
        // reward was already taken.
        assertTrue(PassService.claim(p, 1, true));
    }

    @Test
    void claimAllTakesWhatEachTrackAllows() {
        ServerPlayer p = join("PassAll");
        PassService.addXp(p, 3000);
        // 3000 XP reaches levels 1 to 3: the first claimAll takes three free rewards, the one
        // after premium takes three paid ones, and a third call finds nothing left.
        assertEquals(3, PassService.claimAll(p));
        PassService.setPremium(p, true);
        assertEquals(3, PassService.claimAll(p));
        assertEquals(0, PassService.claimAll(p));
    }

    @Test
    void playTimeKeepsToTheDailyCapAndVoteBoxesGiveXp() {
        String today = LocalDate.now().toString();
        ServerPlayer a = join("PassNear"), b = join("PassFull"), c = join("PassYday");
        PlayerSkins near = PassService.state(a), full = PassService.state(b), yesterday = PassService.state(c);
        // The day counters are set by hand, then one simulated minute adds at most 10 XP: 597 of
        // 600 leaves room for 3, a full day gives 0, and a counter dated another day resets, so
        // that player gets the full 10 and passDay moves to today.
        near.passDay = full.passDay = today;
        near.passDayXp = 597;
        full.passDayXp = 600;
        yesterday.passDay = "2000-01-01";
        near.passXp = full.passXp = yesterday.passXp = 0;
        yesterday.passDayXp = 600;
        Host.run("wait 60");
        assertEquals(3, near.passXp);
        assertEquals(0, full.passXp);
        assertEquals(10, yesterday.passXp);
        assertEquals(today, yesterday.passDay);

        // A vote box still adds its 200 XP to a player at the daily cap, so votes are not counted
        // against it.
        Host.run("/rebox give PassFull vote 1");
        assertEquals(200, full.passXp);
    }

    @Test
    void aNewSeasonResetsThePass() {
        ServerPlayer p = join("PassSeason");
        PassService.addXp(p, 1500);
        PassService.setPremium(p, true);
        PassService.claimAll(p);
        PlayerSkins ps = PassService.state(p);
        // state() compares the stored season with the configured one; the test needs the shipped
        // season not to be "s11", so the next state() call wipes XP, daily XP, premium and both
        // claimed sets.
        ps.passSeason = "s11";
        ps.passDayXp = 50;
        PassService.state(p);
        assertEquals(SeasonPassConfig.get().season, ps.passSeason);
        assertEquals(0, ps.passXp + ps.passDayXp);
        assertFalse(ps.passPremium);
        assertTrue(ps.passFree.isEmpty() && ps.passPaid.isEmpty());
    }

    @Test
    void founderPackIsGivenOnce() {
        join("PassFounder");
        String first = Host.run("/rebox founder PassFounder");
        String second = Host.run("/rebox founder PassFounder");
        assertTrue(first.contains("[lp] lp user PassFounder parent add soutien")
                && first.contains("[pet] pet egg PassFounder commun 3"), first);
        assertTrue(first.contains("Pack fondateur : 1 cosmétique(s) donné(s) à PassFounder."), first);
        // The second run sends no [lp] or [pet] command and gives 0 cosmetics, so the pack is
        // given once per player.
        assertFalse(second.contains("[lp]") || second.contains("[pet]"), second);
        assertTrue(second.contains("Pack fondateur : 0 cosmétique(s) donné(s) à PassFounder."), second);
    }
}
