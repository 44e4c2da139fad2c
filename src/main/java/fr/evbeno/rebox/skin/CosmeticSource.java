package fr.evbeno.rebox.skin;

import java.util.ArrayList;
import java.util.List;

/**
 * D'o\u00f9 vient le droit au cosm\u00e9tique.
 *
 * Un mod\u00e8le ou une aura peuvent \u00eatre r\u00e9serv\u00e9s \u00e0 une source : le Pass de saison, le pack
 * fondateur. R\u00e9serv\u00e9 signifie : jamais dans une box, il s'obtient autrement.
 */
public final class CosmeticSource {

    private CosmeticSource() { }

    /** Identifiants de source reconnus. */
    public static final String PASS = "pass";        // Pass de saison
    public static final String FOUNDER = "founder"; // Pack fondateur

    /** Source d'un mod\u00e8le, sinon d'une aura. Renvoie null si aucune source n'est d\u00e9clar\u00e9e. */
    public static String of(String id) {
        // Model sources are checked first. An id with a source in both registries reports the
        // model's source.
        String s = SkinRegistry.source(id);
        return s != null ? s : AuraRegistry.source(id);
    }

    /** True si le cosm\u00e9tique est r\u00e9serv\u00e9 \u00e0 une source et ne tombe jamais dans une box. */
    public static boolean reserved(String id) {
        // Any declared source counts, including identifiers other than PASS and FOUNDER.
        return of(id) != null;
    }

    /**
     * Libell\u00e9 lisible d'une source : une source inconnue rend l'identifiant brut,
     * {@code null} rend une cha\u00eene vide.
     */
    public static String label(String source) {
        if (PASS.equals(source)) return "Pass de saison";
        if (FOUNDER.equals(source)) return "Pack fondateur";
        return source == null ? "" : source;
    }

    /** Phrase d'acquisition pour une source, vide si elle est inconnue. */
    public static String hint(String source) {
        if (PASS.equals(source)) return "Se gagne dans le pass de saison (/pass)";
        if (FOUNDER.equals(source)) return "R\u00e9serv\u00e9 au pack fondateur de la saison";
        return "";
    }

    /** Tous les cosm\u00e9tiques d'une source, mod\u00e8les puis auras. */
    public static List<String> idsOf(String source) {
        List<String> out = new ArrayList<>();
        // A null source yields an empty list rather than matching entries that have no source.
        if (source == null) return out;
        for (String id : SkinRegistry.allIds()) {
            if (source.equals(SkinRegistry.source(id))) out.add(id);
        }
        for (SkinAura a : AuraRegistry.all()) {
            if (source.equals(AuraRegistry.source(a.id()))) out.add(a.id());
        }
        return out;
    }
}
