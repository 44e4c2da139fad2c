package fr.evbeno.rebox.skin;

import com.google.gson.Gson;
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
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** <p>Registre des skins, lu depuis {@code assets/rebox/skin/manifest.json}.</p> */
public final class SkinRegistry {

    private static final Gson GSON = new Gson();
    private static final String MANIFEST = "/assets/rebox/skin/manifest.json";

    private static final Map<String, SkinEntry> BY_ID = new LinkedHashMap<>();
    private static final Map<SkinSlot, List<SkinEntry>> BY_SLOT = new EnumMap<>(SkinSlot.class);
    /** Origine declaree de certains skins ({@code source} au manifeste). */
    private static final Map<String, String> SOURCES = new HashMap<>();

    /**
     * Volatile so isLoaded can read the flag without taking the load lock.
     */
    private static volatile boolean loaded;

    private SkinRegistry() {}

    /** Charge (ou recharge) le manifeste. */
    public static synchronized void load() {
        // Reload starts from empty maps, so entries gone from the manifest disappear.
        BY_ID.clear();
        BY_SLOT.clear();
        SOURCES.clear();
        // Overrides must be loaded before any entry is parsed, because parse reads
        // RARITY_OVERRIDES to pick each rarity.
        loadRarityOverrides();
        int skipped = 0;
        try (InputStream in = SkinRegistry.class.getResourceAsStream(MANIFEST)) {
            if (in == null) {
                // Pas de manifeste : registre vide.
                Rebox.LOGGER.info("[Rebox] Aucun manifeste de skins ({}) : registre vide.", MANIFEST);
                loaded = true;
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement entries = root.get("entries");
            if (entries != null && entries.isJsonArray()) {
                for (JsonElement el : entries.getAsJsonArray()) {
                    // An element that is not an object throws into the catch below. Entries added
                    // before it stay registered and the rest of the manifest is not read.
                    JsonObject o = el.getAsJsonObject();
                    SkinEntry entry = parse(o);
                    if (entry == null) { skipped++; continue; }
                    // Identifiant duplique : on garde le premier.
                    if (BY_ID.putIfAbsent(entry.id(), entry) == null) {
                        // Each slot list keeps manifest order.
                        BY_SLOT.computeIfAbsent(entry.slot(), k -> new ArrayList<>()).add(entry);
                    }
                }
            }
        } catch (Exception e) {
            // Manifeste illisible : on journalise sans planter.
            Rebox.LOGGER.error("[Rebox] Lecture du manifeste de skins impossible : {}", e.toString());
        }
        // Set even after a read failure, so isLoaded only says a load was attempted, not that it
        // succeeded.
        loaded = true;
        Rebox.LOGGER.info("[Rebox] Skins charges : {} entree(s){}.", BY_ID.size(),
                skipped > 0 ? " (" + skipped + " ignoree(s))" : "");
    }

    /**
     * <p>Construit l'entree d'une aura a partir de son modele, ancree par defaut a la racine. Passe
     * par le meme chemin de lecture que le manifeste.</p>
     */
    static SkinEntry parseAuraModel(JsonObject m, String auraId, SkinRarity rarity) {
        // Works on a copy so the properties added below do not change the caller's model object.
        JsonObject o = m.deepCopy();
        o.addProperty("id", auraId);
        o.addProperty("slot", SkinSlot.AURA.key);
        o.addProperty("rarity", rarity.name());
        // Aura defaults point under geo/aura and textures/aura rather than the skin folders parse
        // would use. For example, aura "halo" gives "geo/aura/halo.geo.json".
        if (!o.has("model")) o.addProperty("model", "geo/aura/" + auraId + ".geo.json");
        if (!o.has("texture")) o.addProperty("texture", "textures/aura/" + auraId + ".png");
        if (!o.has("anchors")) {
            JsonArray anchors = new JsonArray();
            anchors.add("root");
            o.add("anchors", anchors);
        }
        o.remove("available");
        return parse(o);
    }

    /** Construit une {@link SkinEntry} depuis un enregistrement JSON, ou {@code null} si invalide. */
    private static SkinEntry parse(JsonObject o) {
        String id = optString(o, "id", null);
        if (id == null || id.isEmpty()) return null;
        // An explicit boolean false drops the entry and an absent flag keeps it. parseAuraModel
        // removes the flag, so aura entries always pass this gate.
        if (!(o.has("available") && !o.get("available").getAsJsonPrimitive().isBoolean()
                || !o.has("available") || o.get("available").getAsBoolean())) {
            return null; // l'entree existe au catalogue mais n'est pas jouable
        }
        // Slot keys are lowercased before lookup, so "AURA" and "aura" match the same slot.
        SkinSlot slot = SkinSlot.byKey(optString(o, "slot", "").toLowerCase());
        if (slot == null) return null;

        // Une rarete deplacee dans rarity.json l'emporte sur celle declaree au catalogue.
        SkinRarity rarity = RARITY_OVERRIDES.containsKey(id) ? RARITY_OVERRIDES.get(id)
                : SkinRarity.byName(optString(o, "rarity", "COMMON"));

        // Paths default from the id. For example, id "crown" gives "geo/skin/crown.geo.json" and
        // "textures/skin/crown.png", both under the "rebox" namespace.
        String model = optString(o, "model", "geo/skin/" + id + ".geo.json");
        String texture = optString(o, "texture", "textures/skin/" + id + ".png");
        boolean glow = o.has("glow") && o.get("glow").getAsBoolean();
        double scale = o.has("scale") ? o.get("scale").getAsDouble() : 0.5;
        double offX = -0.5, offY = -0.0625, offZ = -0.5;
        if (o.has("offset") && o.get("offset").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("offset");
            // An offset with fewer than three values keeps all three defaults, not just the
            // missing ones.
            if (arr.size() >= 3) {
                offX = arr.get(0).getAsDouble();
                offY = arr.get(1).getAsDouble();
                offZ = arr.get(2).getAsDouble();
            }
        }
        List<String> anchors = new ArrayList<>();
        if (o.has("anchors") && o.get("anchors").isJsonArray()) {
            for (JsonElement ae : o.getAsJsonArray("anchors")) {
                String a = ae.getAsString();
                if (a != null && !a.isEmpty()) anchors.add(a);
            }
        }
        // Sans ancrage declare, le skin se pose sur la tete.
        if (anchors.isEmpty()) anchors.add("head");

        // Ecart propre a chaque ancrage.
        Map<String, double[]> offsets = new LinkedHashMap<>();
        if (o.has("offsets") && o.get("offsets").isJsonObject()) {
            JsonObject byAnchor = o.getAsJsonObject("offsets");
            for (String anchor : byAnchor.keySet()) {
                JsonArray arr = byAnchor.getAsJsonArray(anchor);
                // An anchor offset with fewer than three values is skipped, leaving that anchor
                // without its own offset.
                if (arr == null || arr.size() < 3) continue;
                offsets.put(anchor, new double[] { arr.get(0).getAsDouble(), arr.get(1).getAsDouble(), arr.get(2).getAsDouble() });
            }
        }

        // Enregistrements d'animation, dans l'ordre du manifeste. Un skin n'en porte aucun tant que
        // rien ne les declare.
        List<SkinEntry.Clip> clips = new ArrayList<>();
        if (o.has("clips") && o.get("clips").isJsonArray()) {
            for (JsonElement ce : o.getAsJsonArray("clips")) {
                JsonObject co = ce.getAsJsonObject();
                String name = optString(co, "name", null);
                if (name == null || name.isEmpty()) continue;
                double length = co.has("length") ? co.get("length").getAsDouble() : 0.0;
                // Clips loop unless "loop" is given and false.
                boolean loop = !co.has("loop") || co.get("loop").getAsBoolean();
                // L'identifiant long est repris de l'export s'il est fourni, sinon compose ici.
                String longName = optString(co, "id", "animation." + id + "." + name);
                String role = optString(co, "role", "idle");
                clips.add(new SkinEntry.Clip(name, longName, role, length, loop));
            }
        }

        // Emetteurs de particules ; ceux qui sont invalides sont ecartes.
        List<SkinEntry.Emitter> particles = new ArrayList<>();
        if (o.has("particles") && o.get("particles").isJsonArray()) {
            for (JsonElement pe : o.getAsJsonArray("particles")) {
                // The skin scale is passed so emitter anchor and radius match the displayed model
                // size.
                SkinEntry.Emitter emitter = parseEmitter(pe.getAsJsonObject(), id, scale);
                if (emitter != null) particles.add(emitter);
            }
        }

        // La nappe et ses panneaux. La texture de nappe est facultative.
        String membraneTex = optString(o, "membraneTexture", null);
        List<SkinEntry.Membrane> membranes = new ArrayList<>();
        if (o.has("membranes") && o.get("membranes").isJsonArray()) {
            for (JsonElement me : o.getAsJsonArray("membranes")) {
                SkinEntry.Membrane panel = parseMembrane(me.getAsJsonObject(), id);
                if (panel != null) membranes.add(panel);
            }
        }

        // Nombre d'images de la texture : {@code textureFrameCount} prime, {@code textureFrames}
        // est accepte en repli.
        int frames = o.has("textureFrameCount") ? o.get("textureFrameCount").getAsInt()
                : o.has("textureFrames") ? o.get("textureFrames").getAsInt() : 1;
        double fps = o.has("textureFps") ? o.get("textureFps").getAsDouble() : 10.0;
        // The fps is checked only for animated textures, so a single-frame texture keeps whatever
        // fps was given.
        if (frames > 1 && fps <= 0) {
            Rebox.LOGGER.warn("[Rebox] Skin {} : textureFps invalide, dix par defaut.", id);
            fps = 10.0;
        }

        // Origine declaree : ces skins sont exclus des tirages.
        String source = optString(o, "source", null);
        // Recording happens during parsing, so a skin with a source is left out of idsByRarity and
        // drawIds. An aura built by parseAuraModel with a source is recorded here too, until the
        // next load clears it. A duplicate id, which load drops, records nothing.
        if (source != null && !source.isBlank() && !BY_ID.containsKey(id)) SOURCES.put(id, source);

        return new SkinEntry(id, slot, Collections.unmodifiableList(anchors), rarity,
                new ResourceLocation("rebox", model), new ResourceLocation("rebox", texture),
                glow, scale, offX, offY, offZ, Collections.unmodifiableMap(offsets),
                Collections.unmodifiableList(clips), Collections.unmodifiableList(particles),
                membraneTex != null && !membraneTex.isEmpty() ? new ResourceLocation("rebox", membraneTex) : null,
                Collections.unmodifiableList(membranes), Math.max(1, frames), fps);
    }

    /** <p>Acces au sein du paquet a la lecture d'un emetteur.</p> */
    static SkinEntry.Emitter readEmitter(JsonObject o, String skinId, double scale) {
        return parseEmitter(o, skinId, scale);
    }

    /**
     * <p>Lit un emetteur de particules. Sans {@code bone}, il n'y a rien a rattacher : l'emetteur
     * est ecarte avec un avertissement.</p>
     */
    private static SkinEntry.Emitter parseEmitter(JsonObject o, String skinId, double scale) {
        String id = optString(o, "id", null);
        if (id == null || id.isEmpty()) return null;
        String role = optString(o, "role", "");
        String bone = optString(o, "bone", null);
        if (bone == null || bone.isEmpty()) {
            Rebox.LOGGER.warn("[Rebox] Skin {} : emetteur '{}' sans os, ignore.", skinId, id);
            return null;
        }
        double ax = 0, ay = 0, az = 0;
        if (o.has("anchor") && o.get("anchor").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("anchor");
            if (arr.size() >= 3) {
                // Pixels to blocks, then to model scale. For example, 8 px at scale 0.5 gives 8 /
                // 16 * 0.5 = 0.25.
                ax = arr.get(0).getAsDouble() / 16.0 * scale;
                ay = arr.get(1).getAsDouble() / 16.0 * scale;
                az = arr.get(2).getAsDouble() / 16.0 * scale;
            }
        }
        // Pixels ramenes en blocs, puis a l'echelle du modele affiche.
        double radius = (o.has("radius") ? o.get("radius").getAsDouble() : 0.0) / 16.0 * scale;
        // With no shape given, the emitter id is used as the shape.
        String shape = optString(o, "shape", id);
        int colour = parseColour(optString(o, "colour", null));
        String motion = optString(o, "motion", "drift");
        double size = o.has("size") ? o.get("size").getAsDouble() : 0.25;
        int life = o.has("life") ? o.get("life").getAsInt() : 24;
        double rate = o.has("rate") ? o.get("rate").getAsDouble() : 8.0;
        String note = optString(o, "note", "");
        return new SkinEntry.Emitter(id, role, bone, ax, ay, az, radius,
                shape, colour, motion, size, life, rate, note, readExtra(o, scale));
    }

    /**
     * <p>Relit les parametres avances d'un emetteur. Chaque champ garde son defaut s'il est omis.
     * La vitesse est ramenee par tick (divisee par 20), l'acceleration par tick carre (divisee
     * par 400).</p>
     */
    private static SkinEntry.Emitter.Extra readExtra(JsonObject o, double scale) {
        SkinEntry.Emitter.Extra d = SkinEntry.Emitter.Extra.defaults();
        String volume = optString(o, "volume", d.volume());
        boolean fill = o.has("fill") && o.get("fill").getAsBoolean();
        // The default speed is also divided, so defaults are in per-second units too. For example,
        // 10 gives 0.5 per tick. Speed is not multiplied by the model scale.
        double speed = (o.has("speed") ? o.get("speed").getAsDouble() : d.speed()) / 20.0;
        double ax = 0, ay = 0, az = 0;
        if (o.has("accel") && o.get("accel").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("accel");
            if (arr.size() >= 3) {
                // For example, an acceleration of 20 gives 20 / 400 = 0.05 per tick squared.
                // Unlike anchors, it is not scaled by the model.
                ax = arr.get(0).getAsDouble() / 400.0;
                ay = arr.get(1).getAsDouble() / 400.0;
                az = arr.get(2).getAsDouble() / 400.0;
            }
        }
        double drag = o.has("drag") ? o.get("drag").getAsDouble() : d.drag();
        int cap = o.has("cap") ? o.get("cap").getAsInt() : d.cap();
        boolean spinRandom = false;
        double spinRate = 0;
        if (o.has("spin") && o.get("spin").isJsonObject()) {
            JsonObject spin = o.getAsJsonObject("spin");
            spinRandom = spin.has("random") && spin.get("random").getAsBoolean();
            spinRate = spin.has("rate") ? spin.get("rate").getAsDouble() : 0;
        }
        double fadeIn = d.fadeIn();
        double fadeOut = d.fadeOut();
        if (o.has("fade") && o.get("fade").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("fade");
            // Both fade values are needed; with fewer than two, both defaults stay.
            if (arr.size() >= 2) {
                fadeIn = arr.get(0).getAsDouble();
                fadeOut = arr.get(1).getAsDouble();
            }
        }
        String facing = optString(o, "facing", d.facing());
        boolean stretch = o.has("stretch") && o.get("stretch").getAsBoolean();
        boolean blend = o.has("blend") && o.get("blend").getAsBoolean();
        boolean follow = false;
        if (o.has("local") && o.get("local").isJsonObject()) {
            JsonObject local = o.getAsJsonObject("local");
            follow = local.has("position") && local.get("position").getAsBoolean();
            // This warning is logged once for every emitter that sets the flag.
            if (local.has("rotation") && local.get("rotation").getAsBoolean())
                Rebox.LOGGER.warn("[Rebox] local.rotation ignore : non implemente.");
        }
        double jSize = 0, jLife = 0, jSpeed = 0;
        if (o.has("jitter") && o.get("jitter").isJsonObject()) {
            JsonObject j = o.getAsJsonObject("jitter");
            jSize = j.has("size") ? j.get("size").getAsDouble() : 0;
            jLife = j.has("life") ? j.get("life").getAsDouble() : 0;
            jSpeed = j.has("speed") ? j.get("speed").getAsDouble() : 0;
        }
        return new SkinEntry.Emitter.Extra(volume, fill, speed, ax, ay, az, drag, cap,
                spinRandom, spinRate, fadeIn, fadeOut, facing, stretch, follow, blend,
                jSize, jLife, jSpeed);
    }

    /**
     * <p>Lit un panneau a quatre coins, chacun un os et trois coordonnees. Sans quatre coins, le
     * panneau est ecarte avec un avertissement ; un coin incomplet l'ecarte sans message.</p>
     */
    private static SkinEntry.Membrane parseMembrane(JsonObject o, String skinId) {
        JsonElement cornersEl = o.get("corners");
        // Exactly four corners are accepted, so five are rejected as well.
        if (cornersEl == null || !cornersEl.isJsonArray() || cornersEl.getAsJsonArray().size() != 4) {
            Rebox.LOGGER.warn("[Rebox] Skin {} : panneau de membrane sans quatre coins, ignore.", skinId);
            return null;
        }
        List<SkinEntry.Corner> corners = new ArrayList<>(4);
        for (JsonElement ce : cornersEl.getAsJsonArray()) {
            JsonObject co = ce.getAsJsonObject();
            String bone = optString(co, "bone", null);
            if (bone == null || bone.isEmpty()) return null;
            JsonArray at = co.getAsJsonArray("at");
            if (at == null || at.size() < 3) return null;
            corners.add(new SkinEntry.Corner(bone, at.get(0).getAsFloat(), at.get(1).getAsFloat(), at.get(2).getAsFloat()));
        }
        float u0 = 0, v0 = 0, u1 = 1, v1 = 1;
        if (o.has("uv") && o.get("uv").isJsonObject()) {
            JsonObject uv = o.getAsJsonObject("uv");
            // UVs are given in pixels on a 256-pixel sheet. For example, 64 gives 0.25. When "uv"
            // is present, all four keys must be there; a missing one throws.
            u0 = uv.get("u0").getAsFloat() / MEMBRANE_SHEET;
            v0 = uv.get("v0").getAsFloat() / MEMBRANE_SHEET;
            u1 = uv.get("u1").getAsFloat() / MEMBRANE_SHEET;
            v1 = uv.get("v1").getAsFloat() / MEMBRANE_SHEET;
        }
        return new SkinEntry.Membrane(Collections.unmodifiableList(corners), u0, v0, u1, v1);
    }

    private static final float MEMBRANE_SHEET = 256f;

    /** Une couleur {@code #rrggbb} en entier ; invalide, on prend le blanc, sans planter. */
    private static int parseColour(String raw) {
        if (raw == null || raw.isBlank()) return 0xFFFFFF;
        String hex = raw.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            // Only the low 24 bits are kept. For example, "#ff8800" gives 0xFF8800. Eight digits
            // that fit in an int lose their top byte, and values too large for an int fall back to
            // white.
            return Integer.parseInt(hex, 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return 0xFFFFFF;
        }
    }

    private static String optString(JsonObject o, String key, String def) {
        // A JSON null counts as absent and yields the default.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    /** {@code true} si le chargement a eu lieu au moins une fois. */
    public static boolean isLoaded() { return loaded; }

    /** Nombre d'entrees chargees. */
    public static int size() { return BY_ID.size(); }

    /** Entree par identifiant, ou {@code null} si inconnue. */
    public static SkinEntry byId(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /** {@code true} si l'identifiant designe un skin connu. */
    public static boolean exists(String id) {
        return id != null && BY_ID.containsKey(id);
    }

    /** Copie defensive de toutes les entrees. */
    public static List<SkinEntry> all() { return List.copyOf(BY_ID.values()); }

    /** Entrees d'un emplacement donne (liste vide si aucune). */
    public static List<SkinEntry> bySlot(SkinSlot slot) {
        // A copy, so callers cannot change the registry's slot lists.
        return List.copyOf(BY_SLOT.getOrDefault(slot, Collections.emptyList()));
    }

    /** Tous les identifiants de skin (ordre du manifeste). */
    public static List<String> allIds() { return List.copyOf(BY_ID.keySet()); }

    /**
     * <p>Raretes deplacees dans {@code skin/rarity.json} : on reclasse un skin sans retoucher le
     * catalogue.</p>
     */
    private static final Map<String, SkinRarity> RARITY_OVERRIDES = new HashMap<>();

    private static void loadRarityOverrides() {
        RARITY_OVERRIDES.clear();
        String path = "/assets/rebox/skin/rarity.json";
        try (InputStream in = SkinRegistry.class.getResourceAsStream(path)) {
            // With no file, overrides stay empty and catalogue rarities apply.
            if (in == null) return; // facultatif
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // A value that is not a string throws into the catch below, which clears every
            // override, so one bad value discards the whole file.
            for (Map.Entry<String, JsonElement> e : root.entrySet())
                RARITY_OVERRIDES.put(e.getKey(), SkinRarity.byName(e.getValue().getAsString()));
            Rebox.LOGGER.info("[Rebox] Raretes remplacees : {} entree(s).", RARITY_OVERRIDES.size());
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] skin/rarity.json illisible : {}", e.toString());
            // Sans ces raretes, on revient a celles declarees au catalogue.
            RARITY_OVERRIDES.clear();
        }
    }

    /** Identifiants d'une rarete, hors skins a origine declaree. */
    public static List<String> idsByRarity(SkinRarity rarity) {
        List<String> out = new ArrayList<>();
        for (SkinEntry e : BY_ID.values())
            if (e.rarity() == rarity && !SOURCES.containsKey(e.id())) out.add(e.id());
        return out;
    }

    /** Origine declaree d'un skin, ou {@code null} s'il n'en a pas. */
    public static String source(String id) { return id == null ? null : SOURCES.get(id); }

    /** Identifiants des skins que les tirages peuvent donner (sans origine declaree). */
    public static List<String> drawIds() {
        List<String> out = new ArrayList<>();
        for (String id : BY_ID.keySet()) if (!SOURCES.containsKey(id)) out.add(id);
        return out;
    }
}
