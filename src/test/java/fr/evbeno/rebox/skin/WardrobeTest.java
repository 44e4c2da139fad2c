/*
 * Walks Dev through the /skin wardrobe screen after a full reset: equip and remove a piece, a
 * shard purchase that needs two clicks on the same button, and a refused purchase. It then uses
 * the Emotes and Auras tabs and the Titres link that opens TitlesScreen.
 */
package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.emote.EmoteService;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** J12: /skin, equip and remove, buy with the two clicks, the Emotes, Auras and Titres tabs. */
class WardrobeTest {
    /**
     * Fixed screen positions of the action buttons, used after a piece is selected by a click on
     * its text.
     */
    private static final String EQUIP = "click 334 245", REMOVE = "click 334 225", ACT = "click 344 245";

    @Test
    void wardrobeEquipsBuysAndRefuses() {
        ServerPlayer dev = Players.online("Dev");
        Host.run("/rebox skin reset Dev complet", "/rebox skin give Dev reactor");
        // The full reset leaves 0 shards, so the second reactor give is a duplicate and the total
        // is exactly 400.
        String out = Host.run("/rebox skin give Dev reactor", "/skin", "screen");
        assertTrue(out.contains("Doublon reactor : +400 eclats (total 400)."), out);
        assertTrue(out.contains("SkinScreen") && out.contains("✦ 400"), out);

        out = Host.run(Players.clickOn(out, "Straw_hat"), EQUIP, "screen");
        assertTrue(out.contains("✔"), out);
        assertEquals("straw_hat", SkinService.equipped(dev).get("head"));
        out = Host.run(REMOVE, "screen");
        assertFalse(out.contains("✔"), out);
        assertEquals(null, SkinService.equipped(dev).get("head"));

        out = Host.run(Players.clickOn(out, "Tophat"), EQUIP, "screen");
        assertTrue(out.contains("Confirmer ?"), out);
        assertFalse(SkinService.owns(dev, "tophat"), "one click does not buy");
        // The first click only asks for confirmation; this second click pays 200 of the 400
        // shards.
        out = Host.run(EQUIP, "screen");
        assertTrue(out.contains("Skin debloque pour 200 eclats.") && out.contains("✦ 200"), out);
        assertTrue(SkinService.owns(dev, "tophat"));
        out = Host.run(Players.clickOn(out, "Teslacoil"), EQUIP, "screen");
        // Teslacoil costs 600, more than the 200 left, so the count does not move.
        assertTrue(out.contains("Eclats insuffisants (600 requis)"), out);
        assertEquals(200, SkinStore.get(dev.m_20148_()).shards);

        // This click opens the tab whose list holds the emote Applaudir.
        out = Host.run("click 184 1", "screen");
        out = Host.run(Players.clickOn(out, "Applaudir"), ACT, ACT, "screen");
        // Two clicks on the action button buy clap for 60 shards and also place it in the wheel.
        assertTrue(out.contains("Emote debloque pour 60 eclats.") && out.contains("Dans la roue"), out);
        assertTrue(EmoteService.wheel(dev).contains("clap"));

        out = Host.run("click 238 1", "screen");
        out = Host.run(Players.clickOn(out, "Énergie givrée"), ACT, "screen");
        // Énergie givrée is the starter aura frost_energy, so one click wears it with no purchase.
        assertTrue(out.contains("Aura portee : Énergie givrée"), out);
        assertEquals("frost_energy", SkinService.equipped(dev).get("aura"));
        out = Host.run(Players.clickOn(out, "Titres"), "screen");
        assertTrue(out.contains("Screen: fr.evbeno.rebox.client.screen.TitlesScreen"), out);
        Host.run("close");
    }
}
