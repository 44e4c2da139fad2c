package fr.evbeno.rebox.client.pass;

import fr.evbeno.rebox.client.ClientNav;
import fr.evbeno.rebox.network.PassStateS2C;
import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.SkinRegistry;
import fr.evbeno.rebox.skin.SkinSlot;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** État client du Battle Pass, reçu du serveur et lu par le HUD, l'animation et l'écran. */
public final class ClientPass {

    private ClientPass() {}

    //  État reçu du serveur.

    @Nullable private static PassStateS2C state;
    /** Paliers free/paid déjà réclamés, réplique du serveur. */
    private static Set<Integer> claimedFree = new HashSet<>();
    private static Set<Integer> claimedPaid = new HashSet<>();

    /** Palier déjà réclamé, depuis le miroir client de la progression joueur. */
    public static boolean claimed(int level, boolean premium) {
        return (premium ? claimedPaid : claimedFree).contains(level);
    }

    /** Palier réclamable clientside : passe active, palier atteint, récompense présente,
     *  jamais réclamée. Le HUD et l'écran s'en servent pour n'afficher le « à réclamer »
     *  que quand c'est honnêtement vrai. */
    public static boolean claimable(int level, boolean premium) {
        // A level above the reached level, or a disabled pass, is never claimable.
        if (state == null || !state.enabled || level > level()) return false;
        if (reward(level, premium).isEmpty() || claimed(level, premium)) return false;
        // The free track needs nothing more; the paid track also needs the paid pass.
        return !premium || state.premium;
    }

    /** {@code true} s'il existe un palier en attente de réclamation. */
    public static boolean anyClaimable() {
        // Levels run from 1 to the reached level, which is already capped at levels(), and the
        // scan stops at the first hit.
        for (int l = 1; l <= level(); l++) {
            if (claimable(l, false) || claimable(l, true)) return true;
        }
        return false;
    }

    /** Reçoit un état complet du serveur. */
    public static void accept(PassStateS2C s) {
        state = s;
        claimedFree = new HashSet<>(s.claimedFree);
        claimedPaid = new HashSet<>(s.claimedPaid);
        Minecraft mc = Minecraft.m_91087_();
        // An open pass screen is refreshed in place; the server's open flag only opens one when
        // none is showing.
        if (mc.f_91080_ instanceof PassScreen open) {
            open.refresh();
        } else if (s.open) {
            // Ouverture demandée par le serveur : on ouvre l'écran.
            ClientNav.openRoot(new PassScreen());
        }
    }

    @Nullable public static PassStateS2C state() { return state; }

    /** Nombre de paliers (longueur des parcours). 0 si pas encore reçu. */
    public static int levels() {
        // If the tracks differ in length, the shorter one sets the count and the extra entries are
        // ignored.
        return state == null ? 0 : Math.min(state.free.size(), state.paid.size());
    }

    /** Palier atteint (0 à [#levels()]). */
    public static int level() {
        // Integer division: xp 250 with 100 per level gives level 2, capped at levels().
        return state == null ? 0 : Math.min(levels(), state.xp / state.xpPerLevel);
    }

    /** Progression vers le prochain palier, 0..1 (1 au palier max). */
    public static float progress() {
        if (state == null) return 0f;
        if (level() >= levels()) return 1f;
        // Same example: 250 % 100 / 100 gives 0.5.
        return (float) (state.xp % state.xpPerLevel) / state.xpPerLevel;
    }

    /** true si le joueur possède le pass payant. */
    public static boolean premium() {
        return state != null && state.premium;
    }

    /** Clé de la récompense au palier {@code level} (1..[#levels]) pour la piste donnée. */
    public static String reward(int level, boolean premium) {
        if (state == null || level < 1 || level > levels()) return "";
        // Levels are 1-based; the lists are 0-based.
        return premium ? state.paid.get(level - 1) : state.free.get(level - 1);
    }

    //  Catalogue local

    // Les parcours ne portent que des clés : nom, slot et rareté s'obtiennent ici.

    public static int shardsOf(String reward) {
        if (reward == null || !reward.startsWith("shards:")) return 0;
        // The prefix is 7 characters, so "shards: 25" gives 25; negative or non-numeric amounts
        // give 0.
        try { return Math.max(0, Integer.parseInt(reward.substring(7).trim())); }
        catch (NumberFormatException e) { return 0; }
    }

    public static String nameOf(String reward) {
        int shards = shardsOf(reward);
        // Shards are checked before the aura lookup.
        if (shards > 0) return "+" + shards + " \u2726";
        var aura = AuraRegistry.byId(reward);
        if (aura != null) return aura.name();
        if (reward == null || reward.isEmpty()) return "";
        // Autres clés : nom lisible depuis la clé.
        return Character.toUpperCase(reward.charAt(0)) + reward.substring(1).replace('_', ' ');
    }

    @Nullable
    public static fr.evbeno.rebox.skin.SkinRarity rarityOf(String reward) {
        // A skin id takes precedence over an aura with the same id.
        var s = SkinRegistry.byId(reward);
        if (s != null) return s.rarity();
        var a = AuraRegistry.byId(reward);
        return a != null ? a.rarity() : null;
    }

    @Nullable
    public static SkinSlot slotOf(String reward) {
        var s = SkinRegistry.byId(reward);
        if (s != null) return s.slot();
        return AuraRegistry.exists(reward)
                ? SkinSlot.AURA : null;
    }

    /** Catégorie lisible pour les tooltips : « Tête », « Aura », « Éclats de skin »… */
    public static String kindOf(String reward) {
        if (shardsOf(reward) > 0) return "Éclats de skin";
        var slot = slotOf(reward);
        if (slot == null) return "";
        // This switch has no default, so adding a slot constant will not compile until it gets a
        // case here.
        return switch (slot) {
            case HEAD -> "Tête";
            case BODY -> "Corps";
            case MULTI -> "Tenue";
            case ARM_RIGHT -> "Bras";
            case AURA -> "Aura";
        };
    }
}
