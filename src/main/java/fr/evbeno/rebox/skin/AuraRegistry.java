package fr.evbeno.rebox.skin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue des auras, lu depuis {@code auras.json}.
 *
 * Une aura doit posseder les cinq couches de {@link #ROLES} ; sinon elle est
 * refusee. Le debit de ses emetteurs est ramene au budget de particules.
 */
public final class AuraRegistry {

    private AuraRegistry() { }

    /** Les cinq couches qu'une aura doit posseder. */
    private static final List<String> ROLES =
            List.of("body", "fill", "ambient", "signature", "furniture");

    /** Budget de particules par seconde pour l'ensemble d'une aura. */
    private static final double TOTAL_RATE = 60;

    /** Facteur applique au debit de chaque emetteur. */
    private static final double DENSITY = 0.5;

    private static final String FILE = "/assets/rebox/skin/auras.json";

    private static final Map<String, SkinAura> BY_ID = new LinkedHashMap<>();

    /** id -> source qui reserve l'aura. Absent quand elle n'en a pas. */
    private static final Map<String, String> SOURCES = new HashMap<>();

    /**
     * Both maps are emptied first, so a missing or unreadable file leaves no auras rather than
     * stale ones. An error partway through keeps the auras parsed before it.
     */
    public static synchronized void load() {
        BY_ID.clear();
        SOURCES.clear();
        try (InputStream in = AuraRegistry.class.getResourceAsStream(FILE)) {
            if (in == null) {
                Rebox.LOGGER.info("[Rebox] Aucune aura ({}).", FILE);
                return;
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("auras");
            if (arr == null) {
                return;
            }
            for (JsonElement el : arr) {
                SkinAura aura = parse(el.getAsJsonObject());
                // A repeated id replaces the earlier aura but keeps its first position in the
                // order.
                if (aura != null) BY_ID.put(aura.id(), aura);
            }
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Auras illisibles : {}", e.toString());
        }
        Rebox.LOGGER.info("[Rebox] Auras chargees : {}.", BY_ID.size());
    }

    private static SkinAura parse(JsonObject o) {
        String id = o.has("id") ? o.get("id").getAsString() : null;
        // An entry without a non-empty id is dropped. The name then defaults to the id and the
        // rarity to EPIC.
        if (id == null || id.isEmpty()) return null;
        String name = o.has("name") ? o.get("name").getAsString() : id;
        SkinRarity rarity = SkinRarity.byName(
                o.has("rarity") ? o.get("rarity").getAsString() : "EPIC");

        List<SkinEntry.Emitter> emitters = new ArrayList<>();
        JsonArray arr = o.getAsJsonArray("emitters");
        if (arr != null) {
            for (JsonElement e : arr) {
                SkinEntry.Emitter emitter = SkinRegistry.readEmitter(
                        e.getAsJsonObject(), id, 1.0);
                if (emitter != null) emitters.add(emitter);
            }
        }
        if (emitters.isEmpty()) {
            Rebox.LOGGER.warn("[Rebox] Aura {} sans emetteur, ignoree.", id);
            return null;
        }

        // Every role in ROLES needs at least one emitter. Several emitters may share a role.
        List<String> missing = new ArrayList<>();
        for (String role : ROLES) {
            boolean held = false;
            for (SkinEntry.Emitter e : emitters) {
                if (role.equals(e.role())) { held = true; break; }
            }
            if (!held) missing.add(role);
        }
        if (!missing.isEmpty()) {
            Rebox.LOGGER.error(
                    "[Rebox] Aura {} : couche(s) manquante(s) {}, refusee.", id, missing);
            return null;
        }

        // Runs on the file's raw rates, before scaling. Scaling multiplies every rate by the same
        // factor, so the comparison would give the same result afterwards.
        warnOnSignatureDensity(id, emitters);
        emitters = scaled(id, emitters);

        SkinEntry model = null;
        // An unreadable model drops only the model, not the aura.
        if (o.has("model") && o.get("model").isJsonObject()) {
            model = SkinRegistry.parseAuraModel(o.getAsJsonObject("model"), id, rarity);
            if (model == null) {
                Rebox.LOGGER.warn("[Rebox] Aura {} : element 3D illisible, ignore.", id);
            }
        }
        String source = o.has("source") ? o.get("source").getAsString() : null;
        if (source != null && !source.isBlank()) SOURCES.put(id, source);

        String permission = o.has("permission") ? o.get("permission").getAsString() : null;
        // A blank permission counts as none, so the aura is not exclusive.
        if (permission != null && permission.isBlank()) permission = null;

        return new SkinAura(id, name, rarity, Collections.unmodifiableList(emitters), model, permission);
    }

    /**
     * Compare le debit de la couche signature a celui des couches body, fill et
     * ambient, et signale chacune de ces couches dont le debit ne depasse pas
     * celui de la signature.
     */
    private static void warnOnSignatureDensity(String id, List<SkinEntry.Emitter> emitters) {
        double signature = 0;
        for (SkinEntry.Emitter e : emitters) {
            if ("signature".equals(e.role())) signature = Math.max(signature, e.rate());
        }
        // The strongest signature emitter is the reference. At a rate of 0, nothing is checked.
        if (signature <= 0) return;
        for (SkinEntry.Emitter e : emitters) {
            String role = e.role();
            if ("body".equals(role) || "fill".equals(role) || "ambient".equals(role)) {
                if (e.rate() <= signature) {
                    Rebox.LOGGER.warn(
                            "[Rebox] Aura {} : signature a {}/s, aussi dense que la couche {} ({}/s).",
                            id, signature, role, e.rate());
                }
            }
        }
    }

    /**
     * Ramene les emetteurs au budget de particules : chaque debit est multiplie
     * par {@link #DENSITY}, puis reduit encore si le total depasse {@link #TOTAL_RATE}.
     */
    private static List<SkinEntry.Emitter> scaled(String id, List<SkinEntry.Emitter> emitters) {
        // Example: raw rates 40, 50, 30, 20 and 10 give 75/s after DENSITY, which is above 60. The
        // factor becomes 0.5 × 60/75 = 0.4, and the rates become 16, 20, 12, 8 and 4, which sum to
        // 60.
        double total = 0;
        for (SkinEntry.Emitter e : emitters) total += e.rate() * DENSITY;
        double factor = DENSITY;
        if (total > TOTAL_RATE) {
            factor *= TOTAL_RATE / total;
            Rebox.LOGGER.warn("[Rebox] Aura {} : {} particules/s ramenees a {}.",
                    id, String.format("%.1f", total), (int) TOTAL_RATE);
        }
        // While DENSITY is 0.5, the factor stays at or below 0.5, so a new list is always built.
        if (factor == 1) return emitters;
        List<SkinEntry.Emitter> out = new ArrayList<>(emitters.size());
        for (SkinEntry.Emitter e : emitters) {
            out.add(new SkinEntry.Emitter(e.id(), e.role(), e.bone(),
                    e.anchorX(), e.anchorY(), e.anchorZ(), e.radius(), e.shape(),
                    e.colour(), e.motion(), e.size(), e.life(),
                    e.rate() * factor, e.note(), e.extra()));
        }
        return out;
    }

    public static SkinAura byId(String id) { return id == null ? null : BY_ID.get(id); }
    public static boolean exists(String id) { return id != null && BY_ID.containsKey(id); }

    /** L'aura est reservee a une permission : elle n'est pas tirable. */
    public static boolean exclusive(String id) {
        SkinAura a = byId(id);
        return a != null && a.exclusive();
    }

    /**
     * A copy, so callers cannot alter the catalogue.
     */
    public static List<SkinAura> all() { return List.copyOf(BY_ID.values()); }

    /** Identifiants tirables d'une rarete. */
    public static List<String> idsByRarity(SkinRarity rarity) {
        List<String> out = new ArrayList<>();
        for (SkinAura a : BY_ID.values()) {
            if (a.rarity() == rarity && drawable(a)) out.add(a.id());
        }
        return out;
    }

    public static int size() { return BY_ID.size(); }

    /** Source qui reserve cette aura, ou null quand elle n'en a pas. */
    public static String source(String id) { return id == null ? null : SOURCES.get(id); }

    /** Vrai quand l'aura peut rejoindre un tirage : ni exclusive ni reservee a une source. */
    public static boolean drawable(SkinAura a) {
        // An aura held back by either a permission or a source never enters a draw.
        return a != null && !a.exclusive() && !SOURCES.containsKey(a.id());
    }
}
