/*
 * Drives the staff /rebox skin commands and checks their output and the stored record: give with
 * an unknown id, an owned id and a new one, reset with and without complet, random by kind, and
 * give all. It also checks a reset on Dev, whose cleared pieces and wheel reach the client views.
 */
package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.emote.EmoteService;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J9: /rebox skin give|reset|random on a player who just joined; a reset handed on to Dev's client. */
class StaffSkinCommandsTest {
    @Test
    void giveResetRandomAndGiveAll() {
        UUID bea = Players.online("Bea").m_20148_();
        // straw_hat is a starter, so giving it again is a duplicate worth 5 shards. The plain
        // reset then takes tophat away and gives the starter back, but keeps those 5 shards.
        String out = Host.run("/rebox skin give Bea nope", "/rebox skin give Bea straw_hat",
                "/rebox skin give Bea tophat", "/rebox skin reset Bea");
        assertTrue(out.contains("Inconnu des trois catalogues : nope."), out);
        assertTrue(out.contains("Bea possedait deja straw_hat : +5 eclats."), out);
        assertTrue(out.contains("Bea debloque tophat."), out);
        assertTrue(out.contains("Eclats et coffres gardes."), out);
        PlayerSkins ps = SkinStore.get(bea);
        assertEquals(5, ps.shards);
        assertTrue(!ps.owned.contains("tophat") && ps.owned.contains("straw_hat"), "starter given back");

        // complet also erases the shards and boxes; random aura then adds one aura beside the
        // starter frost_energy, which makes 2.
        out = Host.run("/rebox skin reset Bea complet", "/rebox skin random Bea aura");
        assertTrue(out.contains("Efface aussi 5 eclats et 0 coffre(s)."), out);
        assertEquals(0, SkinStore.get(bea).shards);
        assertEquals(2, SkinStore.get(bea).ownedAuras.size(), out);

        // After give all every piece is owned, so random finds nothing new and pays 400 shards
        // instead.
        out = Host.run("/rebox skin give Bea all", "/rebox skin random Bea");
        assertTrue(out.matches("(?s).*Bea debloque \\d+ nouveau\\(x\\) skin\\(s\\) \\(tout\\).*"), out);
        assertTrue(out.contains("Bea possede deja tout : +400 eclats."), out);
        Host.run("leave Bea");
    }

    @Test
    void resetHandsOnWhatIsWornAndTheWheel() {
        ServerPlayer dev = Players.online("Dev");
        Host.run("/rebox skin give Dev all");
        SkinService.equip(dev, SkinSlot.byKey("head"), "reactor");
        EmoteService.assign(dev, 0, "wave");
        // This empty run comes before the client views are read, and the assertion below shows the
        // equip and the wheel have reached them.
        Host.run("");
        assertTrue(ClientSkinTracker.localEquipped().containsValue("reactor") && ClientEmotes.wheel().contains("wave"));
        Host.run("/rebox skin reset Dev");
        // With no relog, the client shows nothing worn and every wheel slot empty, so the reset is
        // sent to Dev's client.
        assertEquals(Map.of(), ClientSkinTracker.localEquipped());
        assertTrue(ClientEmotes.wheel().stream().allMatch(String::isEmpty), ClientEmotes.wheel().toString());
    }
}
