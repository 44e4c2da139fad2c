package fr.evbeno.rebox.emote;

import fr.evbeno.rebox.skin.SkinRarity;

import java.util.List;
import java.util.Map;

/**
 * Une emote : poses clavees par partie du corps.
 *
 * Les cles sont interpolees entre elles avec un smoothstep.
 *
 * "loop" => on boucle. "hold" => la derniere pose reste une fois jouee.
 * loop + hold se contredisent, loop gagne ; sans aucun des deux, joue une fois puis disparait.
 */
public record EmoteDefinition(String id, String name, SkinRarity rarity, float length, boolean loop,
        boolean hold, Map<String, List<Key>> parts) {

    public record Key(float time, float rotX, float rotY, float rotZ, float posX, float posY, float posZ) {}

    /** Valeurs animees d'une partie a {@code time}, interpolees ; null = pas d'animation pour elle. */
    public static float[] sample(List<Key> keys, float time) {
        if (keys == null || keys.isEmpty()) return null;
        // Keys must be in ascending time. With a single key, or before the first key, the first
        // pose is held.
        if (keys.size() == 1 || time <= keys.get(0).time()) return values(keys.get(0));
        for (int i = 0; i < keys.size() - 1; i++) {
            Key a = keys.get(i), b = keys.get(i + 1);
            // A time equal to b's time stays in this segment and yields exactly b's pose.
            if (time > b.time()) continue;
            float span = b.time() - a.time();
            // Two keys at the same time would divide by zero; t = 1 jumps straight to the later
            // one.
            float t = span <= 1.0E-5F ? 1.0F : (time - a.time()) / span;
            // Example: t = 0.25 becomes 0.15625, and t = 0.5 stays 0.5.
            t = t * t * (3.0F - 2.0F * t); // smoothstep : depart et arrivee adoucis
            return new float[]{
                    lerp(a.rotX(), b.rotX(), t), lerp(a.rotY(), b.rotY(), t), lerp(a.rotZ(), b.rotZ(), t),
                    lerp(a.posX(), b.posX(), t), lerp(a.posY(), b.posY(), t), lerp(a.posZ(), b.posZ(), t)};
        }
        // Past the last key, the last pose holds.
        return values(keys.get(keys.size() - 1));
    }

    private static float[] values(Key k) {
        return new float[]{k.rotX(), k.rotY(), k.rotZ(), k.posX(), k.posY(), k.posZ()};
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /**
     * Temps d'echantillonnage pour {@code seconds} secondes apres le debut : l'instant dans l'animation,
     * ou {@code -1} quand l'emote doit s'arreter (one-shot termine). En boucle le temps tourne ; hold le
     * fige sur la fin ; sinon l'animation joue une fois puis disparait (-1).
     */
    public float sampleTime(float seconds) {
        // Float % 0 gives NaN, hence the guard. Example: length 2 and 5 seconds give 1.
        if (loop) return length <= 0.0F ? 0.0F : seconds % length;
        if (hold) return Math.min(seconds, length);
        return seconds > length ? -1.0F : seconds;
    }
}
