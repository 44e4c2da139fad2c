package fr.evbeno.rebox;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Rarity;

/**
 * Les lootboxes du pack Rebox : identifiant, nom affiche, couleur, rarete,
 * {@linkplain #foil() foil} et libelle de prix par defaut.
 */
public enum ReboxTier {
    /**
     * Declaration order sets rank() and the order of per-tier keys in the config file. Ids also
     * build item names and config keys, so renaming one renames both.
     */
    VOTE("vote",   "Rebox Vote",          ChatFormatting.GRAY,         Rarity.COMMON,    false, "Vote"),
    OEUF("oeuf","Rebox 1",       ChatFormatting.WHITE,  Rarity.COMMON,  false, "2490 ReCoin"),
    CHENILLE("chenille","Rebox 2",   ChatFormatting.GREEN,  Rarity.UNCOMMON,false, "4990 ReCoin"),
    CHRYSALIDE("chrysalide","Rebox Chrysalide",ChatFormatting.AQUA,Rarity.RARE,    true,  "hors vente"),
    MONARQUE("monarque","Rebox 3", ChatFormatting.GOLD, Rarity.EPIC,    true,  "8990 ReCoin"),
    RERANDOM("rerandom","Rerandombox",    ChatFormatting.LIGHT_PURPLE, Rarity.UNCOMMON,  false, "999 ReCoin"),
    COSMETIQUE("cosmetique","Rebox Cosmétique",ChatFormatting.DARK_AQUA, Rarity.RARE,  true,  "prix a definir"),
    POKEREBOX("pokerebox","Pokérebox",   ChatFormatting.RED,           Rarity.EPIC,    true,  "1 499 ReCoin"),
    TIER1("tier1", "Rebox Tier 1",        ChatFormatting.GREEN,         Rarity.UNCOMMON, false, "2 499 ReCoin"),
    TIER2("tier2", "Rebox Tier 2",      ChatFormatting.BLUE,         Rarity.RARE,    true,  "4 999 ReCoin"),
    TIER3("tier3", "Rebox Tier 3",       ChatFormatting.GOLD,         Rarity.EPIC,    true,  "8 999 ReCoin"),
    SHINYRANDOM("shinyrandom","Shinyrandom box",   ChatFormatting.LIGHT_PURPLE, Rarity.EPIC, true, "2 999 ReCoin");

    private final String id;
    private final String displayName;
    private final ChatFormatting color;
    private final Rarity rarity;
    private final boolean foil;
    private final String priceLabel;

    ReboxTier(String id, String displayName, ChatFormatting color, Rarity rarity,
                  boolean foil, String priceLabel) {
        this.id = id; this.displayName = displayName; this.color = color;
        this.rarity = rarity; this.foil = foil; this.priceLabel = priceLabel;
    }

    public String priceLabel() { return priceLabel; }

    /** Identifiant court (sans prefixe "rebox_"). */
    public String id() { return id; }

    /** Nom d'enregistrement de l'item, ex. {@code rebox_oeuf}. */
    public String itemName() { return "rebox_" + id; }

    public String displayName() { return displayName; }
    public ChatFormatting color() { return color; }
    public Rarity rarity() { return rarity; }
    public boolean foil() { return foil; }

    /** {@code true} uniquement pour la Rerandombox. */
    public boolean isRandom() { return this == RERANDOM; }

    /** {@code true} pour les boites qui donnent un Pokemon et pas un item. */
    public boolean isPoke() { return this == POKEREBOX || this == SHINYRANDOM; }
    /** {@code true} uniquement pour la Shinyrandom box. */
    public boolean isShinyPoke() { return this == SHINYRANDOM; }

    /** A la retraite. */
    public boolean retired() {
        // Hard-coded, unlike archived(). Retired tiers have no buy_ entry in the config, and
        // successor() maps each of them to a newer tier.
        return this == OEUF || this == CHENILLE || this == CHRYSALIDE
                || this == MONARQUE || this == COSMETIQUE;
    }

    /**
     * Mise de cote par la config (liste {@code archive.archived}).
     * Une boite archivee ne sort ni a la vitrine, ni au creatif, ni via /rebox give ;
     * une boite deja detenue ne s'ouvre pas, et le joueur la garde.
     */
    public boolean archived() {
        // Reads the config on every call; nothing is cached here.
        return ReboxConfig.isArchived(this);
    }

    /** En service : ni retiree ni archivee. */
    public boolean inService() {
        return !retired() && !archived();
    }

    /**
     * Tier qui remplace cette boite : une boite retiree renvoie le tier qui a pris
     * sa place, les autres se renvoient elles-memes.
     */
    public ReboxTier successor() {
        // Example: OEUF and COSMETIQUE both lead to TIER1. Every tier that is not retired returns
        // itself.
        return switch (this) {
            case OEUF, COSMETIQUE -> TIER1;
            case CHENILLE, CHRYSALIDE -> TIER2;
            case MONARQUE -> TIER3;
            default -> this;
        };
    }

    /** Rang base 0, ordre de declaration ({@code ordinal()}). */
    public int rank() { return ordinal(); }

    /**
     * Ids match without regard to case, so "TIER1" finds TIER1. A null or unknown id gives null.
     */
    @Nullable
    public static ReboxTier byId(String id) {
        if (id == null) return null;
        for (ReboxTier t : values()) if (t.id.equalsIgnoreCase(id)) return t;
        return null;
    }

}
