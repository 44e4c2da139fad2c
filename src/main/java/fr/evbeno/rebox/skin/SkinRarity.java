package fr.evbeno.rebox.skin;

/**
 * Raretes des cosmetiques, de la plus commune a la plus rare. L'ordre de declaration = l'ordre
 * de rarete croissant (COMMUN < PEU COMMUN < RARE < EPIQUE < LEGENDAIRE).
 */
public enum SkinRarity {
    /**
     * Keep the declaration order ascending, since ordinal() and compareTo follow it.
     */
    COMMON   ("Commun",       0xB0B0B0, "&7"),
    UNCOMMON ("Peu commun",   0x5CE05C, "&a"),
    RARE     ("Rare",         0x4FA6FF, "&b"),
    EPIC     ("Epique",       0xC46BFF, "&d"),
    LEGENDARY("Legendaire",   0xFFB020, "&6");

    /** Libelle affiche. */
    public final String display;
    /** Couleur RGB. */
    public final int color;
    /** Couleur de chat (code legacy). */
    public final String legacy;

    SkinRarity(String display, int color, String legacy) {
        this.display = display;
        this.color = color;
        this.legacy = legacy;
    }

    /** Rarete de ce nom, sans tenir compte de la casse ; COMMON si inconnu ou null. */
    public static SkinRarity byName(String name) {
        // This matches the constant name, not the display label: "uncommon" works, while "Peu
        // commun" gives COMMON.
        if (name != null) for (SkinRarity r : values()) if (r.name().equalsIgnoreCase(name)) return r;
        return COMMON;
    }
}
