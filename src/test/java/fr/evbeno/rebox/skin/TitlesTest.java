/*
 * Runs the /rebox title commands and the titles screen for Dev: grants and the [lp] suffix lines
 * they print, a custom title, taking a title off and wearing one by click, revoking an owned and a
 * missing title, and the worn suffix set again at login.
 */
package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** J10: the staff title commands, the titles screen and the worn title put back at login. */
class TitlesTest {
    @Test
    void grantListCustomTakeOffRevokeAndLogin() throws InterruptedException {
        UUID dev = Players.online("Dev").m_20148_();
        // Revoking first makes the grants below new, whatever earlier tests left on Dev.
        Host.run("/rebox title revoke Dev papillon", "/rebox title revoke Dev voyageur");
        String out = Host.run("/rebox title grant Dev papillon", "/rebox title grant Dev voyageur",
                "/rebox title list Dev");
        assertTrue(out.contains("[lp] lp user Dev meta clear suffix\n[lp] lp user Dev meta setsuffix 100 \" &d✿ Papillon\""), out);
        // The last title granted, voyageur, becomes the worn one.
        assertTrue(out.contains("Titre Voyageur attribue a Dev.") && out.contains("voyageur (porte)"), out);

        out = Host.run("/rebox title custom Dev &6Roi", "screen");
        assertTrue(out.contains("setsuffix 100 \" &6Roi\"") && out.contains("TitlesScreen"), out);
        // A custom title is stored as worn under an id that starts with perso_.
        assertTrue(TitleStore.worn(dev).startsWith("perso_"));
        Thread.sleep(600); // the server takes one title change per half second
        out = Host.run("click 367 245", "screen");
        assertTrue(out.contains("Aucun titre porte"), out);
        // The click takes the title off and leaves the worn id empty.
        assertEquals("", TitleStore.worn(dev));
        Thread.sleep(600);
        Host.run(Players.clickOn(out, "✿ Papillon"), "close");
        assertEquals("papillon", TitleStore.worn(dev));

        out = Host.run("/rebox title revoke Dev voyageur", "/rebox title revoke Dev voyageur");
        assertTrue(out.contains("Titre voyageur retire de la garde-robe.")
                && out.contains("Titre voyageur n'etait pas possede."), out);
        out = Host.run("logout", "login");
        // The relog prints the papillon suffix again from the stored worn title.
        assertTrue(out.contains("setsuffix 100 \" &d✿ Papillon\""), out);
    }
}
