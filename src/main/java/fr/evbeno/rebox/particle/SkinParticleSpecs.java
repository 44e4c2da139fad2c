package fr.evbeno.rebox.particle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.evbeno.rebox.Rebox;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue of cosmetic particles, loaded from
 * {@code assets/rebox/skin/particle_specs.json}: each sheet and how many
 * frames it holds.
 *
 * <p>Plain {@code Gson}, no MC class in sight, so the file stays readable on
 * the server side too, where the shape list is used for registration.
 */
public final class SkinParticleSpecs {

    /**
     * Gson fills these fields by name. A key missing from the file keeps the default shown here.
     */
    public static final class Spec {
        /** Frame count (1 = fixed sprite). */
        public int frames = 1;
        /** Whether the animation loops. */
        public boolean loop = false;
        /** "sequence" or "random". */
        public String pick = "sequence";
        public boolean isRandom() { return "random".equals(pick); }
        /** Sheet size. */
        public int width = 32;
        public int height = 32;
        public String note = "";
    }

    /**
     * SPECS must be declared before NAMES: static fields initialise in order, and NAMES copies
     * SPECS's keys.
     */
    private static final Map<String, Spec> SPECS = load();
    /**
     * The key order is the file order, because load returns a LinkedHashMap.
     */
    private static final List<String> NAMES = List.copyOf(SPECS.keySet());

    private SkinParticleSpecs() {
    }

    /**
     * Never throws and never returns null. A missing or broken file gives an empty map, so no
     * shape gets registered.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Spec> load() {
        String path = "/assets/rebox/skin/particle_specs.json";
        try (InputStream in = SkinParticleSpecs.class.getResourceAsStream(path)) {
            if (in == null) {
                // No spec file means no emitter.
                Rebox.LOGGER.info("[Rebox] Aucune spec de particules : aucun emetteur.");
                return new LinkedHashMap<>();
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, Spec> m = new Gson().fromJson(r,
                        new TypeToken<LinkedHashMap<String, Spec>>() {
                        }.getType());
                // Gson returns null for empty input.
                return m == null ? new LinkedHashMap<>() : m;
            }
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] particle_specs.json illisible : {}", e.toString());
            return new LinkedHashMap<>();
        }
    }

    public static List<String> names() {
        return NAMES;
    }

    /** Null when the name is null or unknown. */
    public static Spec get(String name) {
        return name == null ? null : SPECS.get(name);
    }

    /**
     * This is a read-only view; entries still change if SPECS does.
     */
    public static Map<String, Spec> all() {
        return Collections.unmodifiableMap(SPECS);
    }
}
