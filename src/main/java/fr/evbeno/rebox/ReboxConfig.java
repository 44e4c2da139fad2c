/*
 * Builds one Forge common config spec in a static initializer and offers typed accessors over it.
 * Per-tier values (buy action, price label, pity count, reward command) sit in unmodifiable
 * EnumMaps filled by looping over ReboxTier, with each key suffixed by the tier id; global values
 * are plain fields. Accessors fall back to ReboxTier's built-in defaults when an entry is missing
 * or blank. The archive and cinematic readers also cope with being called before the file is
 * loaded. Rebox registers SPEC as COMMON, and values read through get() are only usable once Forge
 * has loaded it.
 */
package fr.evbeno.rebox;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration commune : liens et prix de la vitrine, garantie, recompenses,
 * Rerandombox, scene, Pokerebox, archives et file de livraison hors-ligne.
 */
public final class ReboxConfig {

    /**
     * Built once, at the end of the static block, from every value defined there. A
     * ConfigValue.get() on it throws IllegalStateException until Forge has loaded the file, which
     * isArchived and cinematic catch.
     */
    public static final ForgeConfigSpec SPEC;

    // --- liens ------------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<String> SHOP_URL;
    public static final ForgeConfigSpec.ConfigValue<String> VOTE_URL;

    // --- rerandombox ------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> RANDOM_BANNED;
    /**
     * isArchived matches these entries against tier ids, ignoring case and after trimming; an
     * entry that names no tier matches nothing.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ARCHIVED;
    public static final ForgeConfigSpec.ConfigValue<Boolean> ONLY_OBTAINABLE;
    public static final ForgeConfigSpec.ConfigValue<Boolean> NEEDS_RECIPE;
    /**
     * The element validator only checks that each entry is a String; tag syntax is not checked
     * here.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BANNED_TAGS;

    // --- vitrine ----------------------------------------------------------
    /** Prix affiche par tier. */
    private static final Map<ReboxTier, ForgeConfigSpec.ConfigValue<String>> PRICES;
    /** Action du bouton "Acheter" par tier ; vide = bouton Boutique. */
    private static final Map<ReboxTier, ForgeConfigSpec.ConfigValue<String>> BUY;

    // --- garantie & recompenses ---------------------------------------------
    // pity : ouvertures sans bon lot avant que le suivant soit force (0 = off).
    private static final Map<ReboxTier, ForgeConfigSpec.IntValue> PITY;
    /** Poids au-dessous duquel (ou egal) un lot compte comme "bon" et remet la garantie a zero. */
    public static final ForgeConfigSpec.IntValue RARE_MAX_WEIGHT;
    /**
     * Commande executee a la FIN de la scene, en plus du loot ; {@code %player%} est
     * remplace par le nom du joueur. Vide = pas de commande.
     */
    private static final Map<ReboxTier, ForgeConfigSpec.ConfigValue<String>> REWARD_COMMAND;

    // --- scene 3D (cote client) ---------------------------------------------
    /** Longueur de la bande AVANT le gain, gain compris. */
    public static final ForgeConfigSpec.IntValue REEL_LENGTH;
    /** Eclairage minimal de la caisse, 0..15. */
    public static final ForgeConfigSpec.IntValue CRATE_LIGHT;
    /** Camera cinematique pendant l'ouverture. */
    public static final ForgeConfigSpec.BooleanValue CINEMATIC;

    // --- pokerebox (la recompense n'est pas un item) ----------------------
    public static final ForgeConfigSpec.ConfigValue<String> POKE_COMMAND;
    /**
     * Both levels are bounded to 1..100 but not ordered against each other; pokeMaxLevel handles
     * an inverted pair.
     */
    public static final ForgeConfigSpec.IntValue POKE_MIN_LEVEL;
    public static final ForgeConfigSpec.IntValue POKE_MAX_LEVEL;
    /** Probabilite (en %) de tirer dans le pool rare. */
    public static final ForgeConfigSpec.DoubleValue POKE_LEGENDARY_CHANCE;

    // --- file de livraison hors-ligne -----------------------------------
    public static final ForgeConfigSpec.ConfigValue<String> SHARED_DELIVERY_DIR;

    /** Items jamais tires par defaut par la Rerandombox. */
    private static final List<String> DEFAULT_BANNED = Arrays.asList(
            "blockbooster:booster_mana",
            "blockbooster:booster_t1", "blockbooster:booster_t2", "blockbooster:booster_t3",
            "mekanism:cardboard_box", "projecte:nova_cataclysm", "entangled:entangled_block",
            "botania:laputa_shard",
            "lrdynamicdungeon:stage_refill", "lrdynamicdungeon:dungeon_refill",
            "ae2:spatial_anchor",
            "compactmachines:chunkloader_upgrade", "buildinggadgets2:gadget_building");

    static {
        // Each push must be closed by a pop before the next section opens, or the following keys
        // nest under the previous one.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Rebox - configuration commune (liens & prix affiches dans la vitrine /reboxes)");

        // ----------------------------------------------------- liens
        b.push("links");
        b.comment("Destination des deux boutons de la vitrine /reboxes.",
                  "Une valeur qui commence par / est EXECUTEE comme commande par le joueur ;",
                  "toute autre valeur est ouverte comme lien dans son navigateur.",
                  "Vide = bouton inactif.");
        SHOP_URL = b.comment("Bouton \"Boutique\".").define("shopUrl", "/boutique");
        VOTE_URL = b.comment("Bouton \"Voter\".").define("voteUrl", "https://server.example/vote");
        // Retired tiers are skipped, so BUY has no entry for them, while prices, pity and commands
        // below define a key for every tier.
        EnumMap<ReboxTier, ForgeConfigSpec.ConfigValue<String>> buy = new EnumMap<>(ReboxTier.class);
        for (ReboxTier t : ReboxTier.values()) {
            if (t.retired()) {
                continue;
            }
            // The key is buy_ plus the tier id; TIER2 gives buy_tier2, defaulting to /boutique
            // voir rebox_2.
            buy.put(t, b.comment(
                    "Bouton \"Acheter\" de la " + t.displayName() + " : sa fiche dans la boutique en jeu.",
                    "Vide = le bouton redevient \"Boutique\" et suit shopUrl.")
                    .define("buy_" + t.id(), defaultBuy(t)));
        }
        // Made unmodifiable so no tier entry can be added or dropped after init; the other
        // per-tier maps are wrapped the same way.
        BUY = Collections.unmodifiableMap(buy);
        b.pop();

        // ----------------------------------------------------- prix
        b.push("prices");
        b.comment("Libelle de prix affiche pour chaque tier dans la vitrine (texte libre).");
        EnumMap<ReboxTier, ForgeConfigSpec.ConfigValue<String>> m = new EnumMap<>(ReboxTier.class);
        for (ReboxTier t : ReboxTier.values()) {
            // The default is the tier's own label from ReboxTier; price later remaps older stored
            // defaults to it.
            m.put(t, b.define("price_" + t.id(), t.priceLabel()));
        }
        PRICES = Collections.unmodifiableMap(m);
        b.pop();

        // ----------------------------------------------------- garantie
        b.push("pity");
        b.comment("Garantie anti-malchance : nombre d'ouvertures sans bon lot avant un lot rare+ force.",
                  "0 desactive la garantie pour cette boite.");
        EnumMap<ReboxTier, ForgeConfigSpec.IntValue> pm = new EnumMap<>(ReboxTier.class);
        for (ReboxTier t : ReboxTier.values()) {
            // Defaults come from defaultPity, which gives 0 (guarantee off) to every non-retired
            // tier except VOTE, which gets 30.
            pm.put(t, b.defineInRange("pity_" + t.id(), defaultPity(t), 0, 1000));
        }
        PITY = Collections.unmodifiableMap(pm);
        // With the default of 8, a lot of weight 5 or 8 counts as good and resets the counter,
        // while one of weight 20 does not.
        RARE_MAX_WEIGHT = b.comment("Un lot compte comme \"bon\" (et remet la garantie a zero) si son poids est <= cette valeur.")
                .defineInRange("rareMaxWeight", 8, 1, 1000);
        b.pop();

        // ----------------------------------------------------- recompenses
        b.push("rewards");
        b.comment("Commande executee a la FIN de la scene, pour une boite dont la recompense n'est pas",
                  "un objet. %player% est remplace par le nom du joueur. Vide = pas de commande.",
                  "Elle s'ajoute au loot de la boite ; une boite sans table peut n'avoir que cela.");
        EnumMap<ReboxTier, ForgeConfigSpec.ConfigValue<String>> rm = new EnumMap<>(ReboxTier.class);
        for (ReboxTier t : ReboxTier.values()) {
            // Every tier gets an empty default, so no command runs until one is written in the
            // file.
            rm.put(t, b.define("command_" + t.id(), defaultRewardCommand(t)));
        }
        REWARD_COMMAND = Collections.unmodifiableMap(rm);
        b.pop();

        // ----------------------------------------------------- rerandombox
        b.push("random");
        ONLY_OBTAINABLE = b.comment(
                "true  : la Rerandombox ne tire que des objets ayant une recette ou figurant",
                "        dans un onglet creatif (les objets purement techniques disparaissent).",
                "false : tire dans tout le registre du modpack (comportement d'origine).",
                "Changer cette valeur modifie la taille du pool, donc le pourcentage affiche.")
                .define("onlyObtainable", true);
        NEEDS_RECIPE = b.comment(
                "true  : avec onlyObtainable, un objet ne compte que si une recette le fabrique ou",
                "        s'en sert. Les objets presents seulement dans un onglet creatif (moteurs",
                "        creatifs, blocs techniques, objets sans aucune recette) ne sortent plus.",
                "false : un objet d'un onglet creatif suffit, comportement d'avant la 0.8.7.")
                .define("needsRecipe", true);
        BANNED_TAGS = b.comment(
                "Tags d'objets JAMAIS donnes, ni par la Rerandombox ni par une table de loot.",
                "c:hidden_from_recipe_viewers est le tag que le modpack pose sur ses objets",
                "retires (infobulle rouge) et caches.")
                .defineList("bannedTags", Arrays.asList("c:hidden_from_recipe_viewers"), o -> o instanceof String);
        b.comment("Rerandombox : items JAMAIS tires (IDs complets ex. \"modid:item\", ou motifs avec *).");
        RANDOM_BANNED = b.defineList("bannedItems", DEFAULT_BANNED, o -> o instanceof String);
        b.pop();

        // ----------------------------------------------------- scene 3D
        b.push("scene");
        // The range is 8..96, default 42. The 10-thumbnail tail named in the comment is added
        // after and is not part of this count.
        REEL_LENGTH = b.comment(
                "Nombre de vignettes de la bande AVANT le gain, gain compris.",
                "Une queue de " + 10 + " vignettes est ajoutee apres, pour que la bande continue",
                "derriere le marqueur : sans elle, regarder le bout de la bande suffit a",
                "connaitre le resultat avant qu'elle ne s'arrete.")
                .defineInRange("reelLength", 42, 8, 96);
        CRATE_LIGHT = b.comment(
                "Eclairage minimal de la caisse pendant la scene, 0 a 15.",
                "Ce n est pas une source de lumiere : rien n est verse dans le monde, seule la",
                "caisse est concernee, et le plancher ne fait que RELEVER la composante de bloc.",
                "Trop bas, une caisse sombre disparait de nuit ; trop haut, elle parait en plein",
                "jour a minuit.")
                .defineInRange("crateLight", 13, 0, 15);
        CINEMATIC = b.comment(
                "Camera cinematique pendant l'ouverture, chez l'ouvreur seulement : elle tourne",
                "autour de la caisse, plonge pendant la montee de rarete et recule a l'explosion.",
                "Accroupis-toi pour la passer. Lu cote client.")
                .define("cinematic", true);
        b.pop();

        // ----------------------------------------------------- pokerebox
        b.push("pokerebox");
        b.comment(
                "La Pokerebox ne donne pas un item mais un Pokemon : elle passe donc par une",
                "commande console au lieu de la table de loot. L'espece est tiree au hasard,",
                "a chances egales, dans config/rebox/pokerebox_species.txt.",
                "Retirer une ligne de ce fichier suffit a exclure une espece, sans toucher au mod.");
        POKE_COMMAND = b.comment(
                "Commande executee a la fin de la scene. %player%, %species% et %level% sont remplaces.",
                "Doit accepter un JOUEUR en argument : pokegive donne au joueur qui execute et",
                "exige donc une source joueur, ce qu une commande console n est jamais.")
                .define("command", "pokegiveother %player% %species% lvl=%level%");
        POKE_MIN_LEVEL = b.defineInRange("minLevel", 5, 1, 100);
        POKE_MAX_LEVEL = b.defineInRange("maxLevel", 50, 1, 100);
        // At 0.0 the draw never uses the rare pool, and at 100.0 it always does.
        POKE_LEGENDARY_CHANCE = b.comment(
                "Probabilite, en pourcent, que le tirage pioche dans le pool RARE plutot",
                "que dans le pool ordinaire. Une espece marquee \"rare\" dans le fichier",
                "appartient au pool rare : legendaires, mythiques, Ultra-Chimeres, paradoxes.",
                "A 1.0, une ouverture sur cent donne une de ces especes, quel que soit leur nombre.")
                .defineInRange("legendaryChance", 1.0D, 0.0D, 100.0D);
        b.pop();

        // ----------------------------------------------------- archives
        b.push("archive");
        // By default this archives the two Pokemon tiers. ReboxTier.archived and inService both go
        // through isArchived to read this list.
        ARCHIVED = b.comment(
                "Boites mises de cote : absentes de la vitrine et du menu creatif, refusees par",
                "/rebox give, et une boite deja detenue ne s'ouvre pas (le joueur la garde).",
                "La Pokerebox et la Shinyrandom box donnent un Pokemon : sans Cobblemon, elles",
                "sont archivees. Les retirer de cette liste suffit a les remettre en service.",
                "Valeurs : les identifiants de /rebox give (vote, tier1, pokerebox...).")
                .defineList("archived", Arrays.asList("pokerebox", "shinyrandom"), o -> o instanceof String);
        b.pop();

        // ----------------------------------------------------- livraison hors-ligne
        b.push("delivery");
        SHARED_DELIVERY_DIR = b.comment(
                "Folder shared by every server of the network for the offline delivery queue.",
                "A box given to an offline player waits there and reaches them on whichever",
                "server they join, or within ten seconds if they are already online elsewhere.",
                "When the folder's parent does not exist (a server without the shared mount),",
                "or when the value is empty, the queue stays local to this server's world.")
                .define("sharedDir", "/recraftpets-shared/rebox-deliveries");
        b.pop();

        // Must stay after every define, since SPEC only holds the keys defined before build.
        SPEC = b.build();
    }

    /**
     * Holder of static values only; never instantiated.
     */
    private ReboxConfig() {
    }

    /** Action du bouton "Acheter" du tier, sans espaces autour ; vide si aucune. */
    public static String buyAction(ReboxTier tier) {
        // For a retired tier, BUY has no entry, so v is null and the result is empty, just like an
        // unset action.
        ForgeConfigSpec.ConfigValue<String> v = BUY.get(tier);
        String s = v != null ? v.get() : null;
        // Only the result is trimmed: a stored "  /boutique voir rebox_1 " comes back as
        // "/boutique voir rebox_1".
        return s != null ? s.trim() : "";
    }

    private static String defaultBuy(ReboxTier t) {
        // VOTE and the retired tiers reach default and get an empty action; RERANDOM, for example,
        // yields /boutique voir rerandombox.
        String product = switch (t) {
            case TIER1 -> "rebox_1";
            case TIER2 -> "rebox_2";
            case TIER3 -> "rebox_3";
            case POKEREBOX -> "pokerebox";
            case SHINYRANDOM -> "shinyrandom";
            case RERANDOM -> "rerandombox";
            default -> null;
        };
        return product == null ? "" : "/boutique voir " + product;
    }

    public static String price(ReboxTier tier) {
        ForgeConfigSpec.ConfigValue<String> v = PRICES.get(tier);
        String s = v != null ? v.get() : null;
        // A missing or blank entry falls back to the tier's built-in label.
        if (s == null || s.isBlank()) {
            return tier.priceLabel();
        }
        // Un prix laisse a son ancien defaut repart sur le libelle courant.
        String old = OLD_PRICE_DEFAULTS.get(tier);
        // The comparison trims, but a custom value is returned with its spaces. Example: TIER1
        // stored as "2490 ReCoin" equals its old default, so the current label "2 499 ReCoin" is
        // returned instead.
        if (old != null && old.equals(s.trim())) {
            return tier.priceLabel();
        }
        return s;
    }

    /** Anciens libelles de prix par defaut (cf. {@link #price}). */
    private static final Map<ReboxTier, String> OLD_PRICE_DEFAULTS = Map.of(
            ReboxTier.RERANDOM, "1000 ReCoin",
            ReboxTier.POKEREBOX, "1500 ReCoin",
            ReboxTier.TIER1, "2490 ReCoin",
            ReboxTier.TIER2, "4990 ReCoin",
            ReboxTier.TIER3, "8990 ReCoin",
            ReboxTier.SHINYRANDOM, "3000 ReCoin");

    private static int defaultPity(ReboxTier t) {
        // The switch lists every constant with no default branch, so a new tier without a case
        // here fails to compile.
        return switch (t) {
            case VOTE, OEUF -> 30;
            case CHENILLE -> 25;
            case CHRYSALIDE -> 15;
            case MONARQUE -> 10;
            case COSMETIQUE -> 30;
            case RERANDOM -> 0;
            case TIER1, TIER2, TIER3 -> 0;
            case POKEREBOX, SHINYRANDOM -> 0;
        };
    }

    private static String defaultRewardCommand(ReboxTier tier) {
        // The tier is ignored: every tier starts with no command.
        return "";  // aucune par defaut
    }

    public static int pity(ReboxTier tier) {
        ForgeConfigSpec.IntValue v = PITY.get(tier);
        // Math.max keeps the result at 0 or above. A tier missing from the map falls back to
        // defaultPity.
        return v != null ? Math.max(0, v.get()) : defaultPity(tier);
    }

    /** Commande de fin de scene du tier, {@code %player%} remplace ; vide = pas de commande. */
    public static String rewardCommand(ReboxTier tier, String playerName) {
        ForgeConfigSpec.ConfigValue<String> v = REWARD_COMMAND.get(tier);
        String raw = v != null ? v.get() : defaultRewardCommand(tier);
        // Every %player% is replaced: "give %player% diamond" for player P1 becomes "give P1
        // diamond". Blank input gives an empty string, never a bare placeholder.
        return raw == null || raw.isBlank() ? "" : raw.replace("%player%", playerName);
    }

    /** Vrai si une commande non vide est configuree pour le tier. */
    public static boolean hasRewardCommand(ReboxTier tier) {
        ForgeConfigSpec.ConfigValue<String> v = REWARD_COMMAND.get(tier);
        String raw = v != null ? v.get() : defaultRewardCommand(tier);
        // Same null and blank test as rewardCommand, so the two agree on whether a tier has a
        // command.
        return raw != null && !raw.isBlank();
    }

    public static int rareMaxWeight() {
        return RARE_MAX_WEIGHT.get();
    }

    /** Niveau de lumiere plancher de la caisse, 0 a 15. */
    public static int crateLight() {
        return CRATE_LIGHT.get();
    }

    /** Vrai tant que la camera cinematique n'a pas ete desactivee. */
    public static boolean cinematic() {
        try {
            // If the config is not yet loaded, this returns true, the same default that define
            // gives, so client code can call it early.
            return CINEMATIC.get();
        } catch (IllegalStateException notLoaded) {
            // Config pas encore chargee : valeur par defaut.
            return true;
        }
    }

    public static int reelLength() {
        return REEL_LENGTH.get();
    }

    /** Commande de la Pokerebox ; vide = commande par defaut. */
    public static String pokeCommand() {
        // Blank restores the built-in command text, unlike rewardCommand, where blank means no
        // command.
        String s = POKE_COMMAND.get();
        return s == null || s.isBlank() ? "pokegiveother %player% %species% lvl=%level%" : s;
    }

    public static int pokeMinLevel() {
        return POKE_MIN_LEVEL.get();
    }
    public static boolean isArchived(ReboxTier tier) {
        // Lu avant le chargement du fichier : on retombe sur le defaut.
        List<? extends String> list;
        try {
            // Before the file is loaded, getDefault gives the pokerebox and shinyrandom list, so
            // those two tiers already count as archived.
            list = ARCHIVED.get();
        } catch (IllegalStateException notLoaded) {
            list = ARCHIVED.getDefault();
        }
        for (String id : list) {
            // An entry of " PokeRebox " archives POKEREBOX, since it is trimmed and compared
            // ignoring case.
            if (tier.id().equalsIgnoreCase(id.trim())) return true;
        }
        return false;
    }


    public static double pokeLegendaryChance() {
        return POKE_LEGENDARY_CHANCE.get();
    }

    public static int pokeMaxLevel() {
        // Example: min 30 and max 20 return 30, so the maximum is never below the minimum.
        return Math.max(POKE_MIN_LEVEL.get(), POKE_MAX_LEVEL.get());
    }
}
