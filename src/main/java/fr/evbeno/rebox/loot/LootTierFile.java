package fr.evbeno.rebox.loot;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste de recompenses d'un palier, telle que lue depuis son fichier JSON.
 */
public class LootTierFile {

    public String tier;
    /**
     * Format 1 is assumed unless something sets another value.
     */
    public int format = 1;
    public List<LootEntry> entries = new ArrayList<>();
}
