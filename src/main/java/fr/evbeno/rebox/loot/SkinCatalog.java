package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.SkinEntry;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.util.ItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Le catalogue des COSMETIQUES : nom, rarete, modele, texture, eclat, echelle. Il est construit
 * depuis {@link SkinRegistry}.
 *
 * La carte d'un cosmetique porte son id dans les donnees de l'item ({@link #ofCard}).
 */
public final class SkinCatalog {

	private SkinCatalog() {}

	public record Skin(
			String id,
			String rarity,
			ResourceLocation model,
			ResourceLocation texture,
			boolean glow,
			double scale
	) {
		/** "bear_polar" -> "Bear Polar" : affichable sans table de traduction. */
		public String display() {
			// Only the first letter of each word is upper-cased; the rest is kept as is. "a--b"
			// gives "A  B".
			StringBuilder sb = new StringBuilder(id.length());
			boolean up = true;
			for (char c : id.toCharArray()) {
				if (c == '_' || c == '-') { sb.append(' '); up = true; continue; }
				sb.append(up ? Character.toUpperCase(c) : c);
				up = false;
			}
			return sb.toString();
		}

		/** La rarete en chiffre : 0 commun .. 4 legendaire ou mythique. */
		public int band() {
			return switch (rarity == null ? "" : rarity.toUpperCase(Locale.ROOT)) {
				case "UNCOMMON" -> 1;
				case "RARE" -> 2;
				case "EPIC" -> 3;
				case "LEGENDARY", "MYTHIC" -> 4;
				default -> 0;
			};
		}
	}

	/** Liste en lecture seule, remplacee d'un bloc au rechargement. */
	private static List<Skin> skins = List.of();
	private static boolean loaded;

	private static final String TAG = "rebox_skin";

	/** Reconstruit le catalogue depuis le registre des skins. */
	public static synchronized int reload() {
		// Set before building, so skins() does not rebuild on later reads, even if the registry is
		// empty.
		loaded = true;
		/* Les entrees qui ont une source dans le registre ne sont pas exposees. */
		List<Skin> parsed = new ArrayList<>();
		for (SkinEntry e : SkinRegistry.all()) {
			// Entries that have a registry source are left out of the catalogue.
			if (SkinRegistry.source(e.id()) != null) continue;
			parsed.add(new Skin(e.id(), e.rarity().name(), e.model(), e.texture(), e.glow(), e.scale()));
		}
		// Swapped in one assignment, so readers that hold the old list still see a consistent
		// whole.
		skins = Collections.unmodifiableList(parsed);
		Rebox.LOGGER.info("[Rebox] Catalogue des skins : {} cosmetique(s).", skins.size());
		return skins.size();
	}

	/** Chargement paresseux : le catalogue est construit a la premiere lecture. */
	private static synchronized List<Skin> skins() {
		if (!loaded) {
			reload();
		}
		return skins;
	}

	public static boolean isEmpty() { return skins().isEmpty(); }

	public static int size() { return skins().size(); }

	/** Tout le catalogue, en lecture seule. */
	public static List<Skin> all() { return skins(); }

	public static Skin pick(RandomSource random) {
		List<Skin> s = skins();
		return s.isEmpty() ? null : s.get(random.m_188503_(s.size()));
	}

	/** Un tirage PARMI CELLES QU'IL NE POSSEDE PAS : un pool epuise rend {@code null}. */
	public static Skin pick(RandomSource random, Set<String> owned) {
		// With nothing owned, this is a plain pick and still returns null on an empty catalogue.
		if (owned == null || owned.isEmpty()) return pick(random);
		List<Skin> pool = new ArrayList<>();
		for (Skin s : skins()) {
			if (!owned.contains(s.id())) pool.add(s);
		}
		return pool.isEmpty() ? null : pool.get(random.m_188503_(pool.size()));
	}

	public static Optional<Skin> byId(String id) {
		for (Skin s : skins()) {
			// Linear scan. A null id matches nothing.
			if (s.id().equals(id)) return Optional.of(s);
		}
		return Optional.empty();
	}

	/** La carte d'un cosmetique : l'item donne, marque de l'id du skin et nomme d'apres lui. */
	public static ItemStack card(Item item, Skin skin) {
		ItemStack stack = new ItemStack(item);
		// A null skin gives a plain, unmarked item.
		if (skin == null) return stack;
		CompoundTag tag = new CompoundTag();
		tag.m_128359_(TAG, skin.id());
		ItemData.putCustom(stack, tag);
		ItemData.name(stack, Component.m_237113_(skin.display()));
		return stack;
	}

	/** Le cosmetique que represente un item, si c'en est un. */
	public static Optional<Skin> ofCard(ItemStack stack) {
		if (stack == null || stack.m_41619_()) return Optional.empty();
		CompoundTag tag = ItemData.custom(stack);
		// A card without the tag, or whose id is no longer in the catalogue, gives empty.
		if (!tag.m_128441_(TAG)) return Optional.empty();
		return byId(tag.m_128461_(TAG));
	}
}
