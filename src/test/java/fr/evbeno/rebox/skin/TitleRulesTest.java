package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** Titles: only an owned title is worn; revoking the worn one clears the suffix; custom suffixes are checked. */
class TitleRulesTest {
    @Test
    void wearNeedsOwnershipAndRevokeClearsOnlyTheWornTitle() {
        UUID id = Players.online("Jo").m_20148_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        assertFalse(TitleService.wear(server, id, "Jo", "papillon"));
        assertFalse(TitleService.wear(server, id, "Jo", "nope"));
        TitleStore.own(id, "Jo", "papillon");
        TitleStore.own(id, "Jo", "voyageur");
        assertTrue(TitleService.wear(server, id, "Jo", "papillon"));
        assertEquals("papillon", TitleStore.worn(id));
        assertEquals(TitleStore.Revoked.REMOVED, TitleStore.revoke(id, "voyageur"));
        assertEquals("papillon", TitleStore.worn(id));
        String out = Host.run("/rebox title revoke Jo papillon");
        assertTrue(out.contains("[lp] lp user Jo meta clear suffix"), out);
        assertEquals("", TitleStore.worn(id));
        assertFalse(TitleService.revoke(server, id, "Jo", "papillon"));
    }

    @Test
    void customSuffixRefusesEmptyQuotedAndTooLong() {
        Players.online("Kim");
        List<String> said = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (String s : new String[]{"  ", "a\"b", "x".repeat(181)}) TitleService.grantCustom(server, "Kim", s, said::add);
        assertEquals(3, said.size());
        assertTrue(said.get(0).contains("Suffixe vide") && said.get(1).contains("guillemet")
                && said.get(2).contains("trop long"), said.toString());
        assertTrue(TitleStore.owned(Players.online("Kim").m_20148_()).isEmpty());
    }
}
