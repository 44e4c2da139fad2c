package fr.evbeno.rebox.loot;

import java.util.List;

/** Une ligne d'une table de loot, lue et ecrite par Gson sous les noms de ses cles JSON. */
public class LootEntry {
    public String item;
    public String nbt;
    public String name;
    public String kind;
    public String target;
    public int weight = 1;
    public int min = 1;
    public int max = 1;
    public int picks;
    public int titles;
    public int amount;
    public List<String> alsoGive;
    public List<String> commands;
    public List<String> desc;
    public List<LootEntry> choices;
    public boolean shiny;
    public Integer band;

    public LootEntry() {
    }

    public LootEntry(String item, int weight, int min, int max) {
        this.item = item;
        this.weight = weight;
        this.min = min;
        this.max = max;
    }
}
