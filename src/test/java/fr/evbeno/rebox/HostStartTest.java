/*
 * Gives Dev three tier-1 boxes through the shared host's console, then checks the confirmation
 * line and the inventory listing.
 */
package fr.evbeno.rebox;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HostStartTest {
    @Test
    void giveThroughTheHostPutsTheBoxesInTheInventory() {
        String out = Host.run("/rebox give Dev tier1 3", "inv");
        assertTrue(out.contains("3x Rebox Tier 1 remis a Dev."), out);
        assertTrue(out.matches("(?s).*\\d+: 3 rebox:rebox_tier1 .*"), out);
    }
}
