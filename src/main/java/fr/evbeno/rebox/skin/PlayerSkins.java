package fr.evbeno.rebox.skin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Donnees sauvegardees d'un joueur (skin equipe + cosmetiques possedes).
 */
public class PlayerSkins {
    public Map<String, String> equipped = new LinkedHashMap<>(); // armorType -> skinId
    public String name = "";                       // dernier pseudo connu
    public Set<String> owned = new HashSet<>();    // skinIds debloques
    /** Emotes debloquees. */
    public Set<String> ownedEmotes = new HashSet<>();
    /** Cosmetiques d'aura possedes. */
    public Set<String> ownedAuras = new HashSet<>();
    /** Boites cosmetiques non-tierisees (ancien format). */
    public int boxes = 0;
    /** Boites cosmetiques a paliers : idTier{@literal ->}nombre de boites.
     *  L'ancien {@link #boxes} y est migre par {@link #migrateBoxes}. */
    public Map<String, Integer> boxesByTier = new LinkedHashMap<>();
    /** Eclats de skin. */
    public int shards = 0;

    /** References des livraisons deja creditees, pour ne pas crediter deux fois. */
    public LinkedHashSet<String> grants = new LinkedHashSet<>();
    /** Nombre maximal de references gardees ; les plus anciennes sont oubliees. */
    public static final int GRANT_MEMORY = 64;
    /** Drapeau d'execution, jamais serialise. */
    public transient boolean readFailed;

    /** Marque la reference comme creditee. {@code false} = deja vue : ne rien redonner. */
    public boolean claimGrant(String reference) {
        // Grants without a reference are never deduplicated and always credit.
        if (reference == null || reference.isEmpty()) return true; // sans reference : pas de garde-fou
        if (grants == null) grants = new LinkedHashSet<>();
        // A repeat returns false without refreshing the age of the entry.
        if (!grants.add(reference)) return false;
        Iterator<String> it = grants.iterator();
        // Insertion order makes the oldest entry go first. With 64 kept, adding a 65th drops the
        // first, which could then be credited again.
        while (grants.size() > GRANT_MEMORY && it.hasNext()) { it.next(); it.remove(); }
        return true;
    }

    // === Passe de saison ===
    /** Saison pour laquelle XP et paliers valent. */
    public String passSeason = "";
    public int passXp = 0;
    /** A paye la part premium de la saison. */
    public boolean passPremium = false;
    /** Paliers gratuits reclames. */
    public Set<Integer> passFree = new HashSet<>();
    /** Paliers premium reclames. */
    public Set<Integer> passPaid = new HashSet<>();
    /** Jour du dernier bonus recu. */
    public String passDay = "";
    public int passDayXp = 0;
    /** Bonus de fondateur accorde pour la saison. */
    public boolean founderExtras = false;
    /** Compteur de pitie des tirages. */
    public int pityCount = 0;

    /** Une roue : son nom et ses huit cases (id d'emote). Vide = case libre. */
    public static class EmoteWheel {
        public String name = "";
        public List<String> slots = new ArrayList<>();
    }

    /** Les roues d'emotes du joueur. */
    public List<EmoteWheel> emoteWheels = new ArrayList<>();
    /** Index de la roue active. */
    public int activeWheel = 0;

    /** Nombre de cases d'une roue. */
    public static final int WHEEL_SLOTS = 8;

    /** La roue active, creee vide au besoin. Jamais null. */
    public EmoteWheel wheel() {
        if (emoteWheels == null) emoteWheels = new ArrayList<>();
        if (emoteWheels.isEmpty()) {
            EmoteWheel w = new EmoteWheel();
            w.name = "Roue 1";
            emoteWheels.add(w);
        }
        // An out-of-range index is reset to 0 and stays that way.
        if (activeWheel < 0 || activeWheel >= emoteWheels.size()) activeWheel = 0;
        EmoteWheel w = emoteWheels.get(activeWheel);
        if (w.slots == null) w.slots = new ArrayList<>();
        while (w.slots.size() < WHEEL_SLOTS) w.slots.add("");
        return w;
    }

    /** Seeding des cosmétiques de départ deja fait. */
    public boolean seeded = false;
    /** Dernière version des cosmétiques de départ accordée (0 = jamais). */
    public int seedVersion = 0;

    /** Quantite de boîtes de ce palier (0 si aucune). */
    public int boxes(String tier) {
        if (boxesByTier == null || tier == null) return 0;
        Integer n = boxesByTier.get(tier);
        // A negative stored count reads as 0.
        return n == null ? 0 : Math.max(0, n);
    }
    /** Ajoute (delta&gt;0) ou retire (delta&lt;0) des boîtes d'un palier ; plancher a 0. */
    public void addBoxes(String tier, int amount) {
        if (tier == null || amount == 0) return;
        if (boxesByTier == null) boxesByTier = new LinkedHashMap<>();
        // The clamp applies only when the tier already exists. Adding -5 to 2 stores 0, but -3 on
        // an absent tier is stored as is, and boxes and totalBoxes then read it as 0.
        boxesByTier.merge(tier, amount, (a, b) -> Math.max(0, a + b));
    }
    /** Total de toutes les boîtes a paliers. */
    public int totalBoxes() {
        if (boxesByTier == null) return 0;
        int n = 0;
        for (Integer v : boxesByTier.values()) if (v != null && v > 0) n += v;
        return n;
    }

    /**
     * Migre les anciennes boîtes non-tierisées ({@link #boxes}) vers le
     * palier de repli. Ne fait rien si {@code boxes} vaut 0 ou moins.
     */
    public void migrateBoxes(String defaultTier) {
        // The tier map is created even when there is nothing to migrate.
        if (boxesByTier == null) boxesByTier = new LinkedHashMap<>();
        if (boxes <= 0) return;
        addBoxes(defaultTier, boxes);
        boxes = 0;
    }
}
