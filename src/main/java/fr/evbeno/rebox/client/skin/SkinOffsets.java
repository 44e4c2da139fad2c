package fr.evbeno.rebox.client.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.SkinEntry;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Calages <b>manuels</b> des cosmétiques, persistés dans
 * {@code rebox-data/skin-offsets.json}. Ces valeurs, lorsqu'elles existent, l'emportent
 * sur celles du manifeste ({@code offsetFor}).
 *
 * <p>Forme du fichier :
 * <pre>{
 *   "entries": { "&lt;id&gt;": { "scale": 1.0, "anchors": {
 *       "head": [0.0, 0.0, 0.0] } } }
 * }</pre>
 */
public final class SkinOffsets {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** id de cosmétique → (ancre → [x, y, z] en blocs). */
    private static final Map<String, Map<String, double[]>> OFFSETS = new LinkedHashMap<>();
    /** id de cosmétique → échelle réglée à la main. */
    private static final Map<String, Double> SCALES = new LinkedHashMap<>();
    /**
     * Set before reading, so load runs at most once. A missing or unreadable file is never read
     * again, and from then on the maps change only through the methods below.
     */
    private static volatile boolean loaded;

    private SkinOffsets() {
    }

    private static Path file() {
        return FMLPaths.GAMEDIR.get().resolve("rebox-data").resolve("skin-offsets.json");
    }

    /** Charge le fichier (idempotent). Tolérant aux fichiers illisibles. */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Path path = file();
        if (!Files.isRegularFile(path)) {
            return;
        }
        // On any parse error (root not an object, an entry not an object, a non-numeric value), a
        // warning is logged. Entries read before the failure stay in the maps.
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject entries = root.getAsJsonObject("entries");
            if (entries == null) {
                return;
            }
            for (String id : entries.keySet()) {
                JsonObject e = entries.getAsJsonObject(id);
                if (e.has("scale")) {
                    SCALES.put(id, e.get("scale").getAsDouble());
                }
                JsonObject anchors = e.getAsJsonObject("anchors");
                if (anchors == null) {
                    continue;
                }
                Map<String, double[]> byAnchor = new LinkedHashMap<>();
                for (String anchor : anchors.keySet()) {
                    JsonArray arr = anchors.getAsJsonArray(anchor);
                    // Arrays shorter than three are skipped, and elements past the third are
                    // ignored.
                    if (arr.size() >= 3) {
                        byAnchor.put(anchor, new double[]{arr.get(0).getAsDouble(),
                                                          arr.get(1).getAsDouble(),
                                                          arr.get(2).getAsDouble()});
                    }
                }
                // An id whose anchors were all skipped gets no OFFSETS entry, though its scale may
                // still load.
                if (!byAnchor.isEmpty()) {
                    OFFSETS.put(id, byAnchor);
                }
            }
            Rebox.LOGGER.info("[Rebox] Calages manuels charges : {} cosmetique(s).", OFFSETS.size());
        } catch (Exception e) {
            Rebox.LOGGER.warn("[Rebox] Calages manuels illisibles : {}", e.toString());
        }
    }

    /** Réécrit le fichier ; renvoie son chemin, ou null si l'écriture a échoué. */
    @Nullable
    public static synchronized Path save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("_note", "Calage manuel des cosmetiques. Un decalage par ancre, "
                    + "en blocs, applique avant l'echelle. Ces valeurs remplacent celles du manifeste.");
            JsonObject entries = new JsonObject();
            // Every id with a manual anchor offset or a manual scale gets an entry.
            Set<String> ids = new LinkedHashSet<>(OFFSETS.keySet());
            ids.addAll(SCALES.keySet());
            for (String id : ids) {
                JsonObject entry = new JsonObject();
                Double scale = SCALES.get(id);
                if (scale != null) {
                    entry.addProperty("scale", round(scale));
                }
                JsonObject anchors = new JsonObject();
                for (Map.Entry<String, double[]> a : OFFSETS.getOrDefault(id, Map.of()).entrySet()) {
                    JsonArray arr = new JsonArray();
                    for (double v : a.getValue()) {
                        arr.add(round(v));
                    }
                    anchors.add(a.getKey(), arr);
                }
                entry.add("anchors", anchors);
                entries.add(id, entry);
            }
            root.add("entries", entries);
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
            return path;
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Ecriture des calages impossible : {}", e.toString());
            return null;
        }
    }

    /** Arrondi à cinq décimales. */
    private static double round(double v) {
        // Example: 0.123456 × 1e5 = 12345.6, which rounds to 12346, giving 0.12346.
        return Math.round(v * 1e5) / 1e5;
    }

    // -------------------------------------------------------------------- lecture

    /** Décalage effectif d'une ancre (manuel en priorité, sinon celui du manifeste). */
    public static double[] offset(SkinEntry entry, String anchor) {
        load();
        Map<String, double[]> byAnchor = OFFSETS.get(entry.id());
        // A manual offset is returned as the stored array itself, so writing into it changes the
        // saved offset.
        double[] manual = byAnchor == null ? null : byAnchor.get(anchor);
        return manual != null ? manual : entry.offsetFor(anchor);
    }

    /** Échelle effective (manuelle en priorité). */
    public static double scale(SkinEntry entry) {
        load();
        Double manual = SCALES.get(entry.id());
        return manual != null ? manual : entry.scale();
    }

    /** Indique si un réglage manuel existe pour cette ancre. */
    public static boolean isManual(SkinEntry entry, String anchor) {
        load();
        Map<String, double[]> byAnchor = OFFSETS.get(entry.id());
        return byAnchor != null && byAnchor.containsKey(anchor);
    }

    // ----------------------------------------------------------------- écriture

    /** Décale une ancre de (dx, dy, dz) blocs par rapport à son réglage courant. */
    public static void nudge(SkinEntry entry, String anchor, double dx, double dy, double dz) {
        // Starts from the effective offset, so the first nudge turns the manifest value into a
        // manual one.
        double[] cur = offset(entry, anchor);
        set(entry, anchor, cur[0] + dx, cur[1] + dy, cur[2] + dz);
    }

    /** Pose le décalage absolu d'une ancre. */
    public static void set(SkinEntry entry, String anchor, double x, double y, double z) {
        load();
        // A new array each time, so arrays handed out earlier by offset() keep their old values.
        OFFSETS.computeIfAbsent(entry.id(), k -> new LinkedHashMap<>()).put(anchor, new double[]{x, y, z});
    }

    /** Multiplie l'échelle par {@code factor} (bornée entre 0.05 et 4). */
    public static void scaleBy(SkinEntry entry, double factor) {
        load();
        // Clamped after multiplying: 3.0 × 2 = 6.0 is stored as 4.0. Any call, even with factor 1,
        // makes the scale manual.
        double next = Math.max(0.05, Math.min(4.0, scale(entry) * factor));
        SCALES.put(entry.id(), next);
    }

    /** Efface le réglage manuel d'une ancre. */
    public static void reset(SkinEntry entry, String anchor) {
        load();
        Map<String, double[]> byAnchor = OFFSETS.get(entry.id());
        if (byAnchor != null) {
            byAnchor.remove(anchor);
            // Dropping the empty map keeps count() to ids with at least one manual anchor.
            if (byAnchor.isEmpty()) {
                OFFSETS.remove(entry.id());
            }
        }
    }

    /** Efface tout réglage manuel (échelle comprise) du cosmétique. */
    public static void resetAll(SkinEntry entry) {
        load();
        OFFSETS.remove(entry.id());
        SCALES.remove(entry.id());
    }

    /** Nombre de cosmétiques ayant un calage manuel d'ancre. */
    public static int count() {
        load();
        return OFFSETS.size();
    }
}
