package fr.evbeno.rebox.pass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;
import fr.evbeno.rebox.skin.PlayerSkins;

import java.util.Set;

import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** J11 through the host: XP, the pass screen, a click claim, the premium track and "Tout récupérer". */
class PassJobTest {
    @Test
    void xpScreenClaimPremiumAndClaimAll() {
        Host.run();
        var dev = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Dev");
        PlayerSkins ps = PassService.state(dev);
        ps.passSeason = "old"; // an older season: the pass starts from scratch
        String out = Host.run("/rebox pass xp Dev 2500", "/pass", "click 150 170", "click 150 80", "screen");
        assertTrue(out.contains("Niveau 2 du Pass de saison atteint."), out);
        assertTrue(out.contains("Dev gagne 2500 XP de pass (total 2500, niveau 2)."), out);
        assertTrue(out.contains(") Niveau 2\n") && out.contains("500 / 1000 XP") && out.contains("GRATUIT")
                && out.contains("PREMIUM") && out.contains("🔒 Premium") && out.contains("✔ Obtenu"), out);
        assertEquals(Set.of(1), ps.passFree);
        assertEquals(Set.of(), ps.passPaid); // premium cell clicked without the premium track

        out = Host.run("/rebox pass premium Dev", "click 380 247", "screen");
        assertEquals(Set.of(1, 2), ps.passFree);
        assertEquals(Set.of(1, 2), ps.passPaid);
        assertEquals(4, out.split("✔ Obtenu", -1).length - 1, out);
        assertTrue(out.contains("✔ Piste Premium active"), out);
    }
}
