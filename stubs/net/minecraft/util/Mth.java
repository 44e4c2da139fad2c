// Stand-in for Minecraft's Mth: only the members this mod calls, as plain math.
package net.minecraft.util;

/**
 * sin and cos here are exact Math calls, where the game reads a 65536-entry table, so results can
 * differ slightly from the game's.
 */
public class Mth {
    public static float m_14031_(float x) { return (float) Math.sin(x); }
    public static float m_14089_(float x) { return (float) Math.cos(x); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    /** Degrees wrapped into [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** HSV (each in 0..1) to packed RGB. */
    public static int m_14169_(float h, float s, float v) {
        int i = (int) (h * 6.0F) % 6;
        float f = h * 6.0F - (int) (h * 6.0F);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float[] rgb = switch (i) {
            case 0 -> new float[] {v, t, p};
            case 1 -> new float[] {q, v, p};
            case 2 -> new float[] {p, v, t};
            case 3 -> new float[] {p, q, v};
            case 4 -> new float[] {t, p, v};
            default -> new float[] {v, p, q};
        };
        return m_14045_((int) (rgb[0] * 255), 0, 255) << 16 | m_14045_((int) (rgb[1] * 255), 0, 255) << 8 | m_14045_((int) (rgb[2] * 255), 0, 255);
    }
}
