/*
 * Assigns wave to Dev's first wheel slot, opens the wheel with the key verb and clicks its Salut
 * entry. It then checks that the emote reaches the client and that the skinemote key leaves no
 * screen open.
 */
package fr.evbeno.rebox.emote;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.client.emote.ClientEmotes;
import fr.evbeno.rebox.skin.Players;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J13: the wheel key shows the stored wheel; a click plays; the skin emote key. */
class EmoteWheelTest {
    @Test
    void wheelKeyShowsTheWheelAndAClickPlays() {
        ServerPlayer dev = Players.online("Dev");
        EmoteService.assign(dev, 0, "wave");
        String out = Host.run("", "key emotes", "screen");
        assertTrue(out.contains("EmoteWheelScreen") && out.contains("Salut"), out);
        // Stopping first makes sure the later isPlaying comes from the click, not from an earlier
        // play.
        EmoteService.stop(dev);
        Host.run("");
        assertFalse(ClientEmotes.isPlaying(dev.m_20148_()));
        out = Host.run(Players.clickOn(out, "Salut"), "key skinemote", "screen");
        assertTrue(ClientEmotes.isPlaying(dev.m_20148_()), "the sync came back");
        assertTrue(out.contains("Screen: none") && !out.contains("! key"), out);
        EmoteService.stop(dev);
        Host.run("");
    }
}
