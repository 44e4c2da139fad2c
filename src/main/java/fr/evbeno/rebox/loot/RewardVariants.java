package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.ReboxTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Les contenus possibles d'une recompense : les cartes de ce qui peut vraiment tomber a
 * l'ouverture, pour les apercus et les cartes de remplissage.
 */
public final class RewardVariants {

	/** Nombre de cartes montrees pour les box Pokemon. */
	public static final int APERCU = 24;

	/** Nombre maximal de cartes montrees dans les autres cas. */
	public static final int COMPLET = 160;

	/**
	 * Constants and static helpers only.
	 */
	private RewardVariants() {}

	/** Les contenus montres, avec le total reel. */
	public record Variants(List<ItemStack> shown, int total) {
		public static final Variants NONE = new Variants(List.of(), 0);

		/** Vrai quand l'apercu n'est pas toute la liste. */
		public boolean partial() { return total > shown.size(); }
	}

	/** Les contenus POSSIBLES de l'entree, ou rien s'il n'y a pas de tirage a montrer. */
	public static List<ItemStack> of(LootEntry e) {
		// Only the capped list; use all() when the real total matters.
		return all(e).shown();
	}

	/**
	 * Les vraies cartes derriere la case, AVEC le total. Quand la liste depasse le plafond, seules
	 * les premieres cartes sont gardees, mais le total reste celui de la liste entiere.
	 */
	public static Variants all(LootEntry e) {
		if (e == null) return Variants.NONE;
		Item icon = iconOf(e);
		List<ItemStack> out = new ArrayList<>();
		int cap = COMPLET;
		switch (RewardKinds.kind(e)) {
			case "legendary" -> {
				for (String sp : PokereboxLoot.rareSpecies()) out.add(PokereboxLoot.thumbnail(sp, e.shiny));
			}
			case "rebox" -> {
				ReboxTierRef t = ReboxTierRef.of(e.target);
				// Only the two Pokemon boxes preview anything. Other boxes leave out empty, so the
				// result is NONE.
				if (t != ReboxTierRef.POKEREBOX && t != ReboxTierRef.SHINYRANDOM) break;
				boolean shiny = t == ReboxTierRef.SHINYRANDOM;
				// Pokemon boxes show 24 cards at most; every other kind shows up to 160.
				cap = APERCU;
				for (String sp : PokereboxLoot.allSpecies()) out.add(PokereboxLoot.thumbnail(sp, shiny));
			}
			/* Tous les familiers qui ont un modele, en shiny. */
			case "pet_shiny" -> {
				for (var p : PetCatalog.all()) {
					if (PetCatalog.hasModel(p)) out.add(PetCatalog.card(icon, p, true));
				}
			}
			case "command" -> {
				for (var p : eggPets(e)) {
					if (PetCatalog.hasModel(p)) out.add(PetCatalog.card(icon, p, false));
				}
			}
			case "style", "cosmetic" -> {
				/* Les cosmetiques du catalogue a partir de la rarete plancher de la case. */
				int min = minBand(e.target);
				for (var s : SkinCatalog.all()) {
					if (s.band() >= min) out.add(SkinCatalog.card(icon, s));
				}
			}
			default -> {
				/* Sans choix, la case n'a pas de tirage a montrer. */
				if (e.choices == null || e.choices.isEmpty()) return Variants.NONE;
				for (LootEntry c : e.choices) {
					ItemStack s = LootResolver.stackOf(c);
					if (!s.m_41619_()) out.add(s);
				}
			}
		}
		/* Une case dont le contenu est UNE carte ne pose pas la question d'un tirage : rien a montrer. */
		if (out.size() <= 1) return Variants.NONE;
		int total = out.size();
		// Copies the slice so the result does not hold a view of the full list.
		if (total > cap) out = new ArrayList<>(out.subList(0, cap));
		return new Variants(out, total);
	}

	/**
	 * Une copie d'une carte prise au hasard dans {@link #of}, ou la carte de l'entree s'il n'y en
	 * a aucune.
	 */
	public static ItemStack filler(LootEntry e, RandomSource rng) {
		List<ItemStack> all = of(e);
		if (all.isEmpty()) return LootResolver.stackOf(e);
		// Copied so the caller can change the filler card without touching the preview list.
		return all.get(rng.m_188503_(all.size())).m_41777_();
	}

	private static Item iconOf(LootEntry e) {
		ItemStack declared = LootResolver.stackOf(e);
		return declared.m_41619_() ? Items.f_42009_ : declared.m_41720_();
	}

	/** Les familiers qu'on peut recevoir par les commandes "pet egg" de cette case. */
	private static List<PetCatalog.Pet> eggPets(LootEntry e) {
		List<PetCatalog.Pet> out = new ArrayList<>();
		if (e.commands == null) return out;
		for (String c : e.commands) {
			if (c == null) continue;
			// Expects "pet egg <x> <rarity>"; the rarity is the fourth token. Runs of spaces count
			// as one separator.
			String[] p = c.trim().split(" +");
			if (p.length < 4 || !p[0].equals("pet") || !p[1].equals("egg")) continue;
			for (var pet : PetCatalog.byRarity(p[3])) {
				// Removes pets shared by several egg commands. Keeps first-seen order.
				if (!out.contains(pet)) out.add(pet);
			}
		}
		return out;
	}

	/** Le plancher de rarete d'un pool cosmetique. */
	private static int minBand(String target) {
		if (target == null) return 0;
		// Numbers line up with Skin.band for these names. Null or any other name means the whole
		// catalogue.
		return switch (target.toUpperCase(Locale.ROOT)) {
			case "EPIC" -> 3;
			case "LEGENDARY" -> 4;
			case "RARE" -> 2;
			case "UNCOMMON" -> 1;
			default -> 0;                       /* any */
		};
	}

	/** La box que donne une case rebox, ramenee aux deux box Pokemon. */
	private enum ReboxTierRef {
		POKEREBOX, SHINYRANDOM, AUTRE;
		static ReboxTierRef of(String target) {
			ReboxTier t = ReboxTier.byId(target);
			if (t == null) return AUTRE;
			// Mirrors the successor switch in RewardKinds.describe, so the preview and the text
			// agree.
			return switch (t.successor()) {
				case POKEREBOX -> POKEREBOX;
				case SHINYRANDOM -> SHINYRANDOM;
				default -> AUTRE;
			};
		}
	}
}
