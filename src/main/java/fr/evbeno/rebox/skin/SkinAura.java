package fr.evbeno.rebox.skin;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Une aura : plusieurs couches de particules (emetteurs), avec un element 3D
 * optionnel et une permission optionnelle.
 */
public record SkinAura(String id, String name, SkinRarity rarity,
                       List<SkinEntry.Emitter> emitters, @Nullable SkinEntry model,
                       @Nullable String permission) {

    /** Une aura soumise a une permission est exclusive. */
    public boolean exclusive() { return permission != null; }
}
