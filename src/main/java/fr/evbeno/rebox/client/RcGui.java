package fr.evbeno.rebox.client;

import fr.evbeno.rebox.client.ui.Ui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

/**
 * Bibliothèque d'élégance partagée par les interfaces Rebox : fills et dégradés
 * GUI, maths de tweening et helpers de mise en forme.
 *
 * Toutes les couleurs sont au format 0xRRGGBB (pas d'alpha), sauf ARGB explicite.
 */
public final class RcGui {

    private RcGui() {}

    // ---- palette (accent violet / orange) ----
    public static final int PURPLE = 0x9B4DFF;
    public static final int ORANGE = 0xF6841F;
    public static final int WHITE = 0xFFFFFF;
    public static final int ACCENT = 0xB57BFF;   // teinte médiane

    // ---- couleur -----------------------------------------------------------

    /** Assombrit une couleur 0xRRGGBB par un facteur [0..1]. */
    public static int darken(int rgb, float factor) {
        // factor must stay in [0..1] to keep each channel within a byte; channels truncate, so
        // 0x9B4DFF at 0.5 gives 0x4D267F.
        int r = (int) (((rgb >> 16) & 0xFF) * factor);
        int g = (int) (((rgb >> 8) & 0xFF) * factor);
        int b = (int) ((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    /** Couleur ARGB depuis un alpha 0-255 et un RGB 0xRRGGBB. */
    public static int argb(int alpha, int rgb) {
        // Alpha is clamped and bits above RGB are dropped: argb(300, 0xFF123456) gives 0xFF123456.
        return (Mth.m_14045_(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    /** Interpolation linéaire de deux RGB 0xRRGGBB. */
    public static int lerpColor(int a, int b, float t) {
        // t is clamped, so the result stays between a and b; channels truncate, so 0x000000 to
        // 0xFFFFFF at 0.5 gives 0x7F7F7F.
        t = Mth.m_14036_(t, 0f, 1f);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int) (ar + (br - ar) * t);
        int g = (int) (ag + (bg - ag) * t);
        int bl = (int) (ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }

    // ---- mouvement (tweening maison) ---------------------------------------

    /** Borne [0..1]. */
    public static float clamp01(float p) {
        return Mth.m_14036_(p, 0f, 1f);
    }

    /** Easing « overshoot léger » : apparition élégante avec un soupçon de rebond. */
    public static float easeOutBack(float p) {
        // c1 sets the overshoot: the curve gives 0 at p = 0 and 1 at p = 1, and peaks near 1.10
        // around p = 0.58.
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float x = p - 1f;
        return 1f + c3 * x * x * x + c1 * x * x;
    }

    /**
     * These curves expect p in [0..1] and do not clamp it; outside that range they extrapolate.
     */
    public static float easeOutCubic(float p) {
        float x = 1f - p;
        return 1f - x * x * x;
    }

    public static float easeInCubic(float p) {
        return p * p * p;
    }

    public static float easeOutQuad(float p) {
        return 1f - (1f - p) * (1f - p);
    }

    /** Pulse doux 0..1 à partir du temps (ms) et d'une vitesse angulaire. */
    public static float pulse(long timeMs, float speed) {
        // speed is in radians per millisecond, so 0.001 gives one cycle about every 6.3 s.
        return 0.5f + 0.5f * (float) Math.sin(timeMs * speed);
    }

    // ---- primitives de dessin ----------------------------------------------

    /** Cadre vide de 1px d'une couleur ARGB. */
    public static void hollow(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // Each edge is filled half-open, so the frame covers exactly w by h pixels starting at (x,
        // y).
        g.m_280509_(x, y, x + w, y + 1, argb);
        g.m_280509_(x, y + h - 1, x + w, y + h, argb);
        g.m_280509_(x, y, x + 1, y + h, argb);
        g.m_280509_(x + w - 1, y, x + w, y + h, argb);
    }

    /**
     * Halo doux : trois liserés hors-cadre, l'alpha s'estompant vers l'extérieur.
     * {@code intensity} module l'alpha de chaque anneau.
     */
    public static void glow(GuiGraphics g, int x, int y, int w, int h, int rgb, float intensity) {
        // trois liserés, espacés d'1 px (collés à la bordure) ; alpha décroissant
        // vers l'extérieur (46, 46-14, 46-28 multiplié par l'intensité).
        for (int i = 1; i <= 3; i++) {
            // At full intensity the rings get alpha 46, 32 and 18.
            int a = (int) (intensity * (46 - (i - 1) * 14));
            // A ring whose alpha truncates to 0 or below is skipped, so an intensity of 0 or less
            // draws nothing.
            if (a <= 0) continue;
            // Ring i sits i px outside the box, so it is 2*i px larger on each axis.
            hollow(g, x - i, y - i, w + i * 2, h + i * 2, argb(Math.min(255, a), rgb));
        }
    }

    /** Petit L orné dans un coin (ancré en x,y). */
    public static void corner(GuiGraphics g, int x, int y, boolean left, boolean top, int rgb) {
        int len = 9;
        int th = 2;
        int argb = argb(255, rgb);
        // The anchor is the outer corner: for a right or bottom corner the L extends back by len
        // (9) and th (2), so x + w and y + h land it inside the frame.
        int hx = left ? x : x - len;
        int hy = top ? y : y - th;
        g.m_280509_(hx, hy, hx + len, hy + th, argb);
        int vx = left ? x : x - th;
        int vy = top ? y : y - len;
        g.m_280509_(vx, vy, vx + th, vy + len, argb);
    }

    /** Fond sombre soigné : dégradé vertical + doux halo orange en haut, violet en bas. */
    public static void panelBackground(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280024_(x, y, x + w, y + h, 0xF2241338, 0xF206040C);
        // The glow band is at most 70 px and never more than half the height, so the top and
        // bottom glows never overlap.
        int glowH = Math.min(70, h / 2);
        g.m_280024_(x, y, x + w, y + glowH, argb(60, ORANGE), 0x00000000);
        g.m_280024_(x, y + h - glowH, x + w, y + h, 0x00000000, argb(60, PURPLE));
    }

    /**
     * Cadre néon + halo pulsé : bordure d'accent, trait en signature au sommet,
     * coins orange/violet, et lueur qui respire doucement autour du contour.
     * {@code t} = temps en millisecondes pour le rythme.
     */
    public static void neonFrame(GuiGraphics g, int x, int y, int w, int h,
                                 int accentRgb, long t) {
        // halo ; intensity ~[0.10..1.0]
        float bp = 0.55f + 0.45f * (float) Math.sin(t * 0.0026);
        // At 0.0026 rad/ms the glow completes one breath about every 2.4 s.
        glow(g, x, y, w, h, accentRgb, bp);

        hollow(g, x, y, w, h, argb(255, accentRgb));
        // trait d'accent au sommet (signature orange→violet)
        hGradient(g, x, y, w, 3, argb(255, ORANGE), argb(255, PURPLE));
        corner(g, x, y, true, true, ORANGE);
        corner(g, x + w, y, false, true, PURPLE);
        corner(g, x, y + h, true, false, PURPLE);
        corner(g, x + w, y + h, false, false, ORANGE);
    }

    /** Ligne dégradée violet→orange (séparateur néon). */
    public static void separator(GuiGraphics g, int x1, int y, int x2, int alpha) {
        // The width is x2 - x1; if x2 <= x1 nothing is drawn, because hGradient rejects w <= 0.
        hGradient(g, x1, y, x2 - x1, 1, argb(alpha, PURPLE), argb(alpha, ORANGE));
    }

    /** Dégradé horizontal ARGB, dessiné en au plus 40 bandes (couleur et alpha
     *  interpolés). */
    public static void hGradient(GuiGraphics g, int x, int y, int w, int h,
                                 int leftArgb, int rightArgb) {
        if (w <= 0 || h <= 0) return;
        // Capping at 40 bands bounds the fill count on wide gradients; below 40 px there is one
        // band per pixel.
        int segments = Math.min(w, 40);
        // >>> keeps the alpha byte unsigned (0..255) even when the top bit is set.
        int la = (leftArgb >>> 24), ra = (rightArgb >>> 24);
        for (int i = 0; i < segments; i++) {
            // With a single band only the left colour is used, which also avoids dividing by zero.
            float t = segments == 1 ? 0 : (float) i / (segments - 1);
            // Band edges are computed as w*i/segments in long arithmetic, so the bands tile the
            // width with no gaps; for w = 100 the edges fall at 0, 2, 5, 7, 10 and so on.
            int sx = x + (int) (((long) w * i) / segments);
            int ex = x + (int) (((long) w * (i + 1)) / segments);
            int rgb = lerpColor(leftArgb & 0xFFFFFF, rightArgb & 0xFFFFFF, t);
            // Alpha is interpolated separately because lerpColor works on 24-bit RGB only.
            int a = (int) (la + (ra - la) * t);
            g.m_280509_(sx, y, ex, y + h, argb(a, rgb));
        }
    }

    // ---- confort d'affichage ------------------------------------------------

    /**
     * Vignette de bords : teinte sombre dégradée vers les 4 côtés (64 px), qui
     * « assoit » l'interface au centre. Quelques fills par frame : peu coûteux.
     */
    public static void vignette(GuiGraphics g, int w, int h) {
        // The corners receive both a top/bottom tint and a side tint, so they end up darker than
        // the middle of each edge.
        int edge = 64;
        int c = 0x66000000;
        g.m_280024_(0, 0, w, edge, c, 0x00000000);            // haut
        g.m_280024_(0, h - edge, w, h, 0x00000000, c);        // bas
        hGradient(g, 0, 0, edge, h, c, 0x00000000);           // gauche
        hGradient(g, w - edge, 0, edge, h, 0x00000000, c);    // droite
    }

    /**
     * Séparateur néon avec rayure qui glisse d'un bout à l'autre. On dessine la
     * base violet→orange translucide, puis la rayure claire centrée à une
     * position oscillant dans le temps (29 colonnes au plus).
     */
    public static void shimmerSeparator(GuiGraphics g, int x1, int x2, int y, long t) {
        // base plus discrète que le cadre
        separator(g, x1, y, x2, 0x99);
        int w = x2 - x1;
        if (w <= 0) return;
        // la rayure circule en aller-retour
        float p = 0.5f + 0.5f * (float) Math.sin(t * 0.0016);
        // p swings over [0..1], so the centre runs from x1 to x2; at 0.0016 rad/ms one round trip
        // takes about 3.9 s.
        int center = x1 + (int) (w * p);
        int band = 14;
        // Columns outside [x1, x2) are skipped, so the stripe is clipped at both ends of the line.
        for (int dx = -band; dx <= band; dx++) {
            int x = center + dx;
            if (x < x1 || x >= x2) continue;
            // Alpha falls linearly from 0x70 at the centre to 0 at ±14, so the two end columns are
            // skipped.
            int a = (int) (0x70 * (1f - Math.abs(dx) / (float) band));
            if (a <= 0) continue;
            g.m_280509_(x, y, x + 1, y + 1, argb(a, 0xFFFFFF));
        }
    }

    /**
     * Couleur du premier code couleur legacy (« &2 » vert, « &c » rouge…) d'un
     * libellé. -1 si aucun code couleur reconnu.
     */
    public static int colorFromLegacy(String text) {
        if (text == null) return -1;
        // The loop stops one character early because a code needs a following letter; both '&' and
        // '§' are accepted, and the letter is case-insensitive.
        for (int i = 0; i + 1 < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '&' && ch != '§') continue;
            ChatFormatting f =
                    ChatFormatting.m_126645_(Character.toLowerCase(text.charAt(i + 1)));
            // Only a code that resolves to a colour value ends the scan; any other code is passed
            // over.
            if (f != null && f.m_126664_()) {
                Integer c = f.m_126665_();
                if (c != null) return c;
            }
        }
        return -1;
    }

    /**
     * Particules flottantes : petits points translucides qui montent lentement
     * dans la zone. Déterministe via le temps ; {@code count} points.
     */
    public static void particles(GuiGraphics g, int x, int y, int w, int h, long t, int count) {
        // scissor sur la zone : les points ne débordent jamais hors du cadre
        g.m_280588_(x, y, x + w, y + h);
        for (int i = 0; i < count; i++) {
            int rgb = (i % 3 == 0) ? ORANGE : (i % 3 == 1) ? PURPLE : WHITE;
            // dérive horizontale et montée verticale (wrap)
            int px = x + (int) ((i * 97L + (long) (t * 0.012)) % Math.max(1, w));
            // Wrapping over h + 20 lets each point rise up to 19 px past the top, where the
            // scissor hides it, before it restarts at the bottom.
            int py = y + h - (int) (((long) (t * 0.020) + i * 53L) % (h + 20));
            // Alpha flickers between 30 and 68, with each point out of phase by its index.
            int a = 30 + (int) (38 * Math.abs(Math.sin(t * 0.001 + i)));
            int sz = (i % 4 == 0) ? 2 : 1;
            g.m_280509_(px, py, px + sz, py + sz, argb(a, rgb));
        }
        // This pairs with the scissor set above; without it, later drawing would stay clipped to
        // this area.
        g.m_280618_();
    }

    // ---- mise en forme -----------------------------------------------------

    /** Texte centré horizontalement à l'échelle donnée. */
    public static void scaledCentered(GuiGraphics g, Font font, Component text,
                                      int cx, int y, float scale, int rgb) {
        // Push and pop keep the transform from affecting later drawing; translating before scaling
        // pivots the scale on (cx, y), so the text stays centred on cx.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280653_(font, text, 0, 0, rgb);
        g.m_280168_().m_85849_();
    }

    // ---- bouton soigné -----------------------------------------------------

    /**
     * Bouton dessiné sur le fond de {@link Ui#button}, avec son libellé centré :
     * survol clair, désactivé grisé.
     */
    public static void button(GuiGraphics g, Font font, int x, int y, int w, int h,
                              Component label, int accentRgb, boolean hover,
                              boolean enabled, long t) {
        Ui.button(g, x, y, w, h, hover && enabled, enabled);
        // For h = 20 the label is drawn at y + 6.
        g.m_280653_(font, label, x + w / 2, y + (h - 9) / 2 + 1,
                !enabled ? 0xFF8A5CC0 : (hover ? 0xFFFFFF55 : 0xFFB266FF));
    }

    // ---- son d'interface ---------------------------------------------------

    /** Son d'interface, pitch borné à 2.0. */
    public static void playUi(SoundEvent event, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            // Pitch is capped at 2.0 but is not raised from below.
            float soft = Math.min(2.0f, pitch);
            mc.m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(event, soft));
        }
    }
}
