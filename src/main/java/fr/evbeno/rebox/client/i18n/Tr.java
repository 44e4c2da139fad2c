package fr.evbeno.rebox.client.i18n;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Traduction runtime français → anglais des libellés codés en dur, via le dictionnaire
 * {@code /assets/rebox/i18n/en.json} (correspondances exactes, puis remplacement de fragments).
 *
 * <p><b>Quelle préférence choisit la classe (lue dans l'ordre, la première trouvée gagne) :</b>
 * <ol>
 *   <li>{@code "fr"} ou {@code "en"} dans le client.json du mod : la préférence propre au joueur,
 *       toujours prioritaire.</li>
 *   <li>La langue sélectionnée dans le jeu vanilla.</li>
 * </ol>
 */
public final class Tr {

    private Tr() {}

    private static final Gson GSON = new Gson();

    // Dictionnaire chargé paresseusement au premier t() (double vérification sur loaded).

    private static volatile boolean loaded;

    private static Map<String, String> exact = new LinkedHashMap<>();
    private static List<String[]> phrases = new ArrayList<>();

    /** Traduit {@code s} en anglais si le joueur est en anglais, sinon le rend tel quel. */
    public static String t(String s) {
        // Null and empty labels come back unchanged, and French players never trigger the
        // dictionary load.
        if (s == null || s.isEmpty() || !isEnglish()) return s;
        ensureLoaded();
        // An exact match wins outright; fragment replacement only runs on labels with no exact
        // entry.
        String hit = exact.get(s);
        if (hit != null) return hit;
        if (phrases.isEmpty()) return s;
        String out = s;
        // Fragments apply in file order, each on the output of the previous one, so a later pair
        // can rewrite text an earlier pair produced.
        for (String[] p : phrases) out = out.replace(p[0], p[1]);
        return out;
    }

    /** {@code true} si le jeu est en anglais. La préférence du client.json prime, ensuite
     *  la langue du jeu. Si la langue du jeu est indisponible, c'est {@code false}. */
    public static boolean isEnglish() {
        try {
            String mode = preferenceDuJoueur();
            if ("fr".equals(mode)) return false;
            if ("en".equals(mode)) return true;
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.m_91102_() == null) return false;
            String sel = mc.m_91102_().m_264236_();
            // Codes such as "en_us" or "EN_GB" count as English; the ROOT locale keeps the
            // lowercasing independent of the system locale.
            return sel != null && sel.toLowerCase(java.util.Locale.ROOT).startsWith("en");
        } catch (Exception e) {
            // Any failure means untranslated French labels.
            return false;
        }
    }

    // Cache court de la préférence du joueur, pour éviter de relire le fichier à chaque libellé.
    // Relu depuis le disque au plus une fois par seconde.
    private static String preferenceLue = "";
    private static long preferenceRelueA;

    /** {@code "fr"}, {@code "en"} ou {@code ""} selon client.json (langue du mod). */
    private static synchronized String preferenceDuJoueur() {
        long maintenant = System.currentTimeMillis();
        // Within one second of the last read, the cached value is returned without touching the
        // disk.
        if (maintenant - preferenceRelueA < 1000L) return preferenceLue;
        preferenceRelueA = maintenant;
        // Reset before reading, so a missing file, bad JSON or an absent key all yield "", which
        // defers to the game language.
        preferenceLue = "";
        try {
            java.nio.file.Path p =
                    net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get()
                            .resolve("recraftcore").resolve("client.json");
            if (!Files.isRegularFile(p)) return preferenceLue;
            JsonObject o =
                    JsonParser.parseString(
                                    Files.readString(
                                            p, StandardCharsets.UTF_8))
                            .getAsJsonObject();
            // Any value other than "fr" or "en" also ends up deferring to the game language.
            if (o.has("modLanguage") && !o.get("modLanguage").isJsonNull())
                preferenceLue = o.get("modLanguage").getAsString();
        } catch (Exception ignored) {
        }
        return preferenceLue;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        synchronized (Tr.class) {
            if (loaded) return;
            Map<String, String> ex = new LinkedHashMap<>();
            List<String[]> ph = new ArrayList<>();
            try (InputStream in = Tr.class.getResourceAsStream("/assets/rebox/i18n/en.json")) {
                if (in != null) {
                    JsonObject root =
                            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                    .getAsJsonObject();
                    if (root.has("exact") && root.get("exact").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e :
                                root.getAsJsonObject("exact").entrySet()) {
                            // A non-string value throws, which abandons the rest of the file;
                            // entries read before it are kept.
                            ex.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                    if (root.has("phrases") && root.get("phrases").isJsonArray()) {
                        for (JsonElement el : root.getAsJsonArray("phrases")) {
                            if (!el.isJsonArray()) continue;
                            JsonArray pair = el.getAsJsonArray();
                            // Elements past the second are ignored, and shorter pairs are skipped.
                            if (pair.size() >= 2)
                                ph.add(new String[] {pair.get(0).getAsString(), pair.get(1).getAsString()});
                        }
                    }
                }
            } catch (Exception e) {
                Rebox.LOGGER.warn("[Rebox] Dictionnaire de traduction illisible : {}", e.toString());
            }
            // The maps are published whole and before the volatile flag, so a reader that sees
            // loaded true also sees them filled. A failed load still sets the flag and is not
            // retried.
            exact = ex;
            phrases = ph;
            loaded = true;
        }
    }
}
