/*
 * Drives the client of the shared host. It opens the inventory, reads where the Rebox button is
 * reported and clicks it, expecting the showcase screen. It then hides the button with
 * /reboxbutton and checks that both the screen and the client TOML show it gone. In finally it
 * toggles the button back, so later tests on the same host see it again.
 */
package fr.evbeno.rebox.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.rebox.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** J8, J19, J20: the inventory button opens the showcase; /reboxbutton hides it and saves the choice. */
class InventoryButtonTest {
    @Test
    void buttonOpensTheShowcaseAndReboxbuttonTogglesItInTheClientConfig() throws Exception {
        String out = Host.run("key inventory", "screen");
        Matcher m = Pattern.compile("widget ReboxInvButton at \\((\\d+), (\\d+)\\)").matcher(out);
        assertTrue(m.find(), out);
        // Adds 9 to each reported coordinate so the click falls inside the button: a widget at
        // (120, 40) gets a click at (129, 49).
        out = Host.run("click " + (Integer.parseInt(m.group(1)) + 9) + " " + (Integer.parseInt(m.group(2)) + 9),
                "wait 0.1", "screen");
        assertTrue(out.contains("Screen: fr.evbeno.rebox.client.screen.ReboxPreviewScreen"), out);

        Path toml = Host.dir.resolve("config/rebox-client.toml");
        try {
            out = Host.run("/reboxbutton", "key inventory", "screen");
            assertTrue(out.contains("Bouton inventaire : masque"), out);
            assertFalse(out.contains("ReboxInvButton"), out);
            assertTrue(Files.readString(toml).contains("showInventoryButton = false"));
        } finally {
            out = Host.run("/reboxbutton", "key inventory", "screen", "close");
        }
        assertTrue(out.contains("ReboxInvButton"), out);
        assertTrue(Files.readString(toml).contains("showInventoryButton = true"));
    }
}
