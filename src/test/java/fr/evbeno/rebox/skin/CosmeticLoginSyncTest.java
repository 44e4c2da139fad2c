/*
 * Checks what the client gets at login: its own emote wheel, the pieces worn by a player already
 * in view, and an emote that player is still playing. It also checks that legacy cosmetic boxes
 * stored on a profile become Tier 1 items when the player joins.
 */
package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.emote.EmoteService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J18: at login Dev gets its own cosmetics and wheel, and those of the players in view (StartTracking). */
class CosmeticLoginSyncTest {
    @Test
    void loginSendsOwnWheelAndOthersSkinsAndPlayingEmote() {
        ServerPlayer dev = Players.online("Dev"), cy = Players.online("Cy");
        UUID id = cy.m_20148_();
        EmoteService.assign(dev, 2, "nod_yes");
        SkinService.equip(cy, SkinSlot.BODY, "toolbelt");
        EmoteService.play(cy, "wave");
        Host.run("", "logout");
        // After logout the client no longer shows Cy's emote, so anything seen after the next
        // login was sent by the login itself.
        assertFalse(ClientEmotes.isPlaying(id));
        Host.run("login");
        assertEquals(EmoteService.wheel(dev), ClientEmotes.wheel());
        assertEquals("toolbelt", ClientSkinTracker.equipped(id, SkinSlot.BODY));
        assertTrue(ClientEmotes.isPlaying(id), "an emote started before Dev came is seen");
        Host.run("leave Cy");
    }

    @Test
    void legacyCosmeticBoxesBecomeReboxCosmetiqueAtLogin() {
        Host.run();
        // Lea's id is built the way offline-mode ids are, from "OfflinePlayer:" plus the name, so
        // the record can be filled before Lea ever joins.
        PlayerSkins ps = SkinStore.get(UUID.nameUUIDFromBytes("OfflinePlayer:Lea".getBytes(StandardCharsets.UTF_8)));
        ps.boxes = 1;
        // One box in the old counter and two rare boxes make three, which the inventory listing
        // shows as 3 rebox:rebox_tier1.
        ps.addBoxes("rare", 2);
        String out = Host.run("join Lea", "inv Lea", "leave Lea");
        // Rebox Cosmetique is retired: the delivery pays its successor, Tier 1.
        assertTrue(out.contains("0: 3 rebox:rebox_tier1"), out);
        // Both counters end at zero, so a later login finds nothing to convert again.
        assertEquals(0, ps.boxes + ps.totalBoxes(), "converted once");
    }
}
