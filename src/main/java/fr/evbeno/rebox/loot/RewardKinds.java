package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.registry.ModItems;
import fr.evbeno.rebox.skin.SkinRarity;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.util.DaText;
import fr.evbeno.rebox.util.ItemData;
import fr.evbeno.rebox.util.LegacyText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Les recompenses d'une case selon leur kind : stacks d'items, coins, box successeurs, commandes,
 * cosmetiques, familiers shiny et Pokemon legendaires.
 *
 * {@link #resolve} retourne ce que la case va reellement donner, avec sa carte et son label. Pour
 * une case a choix, les lots sont tires parmi {@code choices}.
 *
 * {@link #describe} donne les lignes d'explication de la case : ce qu'elle donne, en mots.
 */
public final class RewardKinds {

	/**
	 * Static helpers only; never instantiated.
	 */
	private RewardKinds() {}

	/** Ce que le joueur gagne, deja resolu pour une case precise. */
	public record Reward(
			ItemStack display,
			int band,
			List<ItemStack> items,
			List<String> commands,
			List<String> cosmetics,
			Component label
	) {}

	/**
	 * True only when the tier has loot loaded and its format is 2 or higher; a tier without loot
	 * counts as false.
	 */
	public static boolean isFormat2(ReboxTier t) {
		var f = LootManager.get(t);
		return f != null && f.format >= 2;
	}

	/**
	 * Resout le vrai reward d'une case : items, commandes et cosmetiques a donner, plus la carte
	 * et le label a afficher.
	 */
	public static Reward resolve(LootEntry e, ServerPlayer player, RandomSource rng) {
		// The profile name fills in coin and pet commands and replaces %player%.
		String name = player.m_36316_().getName();
		ItemStack display = LootResolver.stackOf(e);
		// Fallback item so the card is never blank when the entry resolves to nothing.
		if (display.m_41619_()) display = new ItemStack(Items.f_42009_);
		int band = LootResolver.bandOf(e);
		List<ItemStack> items = new ArrayList<>();
		List<String> commands = new ArrayList<>();
		List<String> cosmetics = new ArrayList<>();
		Component label = null;
		// Clamped amount: 0 or a negative value still gives one successor box or one cosmetic.
		int amount = Math.max(1, e.amount);

		switch (kind(e)) {
			case "coins" -> {
				/* L'argent est verse par commande, a l'ouverture. */
				commands.add("itowt admin eco give " + name + " " + Math.max(0, e.amount));
			}
			case "rebox" -> {
				// The target names a tier, and its successor is what gets given. An unknown id
				// only logs and gives nothing.
				ReboxTier succ = ReboxTier.byId(e.target);
				if (succ == null) {
					Rebox.LOGGER.warn("[Rebox] lot rebox : box inconnue '{}'", e.target);
				} else {
					addStacks(items, ModItems.of(succ.successor()).get(), amount);
				}
			}
			case "command" -> {
				if (e.commands != null) for (String c : e.commands) {
					// Null and blank commands are skipped. Every %player% is replaced, not just
					// the first.
					if (c != null && !c.isBlank()) commands.add(c.replace("%player%", name));
				}
			}
			case "cosmetic" -> {
				cosmetics.addAll(pickCosmetics(player, amount, e.target));
				display = firstCosmetic(display, cosmetics);
			}
			case "style" -> {
				cosmetics.addAll(pickCosmetics(player, amount, e.target));
				display = firstCosmetic(display, cosmetics);
			}
			case "pet_shiny" -> {
				// With no species returned, the voucher command is sent instead, and the card and
				// label stay at their defaults.
				String shinySpecies = PetPicker.pickShiny(player.m_20148_(), rng);
				var shinyPet = shinySpecies == null
						? null : PetCatalog.byId(shinySpecies).orElse(null);
				if (shinyPet != null) {
					display = PetCatalog.card(display.m_41720_(), shinyPet, true);
					label = Component.m_237113_(shinyPet.name() + " shiny")
							.m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
				}
				commands.add(shinySpecies != null ? "pet give " + name + " " + shinySpecies + " base true"
						: "pet voucher " + name + " shiny 1");
			}
			case "legendary" -> {
				// An empty rare pool falls back to the whole pool. If both are empty, no command
				// is added and the default label is used.
				String species = PokereboxLoot.pickRare(rng);
				if (species.isEmpty()) species = PokereboxLoot.pick(rng);
				if (!species.isEmpty()) {
					commands.add(PokereboxLoot.command(name, species, PokereboxLoot.rollLevel(rng), e.shiny));
					display = PokereboxLoot.thumbnail(species);
					label = Component.m_237113_(PokereboxLoot.display(species) + (e.shiny ? " shiny" : ""))
							.m_130944_(e.shiny
									? ChatFormatting.LIGHT_PURPLE
									: ChatFormatting.GOLD,
									ChatFormatting.BOLD);
				}
			}
			default -> {
				/* Case a choix : on tire `picks` lots distincts parmi `choices`. Sans choix,
				   l'entree elle-meme est le lot. */
				List<LootEntry> srcs = new ArrayList<>();
				if (e.choices != null && !e.choices.isEmpty()) {
					List<LootEntry> bag = new ArrayList<>(e.choices);
					// Keeps picks in [1, choices]: picks 0 with 5 choices gives 1, and picks 9
					// with 3 choices gives 3.
					int picks = Math.max(1, Math.min(e.picks, bag.size()));
					for (int i = 0; i < picks; i++) {
						// Partial shuffle: each pick swaps a random unused entry into slot i, so
						// picks are always distinct. The bag is a copy, so e.choices keeps its
						// order.
						Collections.swap(bag, i, i + rng.m_188503_(bag.size() - i));
						srcs.add(bag.get(i));
					}
					/* La miniature de la case est le premier lot tire. */
					ItemStack picked = LootResolver.stackOf(srcs.get(0));
					if (!picked.m_41619_()) display = picked;
					if (picks == 1) label = labelOf(srcs.get(0), display);
				} else {
					srcs.add(e);
				}

				int firstCount = 1;
				for (LootEntry src : srcs) {
					// Normalises the roll range: min 5, max 2 gives 2..2; min 0, max 0 gives 1;
					// min 2, max 4 gives a uniform 2..4.
					int min = Math.max(1, Math.min(src.min, src.max));
					int max = Math.max(min, src.max);
					int count = max > min ? min + rng.m_188503_(max - min + 1) : min;
					// Identity check. Only the first drawn lot's count drives the card and the
					// label.
					if (src == srcs.get(0)) firstCount = count;
					ItemStack main = LootResolver.stackOf(src);
					if (!main.m_41619_()) {
						boolean unique = LootResolver.isUnique(src.nbt);
						// A unique stack is split into stacks of 1. Others split at the max stack
						// size, so 70 with a cap of 64 gives 64 + 6.
						int cap = unique ? 1 : Math.max(1, main.m_41741_());
						int remaining = count;
						while (remaining > 0) {
							int n = Math.min(remaining, cap);
							/* Un unique est regenere pour chaque pile. */
							items.add((unique ? LootResolver.stackOf(src) : main).m_255036_(n));
							remaining -= n;
						}
					}
					items.addAll(LootResolver.parseExtras(src.alsoGive));
				}
				LootEntry src = srcs.get(0);
				int count = firstCount;
				/* Les extras de la case s'ajoutent a ceux du lot tire. */
				if (src != e) items.addAll(LootResolver.parseExtras(e.alsoGive));
				/* La carte montre le nombre tire, dans la limite de sa pile. */
				if (count > 1) {
					// Capped at the stack limit, so the card may show less than the real count.
					display = display.m_255036_(Math.min(count, display.m_41741_()));
				}
				/* Un lot tire sans nom sert de label. */
				if (srcs.size() == 1 && src != e && count > 1
						&& (src.name == null || src.name.isBlank())) {
					label = labelOf(src, display);
				}
			}
		}
		/* Par defaut le label est le nom du lot s'il en a un, sinon son contenu ("3x ..."). */
		if (label == null) label = labelOf(e, display);
		return new Reward(display, band, items, commands, cosmetics, label);
	}

	/**
	 * Le label d'un lot : son nom quand il en a un (formatage legacy respecte), sinon le nombre
	 * et le nom de la carte.
	 */
	private static Component labelOf(LootEntry e, ItemStack display) {
		// A name takes priority, even when a count was rolled.
		if (e.name != null && !e.name.isBlank()) return LegacyText.parse(e.name);
		return Component.m_237113_(display.m_41613_() + "x ").m_7220_(display.m_41786_());
	}

	/**
	 * La carte du premier cosmetique de la liste present au catalogue. Si aucun ne l'est, on
	 * retombe sur la carte donnee.
	 */
	private static ItemStack firstCosmetic(ItemStack fallback, List<String> cosmetics) {
		for (String id : cosmetics) {
			Optional<SkinCatalog.Skin> sk = SkinCatalog.byId(id);
			// Only the first id that is in the catalogue is shown; later ones are ignored.
			if (sk.isPresent()) return SkinCatalog.card(fallback.m_41720_(), sk.get());
		}
		return fallback;
	}

	/**
	 * Pose la description de la case en lore sur une carte : les lignes {@code desc} de l'entree
	 * si elle en a, sinon celles de {@link #describe}.
	 */
	public static void decorate(ItemStack stack, LootEntry e) {
		// Explicit desc lines replace the generated text entirely. An empty result adds no lore at
		// all.
		List<String> lines = (e.desc != null && !e.desc.isEmpty()) ? e.desc : describe(e);
		if (lines.isEmpty()) return;
		List<Component> lore = new ArrayList<>();
		for (String l : lines) lore.add(DaText.body(l).m_130938_(st -> st.m_131155_(false)));
		ItemData.lore(stack, lore);
	}

	/* ---- Lecture de la case ------------------------------------------------ */

	/**
	 * Les lignes qui expliquent le cadeau, une idee par ligne.
	 */
	public static List<String> describe(LootEntry e) {
		List<String> out = new ArrayList<>();
		switch (kind(e)) {
			case "coins" -> {
				out.add("Credites directement sur ton solde de coins.");
				out.add("Ton solde : /coins");
			}
			case "rebox" -> {
				ReboxTier t = ReboxTier.byId(e.target);
				// Unknown tier: no lines, so decorate leaves the card without lore.
				if (t == null) break;
				t = t.successor();
				switch (t) {
					case POKEREBOX -> {
						out.add("Un Pokemon au hasard parmi " + PokereboxLoot.size() + " especes,");
						out.add("envoye directement dans ton equipe.");
						out.add(pct(ReboxConfig.pokeLegendaryChance())
								+ " de chance d'un legendaire, fabuleux ou Ultra-Chimere.");
					}
					case SHINYRANDOM -> {
						out.add("Un Pokemon au hasard, toujours shiny,");
						out.add("envoye directement dans ton equipe.");
						out.add(pct(ReboxConfig.pokeLegendaryChance())
								+ " de chance d'un legendaire shiny.");
					}
					case RERANDOM -> {
						out.add("N'importe quel objet du modpack,");
						out.add("tous a chance egale.");
					}
					/* Tout le reste est une nouvelle box. */
					default -> {
						out.add("Une " + t.displayName() + " de plus, a ouvrir quand tu veux.");
					}
				}
			}
			case "command" -> {
				/* Les commandes brutes ne se lisent pas : on explique les oeufs de familiers. */
				boolean eggs = e.commands != null && e.commands.stream()
						.anyMatch(c -> c != null && c.startsWith("pet egg"));
				if (eggs) {
					out.add("Chaque oeuf fait eclore un familier au hasard de sa rarete.");
					out.add("Tes oeufs : /pet eggs, pour les ouvrir : /pet open");
				}
			}
			case "pet_shiny" -> {
				out.add("Un familier en version shiny, parmi ceux");
				out.add("que tu n'as pas encore en shiny.");
				out.add("Deja possede en normal : c'est son shiny qui se debloque.");
				out.add("Tu les as tous en shiny : tu recois un bon shiny a la place.");
			}
			case "legendary" -> {
				out.add("Un Pokemon legendaire, fabuleux ou Ultra-Chimere,");
				out.add("parmi " + PokereboxLoot.rareSize() + " especes"
						+ (e.shiny ? ", et toujours shiny." : "."));
				out.add("Envoye dans ton equipe, ou au PC si elle est pleine.");
			}
			case "style" -> {
				/* Le pool n'est nomme que si la case vise une rarete haute (EPIC/LEGENDARY). */
				out.add(plural(Math.max(1, e.amount), "cosmetique") + " (skin, aura ou emote)");
				out.add("que tu n'as pas encore" + (isEpic(e.target) ? ", epiques ou legendaires." : "."));
				out.add("Un cosmetique en double devient des eclats,");
				out.add("qui en debloquent d'autres dans /skin.");
			}
			case "cosmetic" -> {
				out.add(plural(Math.max(1, e.amount), "cosmetique") + " (skin, aura ou emote) que tu n'as pas.");
				out.add("Un doublon devient des eclats, a depenser dans /skin.");
			}
			default -> {
				/* Case a choix : combien de lots sont tires et parmi combien. Sinon, un pack
				   avec des extras. */
				if (e.choices != null && e.choices.size() > 1 && e.picks > 1) {
					out.add(Math.min(e.picks, e.choices.size()) + " lots differents au hasard parmi "
							+ e.choices.size() + ".");
				} else if (e.choices != null && e.choices.size() > 1) {
					out.add("Un seul lot au hasard parmi " + e.choices.size() + ", a chances egales.");
				} else if (e.alsoGive != null && !e.alsoGive.isEmpty()) {
					out.add("Un pack : tout arrive dans ton inventaire a la fin.");
				}
			}
		}
		return out;
	}

	/** Le pool "epique ou mieux". */
	private static boolean isEpic(String target) {
		return target != null && (target.equalsIgnoreCase("EPIC") || target.equalsIgnoreCase("LEGENDARY"));
	}

	private static String plural(int n, String word) {
		return n + " " + word + (n > 1 ? "s" : "");
	}

	/** Un pourcentage a la francaise : "5 %", "2,5 %". */
	private static String pct(double p) {
		// 5.0 gives "5 %", and 2.5 gives "2,5 %". Non-round values print in full through
		// String.valueOf.
		return (p == Math.rint(p) ? String.valueOf((long) p) : String.valueOf(p)).replace('.', ',') + " %";
	}

	public static String kind(LootEntry e) {
		// A missing or blank kind means "item" (the default branch). Locale.ROOT makes "Coins"
		// match "coins" in any locale.
		return e.kind != null && !e.kind.isBlank() ? e.kind.toLowerCase(Locale.ROOT) : "item";
	}

	private static void addStacks(List<ItemStack> out, Item item, int count) {
		// A cap of at least 1 keeps the loop finite. A count of 0 or less adds nothing.
		int cap = Math.max(1, new ItemStack(item).m_41741_());
		int remaining = count;
		while (remaining > 0) {
			int n = Math.min(remaining, cap);
			out.add(new ItemStack(item, n));
			remaining -= n;
		}
	}

	/**
	 * Pioche {@code count} cosmetiques NON possedes par ce joueur. Si `minRarity` nomme une
	 * rarete, on n'autorise que ce palier ou plus ; "any" ou vide = tous les cosmetiques.
	 *
	 * S'epuise gracieusement : si le pool de la rarete est vide, on retombe sur tous les
	 * cosmetiques non possedes, puis sur n'importe quel cosmetique ; si meme ca ne rend rien, on
	 * rend ce qu'on a (peut-etre vide).
	 */
	private static List<String> pickCosmetics(ServerPlayer player, int count, String minRarity) {
		SkinRarity min = null;
		if (minRarity != null && !minRarity.isBlank()
				&& !minRarity.equalsIgnoreCase("any")) {
			try {
				// An unknown name only logs; min stays null, so every rarity is allowed.
				min = SkinRarity.valueOf(minRarity.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ex) {
				Rebox.LOGGER.warn("[Rebox] rarete de cosmetique inconnue '{}'", minRarity);
			}
		}
		/* Les ids deja tires dans ce cadeau sont exclus des tirages suivants. */
		List<String> out = new ArrayList<>();
		Set<String> taken = new HashSet<>();
		for (int i = 0; i < count; i++) {
			String id = SkinService.randomUnowned(player, "", min, taken);
			/* Pool vide pour la rarete demandee : on retombe sur le pool entier. Si meme
			   celui-la est vide, on autorise les doublons. */
			if (id == null) id = SkinService.randomUnowned(player, "", null, taken);
			if (id == null) {
				// This fallback ignores taken, so the same id may appear twice in one gift.
				String any = SkinService.randomAny(player, min);
				// The result can be shorter than count, or empty.
				if (any == null) break;          /* pool reellement epuise */
				id = any;
			}
			taken.add(id);
			out.add(id);
		}
		return out;
	}
}
