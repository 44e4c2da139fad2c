/*
 * Checks the wardrobe rules through SkinService, SkinShards and SkinStore on players made online
 * by Players.online: the starter grant, purchases and their refusals, duplicates paid in shards,
 * equip checks by slot and ownership, and a crates file that fails to parse and is not rewritten.
 * Each test uses its own player, so shard counts start from the starter grant alone.
 */
package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.skin.SkinShards.Outcome;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The wardrobe rules: starter grant, ownership, shard purchases, duplicates, equip checks; an unreadable
 * crates file is left as it was. */
class SkinRulesTest {
    @Test
    void starterGrantGivesTheCommonsAndTheSecondTierOnce() {
        ServerPlayer p = Players.online("Dan");
        PlayerSkins ps = SkinStore.get(p.m_20148_());
        // idsByRarity(COMMON) must leave out pieces reserved to the pass such as the sunflower, or
        // this check and the sunflower check below could not both hold.
        assertTrue(ps.owned.containsAll(SkinRegistry.idsByRarity(SkinRarity.COMMON)));
        assertTrue(ps.owned.containsAll(List.of("toolbelt", "music_box", "chain_shackles", "bubble_wand", "pocket_watch")));
        assertEquals(java.util.Set.of("frost_energy"), ps.ownedAuras);
        assertTrue(ps.ownedEmotes.containsAll(List.of("wave", "sit", "thumbs_up", "nod_yes", "shake_no")));
        assertFalse(ps.owned.contains("sunflower"), "a common piece reserved to the pass is not a starter");
        assertEquals(2, ps.seedVersion);
        ps.owned.remove("toolbelt");
        // Removing a piece and reading the record again does not bring it back: the grant does not
        // run again on a later get.
        assertFalse(SkinStore.get(p.m_20148_()).owned.contains("toolbelt"), "the grant runs once");
        assertFalse(SkinService.owns(p, "nope"));
    }

    @Test
    void purchasesRefuseUnknownOwnedReservedAndTooExpensive() {
        ServerPlayer p = Players.online("Eve");
        assertEquals(Outcome.UNKNOWN_SKIN, SkinShards.buy(p, "nope"));
        // straw_hat counts as already owned because the starter grant gave it.
        assertEquals(Outcome.ALREADY_OWNED, SkinShards.buy(p, "straw_hat"));
        assertEquals(Outcome.NOT_PURCHASABLE, SkinShards.buy(p, "founder_crown"));
        assertEquals(Outcome.NOT_PURCHASABLE, SkinShards.buyAura(p, "autumn_wind"));
        SkinService.grantShards(p, 300);
        // Worked prices: storm_veil costs more than 300, and ember_ring and clap together cost 300
        // − 40 = 260. With clap at 60 (see the wardrobe test), ember_ring is 200, so bow costs
        // more than the 100 left when it was tried.
        assertEquals(Outcome.NOT_ENOUGH, SkinShards.buyAura(p, "storm_veil"));
        assertEquals(Outcome.UNLOCKED, SkinShards.buyAura(p, "ember_ring"));
        assertEquals(Outcome.NOT_ENOUGH, SkinShards.buyEmote(p, "bow"));
        assertEquals(Outcome.UNLOCKED, SkinShards.buyEmote(p, "clap"));
        assertEquals(Outcome.ALREADY_OWNED, SkinShards.buyEmote(p, "clap"));
        PlayerSkins ps = SkinStore.get(p.m_20148_());
        assertEquals(40, ps.shards);
        assertTrue(ps.ownedAuras.contains("ember_ring") && !ps.ownedAuras.contains("storm_veil"));
    }

    @Test
    void duplicatesTurnIntoShardsByRarity() {
        ServerPlayer p = Players.online("Fay");
        SkinService.Granted first = SkinService.grantOrCompensate(p, "storm_veil");
        assertFalse(first.duplicate());
        assertEquals(0, SkinStore.get(p.m_20148_()).shards);
        // The first storm_veil is new and pays nothing; the duplicate pays 120, a duplicate wave
        // pays 5, and the total is 125. Emotes are compensated by the same call.
        assertEquals(120, SkinService.grantOrCompensate(p, "storm_veil").shards());
        assertEquals(5, SkinService.grantOrCompensate(p, "wave").shards());
        assertEquals(125, SkinStore.get(p.m_20148_()).shards);
        // An id that is in no catalogue is reported as unknown rather than as a duplicate.
        assertTrue(SkinService.grantOrCompensate(p, "nope").unknown());
    }

    @Test
    void equipChecksSlotOwnershipAndAura() {
        ServerPlayer p = Players.online("Gus");
        // toolbelt is owned but is a body piece, tophat is not owned, and storm_veil is an aura
        // not owned, so none of these three equips changes what is worn.
        SkinService.equip(p, SkinSlot.HEAD, "toolbelt");
        SkinService.equip(p, SkinSlot.HEAD, "tophat");
        SkinService.equip(p, SkinSlot.AURA, "storm_veil");
        assertTrue(SkinService.equipped(p).isEmpty(), "wrong slot, not owned, aura not owned");
        SkinService.equip(p, SkinSlot.BODY, "toolbelt");
        SkinService.equip(p, SkinSlot.AURA, "frost_energy");
        assertEquals("toolbelt", SkinService.equipped(p).get("body"));
        assertEquals("frost_energy", SkinService.equipped(p).get("aura"));
        // An empty id takes off whatever the slot holds.
        SkinService.equip(p, SkinSlot.AURA, "");
        assertNull(SkinService.equipped(p).get("aura"));
        // revoke reports 1 here, and it also takes off the piece that was worn.
        assertEquals(1, SkinService.revoke(p, "toolbelt"));
        assertNull(SkinService.equipped(p).get("body"), "a revoked piece is taken off");
    }

    @Test
    void anUnreadableCratesFileIsLeftAsItIs() throws Exception {
        Host.run();
        // The config is loaded before the file is read, so the crates file is in place on disk.
        SkinCrateConfig.get();
        Path file = Host.dir.resolve("config/rebox/crates.json");
        String before = Files.readString(file);
        try {
            // The trailing comma makes the JSON unreadable; after the reload the bytes must be the
            // same, so a bad file is never replaced by defaults.
            Files.writeString(file, "{\"shards\": 1,}");
            SkinCrateConfig.load(); // as at first use
            assertEquals("{\"shards\": 1,}", Files.readString(file));
        } finally {
            // The saved content is written back and reloaded, so later tests see the normal
            // crates.
            Files.writeString(file, before);
            SkinCrateConfig.load();
        }
    }
}
