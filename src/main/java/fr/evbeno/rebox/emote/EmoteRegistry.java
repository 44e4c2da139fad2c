/*
 * Reads emote definitions from a JSON resource on the classpath into a static map keyed by id,
 * then answers lookups from that map. load() empties the map and refills it, with parse() building
 * one definition per array element; triple() and str() fill in defaults for missing fields. The
 * lookup methods return nothing until load() has run.
 */
package fr.evbeno.rebox.emote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.SkinRarity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Animations lues depuis {@code assets/rebox/emotes/emotes.json}.
 * Une emote marquee "available": false est ignoree.
 */
public final class EmoteRegistry {

    private static final String FILE = "/assets/rebox/emotes/emotes.json";
    /**
     * A LinkedHashMap keeps file order. A duplicate id replaces the earlier definition but keeps
     * its first position.
     */
    private static final Map<String, EmoteDefinition> BY_ID = new LinkedHashMap<>();

    private EmoteRegistry() {}

    public static synchronized void load() {
        // Clearing first makes a reload drop emotes removed from the file.
        BY_ID.clear();
        try (InputStream in = EmoteRegistry.class.getResourceAsStream(FILE)) {
            if (in == null) {
                Rebox.LOGGER.info("[Rebox] Aucune emote ({}).", FILE);
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("emotes");
            // With no "emotes" array, this returns before the count is logged.
            if (arr == null) return;
            for (JsonElement el : arr) {
                EmoteDefinition def = parse(el.getAsJsonObject());
                if (def != null) BY_ID.put(def.id(), def);
            }
        } catch (Exception e) {
            // A malformed element stops the loop. Emotes already put stay loaded, and the count
            // below still logs them.
            Rebox.LOGGER.error("[Rebox] Emotes illisibles : {}", e.toString());
        }
        Rebox.LOGGER.info("[Rebox] Emotes chargees : {}.", BY_ID.size());
    }

    private static EmoteDefinition parse(JsonObject o) {
        String id = str(o, "id", null);
        if (id == null || id.isEmpty()) return null;
        // Only a JSON boolean false hides an emote; a string "false" or any other value keeps it.
        if (o.has("available") && o.get("available").isJsonPrimitive()
                && o.get("available").getAsJsonPrimitive().isBoolean() && !o.get("available").getAsBoolean()) return null;

        String name = str(o, "name", id);
        SkinRarity rarity = SkinRarity.byName(str(o, "rarity", "COMMON"));
        float length = o.has("length") ? o.get("length").getAsFloat() : 1.0F;
        boolean loop = o.has("loop") && o.get("loop").getAsBoolean();
        boolean hold = o.has("hold") && o.get("hold").getAsBoolean();

        Map<String, List<EmoteDefinition.Key>> parts = new LinkedHashMap<>();
        JsonObject bones = o.getAsJsonObject("parts");
        if (bones != null) {
            for (String part : bones.keySet()) {
                List<EmoteDefinition.Key> keys = new ArrayList<>();
                for (JsonElement ke : bones.getAsJsonArray(part)) {
                    JsonObject k = ke.getAsJsonObject();
                    float[] rot = triple(k, "rot");
                    float[] pos = triple(k, "pos");
                    keys.add(new EmoteDefinition.Key(k.has("t") ? k.get("t").getAsFloat() : 0.0F,
                            rot[0], rot[1], rot[2], pos[0], pos[1], pos[2]));
                }
                // Keys are sorted by time because EmoteDefinition.sample scans consecutive pairs
                // in ascending order. A key without "t" sorts at 0.
                keys.sort((a, b) -> Float.compare(a.time(), b.time()));
                // Parts with no keys are left out, so a stored part list is never empty.
                if (!keys.isEmpty()) parts.put(part, Collections.unmodifiableList(keys));
            }
        }
        // The 0.05 floor turns a length of 0 or -2 into 0.05, which keeps the looping modulo in
        // sampleTime off zero.
        return new EmoteDefinition(id, name, rarity, Math.max(0.05F, length), loop, hold, Collections.unmodifiableMap(parts));
    }

    private static float[] triple(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray a = o.getAsJsonArray(key);
            // Missing components default to 0, so [10] gives {10, 0, 0}; extra components are
            // ignored.
            return new float[]{a.size() > 0 ? a.get(0).getAsFloat() : 0, a.size() > 1 ? a.get(1).getAsFloat() : 0,
                    a.size() > 2 ? a.get(2).getAsFloat() : 0};
        }
        return new float[]{0, 0, 0};
    }

    private static String str(JsonObject o, String key, String def) {
        // A JSON null counts as absent and yields the default.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    public static EmoteDefinition byId(String id) { return id == null ? null : BY_ID.get(id); }

    public static boolean exists(String id) { return id != null && BY_ID.containsKey(id); }

    /**
     * Returns a copy, so callers cannot change the registry.
     */
    public static List<EmoteDefinition> all() { return List.copyOf(BY_ID.values()); }

    public static List<String> idsByRarity(SkinRarity rarity) {
        List<String> out = new ArrayList<>();
        for (EmoteDefinition d : BY_ID.values()) if (d.rarity() == rarity) out.add(d.id());
        return out;
    }

    public static int size() { return BY_ID.size(); }
}
