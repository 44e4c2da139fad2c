package fr.evbeno.rebox.skin;

public enum SkinSlot {
    HEAD("head"),
    BODY("body"),
    MULTI("multi"),
    ARM_RIGHT("arm_right"),
    // une seule aura equipee a la fois, comme pour les autres emplacements.
    AURA("aura");

    public final String key;

    SkinSlot(String key) {
        this.key = key;
    }

    /**
     * Matches the key exactly and case-sensitively. A null or unknown key returns null.
     */
    public static SkinSlot byKey(String key) {
        if (key == null) return null;
        for (SkinSlot s : values()) if (s.key.equals(key)) return s;
        return null;
    }
}
