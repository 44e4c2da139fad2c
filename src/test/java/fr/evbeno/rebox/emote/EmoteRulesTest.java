/*
 * Calls EmoteService on the server directly. Results are read from the stored wheel, or from
 * ClientEmotes after an empty host run lets the change reach the client.
 */
package fr.evbeno.rebox.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.skin.Players;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The wheel takes owned emotes on slots 0-7; only an owned, known emote plays, and nearby players see it. */
class EmoteRulesTest {
    @Test
    void wheelTakesOwnedEmotesOnEightSlots() {
        ServerPlayer p = Players.online("Hal");
        EmoteService.assign(p, 3, "wave");
        // Slot 8 is outside 0-7 and victory is refused too, so only wave on slot 3 is stored.
        EmoteService.assign(p, 8, "sit");
        EmoteService.assign(p, 4, "victory");
        assertEquals(List.of("", "", "", "wave", "", "", "", ""), EmoteService.wheel(p));
        // Assigning the empty string clears the slot.
        EmoteService.assign(p, 3, "");
        assertEquals(List.of("", "", "", "", "", "", "", ""), EmoteService.wheel(p));
    }

    @Test
    void onlyOwnedKnownEmotesPlayAndStop() {
        ServerPlayer p = Players.online("Ivy");
        EmoteService.play(p, "victory");
        EmoteService.play(p, "nope");
        // Each empty run advances the host so that the play or stop reaches the client before
        // ClientEmotes is read.
        Host.run("");
        assertFalse(ClientEmotes.isPlaying(p.m_20148_()));
        EmoteService.play(p, "sit");
        Host.run("");
        assertTrue(ClientEmotes.isPlaying(p.m_20148_()));
        EmoteService.stop(p);
        Host.run("");
        assertFalse(ClientEmotes.isPlaying(p.m_20148_()));
    }
}
