/*
 * Checks the rules of TitleService and TitleStore. A title must be owned to be worn, and revoking
 * clears the suffix only for the worn title. A catalogue title with no suffix cannot be set, and
 * custom suffixes are refused when blank, holding a quote or too long. A titles file that fails to
 * parse is left as written.
 */
package fr.evbeno.rebox.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** Titles: only an owned title is worn; revoking the worn one clears the suffix; custom suffixes are checked;
 * an unreadable titles file is left as it was. */
class TitleRulesTest {
    @Test
    void wearNeedsOwnershipAndRevokeClearsOnlyTheWornTitle() {
        UUID id = Players.online("Jo").m_20148_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // papillon exists but is not owned yet, and nope is in no catalogue; both are refused.
        assertFalse(TitleService.wear(server, id, "Jo", "papillon"));
        assertFalse(TitleService.wear(server, id, "Jo", "nope"));
        Host.run("/rebox title grant Jo papillon", "/rebox title grant Jo voyageur");
        assertTrue(TitleService.wear(server, id, "Jo", "papillon"));
        // voyageur is owned but not worn, so revoking it sends no suffix clear and papillon stays
        // worn.
        String out = Host.run("/rebox title revoke Jo voyageur", "/rebox title list Jo");
        assertTrue(!out.contains("meta clear suffix") && out.contains("papillon (porte)"), out);
        out = Host.run("/rebox title revoke Jo papillon", "/rebox title list Jo");
        assertTrue(out.contains("[lp] lp user Jo meta clear suffix") && out.contains("porte aucun"), out);
        // Adds a title with a null suffix to the live catalogue; granting it reports that it could
        // not be set. The finally block removes it so other tests see the normal catalogue.
        TitlesConfig.Title bare = new TitlesConfig.Title("nu", "Test", "Nu", null); // a catalogue title with no suffix
        TitlesConfig.get().titles.add(bare);
        try {
            assertTrue(Host.run("/rebox title grant Jo nu").contains("Le titre Nu n'a pas pu etre pose."));
        } finally {
            TitlesConfig.get().titles.remove(bare);
        }
    }

    @Test
    void anUnreadableTitlesFileIsNotOverwritten() throws Exception {
        Host.run();
        Path file = Host.dir.resolve("rebox-data/titles.json");
        String before = Files.isRegularFile(file) ? Files.readString(file) : null;
        try {
            Files.createDirectories(file.getParent());
            // A broken file is loaded, a title is granted, and then the state is saved; the file
            // must keep its broken content rather than be replaced by a state built from nothing.
            Files.writeString(file, "{\"players\": {},}");
            TitleStore.load(); // as at server start
            Host.run("/rebox title grant Dev voyageur");
            TitleStore.save(); // as at server stop
            assertEquals("{\"players\": {},}", Files.readString(file));
        } finally {
            // With no file before the test, the file is deleted; otherwise its old content is put
            // back, and either way it is reloaded.
            if (before == null) Files.delete(file); else Files.writeString(file, before);
            TitleStore.load();
        }
    }

    @Test
    void customSuffixRefusesEmptyQuotedAndTooLong() {
        Players.online("Kim");
        List<String> said = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // A blank suffix, one holding a double quote and one of 181 characters each give one
        // refusal message and grant nothing, as the list of 0 owned confirms.
        for (String s : new String[]{"  ", "a\"b", "x".repeat(181)}) TitleService.grantCustom(server, "Kim", s, said::add);
        assertEquals(3, said.size());
        assertTrue(said.get(0).contains("Suffixe vide") && said.get(1).contains("guillemet")
                && said.get(2).contains("trop long"), said.toString());
        assertTrue(Host.run("/rebox title list Kim").contains("0 possede(s)"));
    }
}
