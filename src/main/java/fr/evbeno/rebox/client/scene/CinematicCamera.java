/*
 * Blends the player's view toward a scripted camera. Among active scenes, the one with the highest
 * positive camera weight drives it, and apply mixes that scene's eye, aim and shake into a base
 * pose by that weight. When cinematic view is off or no scene has weight, apply returns null and
 * the caller keeps its own view.
 */
package fr.evbeno.rebox.client.scene;

import fr.evbeno.rebox.ReboxConfig;

import net.minecraft.util.Mth;

public final class CinematicCamera {
    private static final float DETACH_AT = 0.3F;
    private CinematicCamera() {}

    /** Scène au plus fort poids caméra, ou null (vue cinématique désactivée ou aucune scène pondérée). */
    private static ReboxScene driver() {
        if (!ReboxConfig.cinematic()) return null;
        ReboxScene best = null;
        float bestWeight = 0F;
        for (ReboxScene s : ReboxScene.active()) {
            float w = s.camWeight();
            // The comparison is strict, so a scene with weight 0 or less is never picked, and on a
            // tie the first scene seen wins.
            if (w > bestWeight) {
                bestWeight = w;
                best = s;
            }
        }
        return best;
    }

    public static boolean active() {
        return driver() != null;
    }

    /** Fusionne la caméra de la scène active avec le rendu neutre ; null hors scène ou désactivée. */
    public static double[] apply(double[] base, float partial) {
        ReboxScene s = driver();
        if (s == null) return null;
        float w = s.camWeight();
        double[] eye = s.camEye(partial);
        double[] at = s.camTarget();
        float shake = s.shake() * 1.5f;
        long now = s.elapsed();
        // Shake moves x and y only, using sine and cosine of elapsed time at two different rates,
        // scaled by 1.5 times the scene shake.
        eye[0] += Math.sin(now * 0.077) * shake;
        eye[1] += Math.cos(now * 0.093) * shake;
        double dx = at[0] - eye[0];
        double dy = at[1] - eye[1];
        double dz = at[2] - eye[2];
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float xRot = (float) Math.toDegrees(-Math.atan2(dy, horiz));
        // Position moves from base to eye by w: with w 0.5, base x 0 and eye x 10, x becomes 5.
        double x = Mth.m_14139_(w, base[0], eye[0]);
        double y = Mth.m_14139_(w, base[1], eye[1]);
        double z = Mth.m_14139_(w, base[2], eye[2]);
        float baseYaw = (float) base[3];
        // The yaw difference is wrapped first so the turn takes the short way: base 170 and target
        // -170 give a wrapped difference of 20, and w 0.5 yields 180.
        float yaw = baseYaw + Mth.m_14177_(yRot - baseYaw) * w;
        float pitch = Mth.m_14179_(w, (float) base[4], xRot);
        // Base holds x, y, z, yaw, pitch in that order, and the result adds a detached flag that
        // is 1 once w exceeds 0.3.
        return new double[]{x, y, z, yaw, pitch, w > DETACH_AT ? 1 : 0};
    }
}
