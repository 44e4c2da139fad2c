package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.skin.SkinStore;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Raccourci lecture : skins deja possedes par le joueur.
 */
public final class SkinOwnership {

	private SkinOwnership() {}

	/**
	 * Copie des ids de skins possedes par le joueur (lecture du store central). Vide si le joueur
	 * est {@code null} ou n'a rien.
	 */
	public static Set<String> owned(UUID player) {
		if (player == null) return Set.of();
		Set<String> owned = SkinStore.get(player).owned;
		// A fresh copy, so callers can edit it without touching the store. The null and empty
		// cases return an immutable set.
		return owned == null ? Set.of() : new HashSet<>(owned);
	}
}
