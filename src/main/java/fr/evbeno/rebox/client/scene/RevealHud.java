package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Screen‑space reveal feedback. Pure client render code. For every active scene the
 * local player owns it draws:
 *
 * <ul>
 *   <li>a <strong>tension vignette</strong> during the buildup, tinted by the climbed band,</li>
 *   <li>a short <strong>flash</strong> in the rarity colour when the prize is revealed,</li>
 *   <li>a gradient <strong>vignette</strong> that frames the screen and breathes for Epic+,</li>
 *   <li>the <strong>rarity name</strong> slamming in big (Rare+, with a spring scale‑in
 *       and, for Légendaire, a gold shimmer), with the prize name beneath.</li>
 * </ul>
 */
public final class RevealHud {

    private RevealHud() {}

    /** Band drama: 0 Commune … 4 Légendaire. */
    private static final int[] BAND_RGB = {0xB9ABCF, 0x4FD18B, 0x5B9BFF, 0xC75CFF, 0xFFC961};
    /** Opening flash strength per band (harder hit the rarer the peak). */
    private static final float[] FLASH = {0.10f, 0.18f, 0.32f, 0.48f, 0.70f};
    /**
     * Indexed by band. Bands 0 and 1 stay empty because the title is only drawn from band 2 up.
     */
    private static final String[] TITLE = {"", "", "RARE", "ÉPIQUE", "LÉGENDAIRE"};
    /** Gold sheen for the legendary title (smoothly looped). */
    private static final int[] GOLD = {0xF19342, 0xFFF269, 0xFFC961, 0xFFFFFF, 0xFFC961, 0xF19342};

    public static void render(GuiGraphics g, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Only scenes the local player owns get HUD feedback.
        for (ReboxScene s : ReboxScene.active()) {
            if (s.isOwner()) draw(g, mc, s);
        }
    }

    private static void draw(GuiGraphics g, Minecraft mc, ReboxScene s) {
        int w = g.m_280182_(), h = g.m_280206_();
        float fade = s.hudFade();
        float bs = s.burstSeconds();

        // Owner's charge: a dark tension vignette that swells with the buildup, tinted
        // and kicking on each rarer ring crossed.
        float tension = s.tension();
        if (tension > 0.01f) {
            int level = s.climbLevel();
            // Once the reveal starts (bs ≥ 0), the vignette turns black and stops kicking.
            boolean climbing = level > 0 && bs < 0; // post‑reveal takes over
            float kick = climbing ? Math.max(0f, 1f - s.sinceStep() / 0.28f) : 0f;
            // Strength is capped at 0.85. Example: tension 1 right after a step → 0.6 + 0.3 = 0.9,
            // capped to 0.85.
            vignette(g, w, h, climbing ? BAND_RGB[level] : 0,
                    Mth.m_14036_(0.6f * tension + 0.3f * kick, 0f, 0.85f));
        }

        if (bs < 0) return; // nothing post‑reveal to draw yet
        int band = s.revealBand();
        // revealBand must be 0–4, since BAND_RGB and FLASH each have five entries.
        int rgb = BAND_RGB[band];

        // Sharp opening flash — a hit, not a wipe — that decays fast.
        float flash = FLASH[band] * Math.max(0f, 1f - bs / (band >= 4 ? 0.7f : 0.45f));
        if (flash > 0.02f) g.m_280509_(0, 0, w, h, argb(flash, band >= 4 ? 0xFFF4C8 : rgb));

        // Sustained breathing framing vignette (Epic+).
        if (band >= 3) {
            float breathe = (0.30f + 0.12f * Mth.m_14031_(bs * 4.5f)) * fade * Mth.m_14036_(bs / 0.3f, 0f, 1f);
            vignette(g, w, h, rgb, breathe);
        }

        // The title lags the flash by 0.12 s.
        if (band >= 2) title(g, mc.f_91062_, s, band, bs - 0.12f, fade, w, h);
    }

    /** Slam the rarity name in big in the upper part of the screen with a spring settle. */
    private static void title(GuiGraphics g, Font font, ReboxScene s, int band, float t, float fade,
                              int w, int h) {
        if (t <= 0 || fade <= 0.03f) return;
        // The spring runs over 0.38 s; alpha reaches full after 0.12 s.
        float pop = easeOutBack(Mth.m_14036_(t / 0.38f, 0f, 1f));
        float alpha = fade * Mth.m_14036_(t / 0.12f, 0f, 1f);
        if (alpha < 0.03f) return;

        float scale = (band >= 4 ? 4.2f : band == 3 ? 3.6f : 3.0f) * pop;
        String text = TITLE[band];

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(w / 2f, h * 0.26f, 0f);
        pose.m_85841_(scale, scale, 1f);

        // Measured in bold so the centring matches the bold letters drawn one by one below.
        int total = font.m_92852_(Component.m_237113_(text).m_130940_(ChatFormatting.BOLD));
        int x = -total / 2;
        for (int i = 0; i < text.length(); i++) {
            Component c = Component.m_237113_(String.valueOf(text.charAt(i))).m_130940_(ChatFormatting.BOLD);
            int color; float dy = 0f;
            if (band >= 4) { // legendary: gold sheen + per‑letter shimmer
                // The phase lags 0.55 per letter so the shimmer travels across the word.
                float phase = t * 5.0f - i * 0.55f;
                color = gold(0.5f + 0.5f * Mth.m_14031_(phase));
                dy = Mth.m_14031_(phase) * 1.3f;
            } else {
                color = BAND_RGB[band];
            }
            pose.m_85836_();
            pose.m_252880_(0f, dy, 0f);
            g.m_280614_(font, c, x, -4, argb(alpha, color), true);
            pose.m_85849_();
            x += font.m_92852_(c);
        }
        pose.m_85849_();

        // Prize name beneath, drawn smaller so it reads as a caption.
        float sub = alpha * Mth.m_14036_((t - 0.3f) / 0.25f, 0f, 1f);
        if (sub < 0.03f) return;
        String name = ReboxSceneRenderer.prizeName(s.winner());
        pose.m_85836_();
        // Offset by 9 × the title scale so the caption follows the title's spring pop.
        pose.m_252880_(w / 2f, h * 0.26f + 9f * scale, 0f);
        pose.m_85841_(1.6f, 1.6f, 1f);
        g.m_280056_(font, name, -font.m_92895_(name) / 2, 0, argb(sub, 0xFFFF55), true);
        pose.m_85849_();
    }

    /** Concentric translucent rings hugging every edge → a soft inward vignette. Cheap
     *  (~a few dozen fills) and reads as "the room dims around the prize". */
    private static void vignette(GuiGraphics g, int w, int h, int rgb, float strength) {
        if (strength <= 0.01f) return;
        int layers = 14;
        // Example: a 1080 px short edge → 1080 × 0.32 / 14 ≈ 24 px per layer, never less than 1
        // px.
        int step = Math.max(1, (int) (Math.min(w, h) * 0.32f / layers)); // ~32% of the short edge
        for (int i = 0; i < layers; i++) {
            // strongest at the very edge, fading inward.
            float f = 1f - (float) i / layers;
            float a = strength * f * f;
            // Alpha only shrinks with each layer, so the loop stops at the first layer below the
            // threshold.
            if (a < 0.016f) break;
            int c = argb(a, rgb);
            int in = i * step, out = in + step;
            // four bands forming a frame (top, bottom, left, right)
            g.m_280509_(in, in, w - in, out, c);           // top
            g.m_280509_(in, h - out, w - in, h - in, c);    // bottom
            // The side bands span only out to h − out, so they never overlap that layer's top and
            // bottom bands.
            g.m_280509_(in, out, out, h - out, c);           // left
            g.m_280509_(w - out, out, w - in, h - out, c);   // right
        }
    }

    // -----------------------------------------------------------------------------------
    // Colour + easing helpers
    // -----------------------------------------------------------------------------------

    private static int gold(float f) {
        float pos = Mth.m_14036_(f, 0f, 1f) * (GOLD.length - 1);
        // k is capped at length − 2 so k + 1 stays in range when f is 1.
        int k = Math.min(GOLD.length - 2, (int) pos);
        return lerp(GOLD[k], GOLD[k + 1], pos - k);
    }

    private static int lerp(int a, int b, float f) {
        int r = (int) Mth.m_14179_(f, a >> 16 & 255, b >> 16 & 255);
        int gg = (int) Mth.m_14179_(f, a >> 8 & 255, b >> 8 & 255);
        int bb = (int) Mth.m_14179_(f, a & 255, b & 255);
        // Channels are blended separately; the result carries no alpha byte.
        return r << 16 | gg << 8 | bb;
    }

    /** 0xAARRGGBB from a float alpha and a 0xRRGGBB colour. */
    private static int argb(float alpha, int rgb) {
        // Alpha never drops below 4, even for a requested alpha of 0.
        int a = Math.max(4, Math.round(Mth.m_14036_(alpha, 0f, 1f) * 255f));
        return a << 24 | rgb & 0xFFFFFF;
    }

    /** easeOutBack style spring settle (overshoots then settles at 1). */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f, c3 = c1 + 1f;
        float u = t - 1f;
        // Gives 0 at t = 0 and 1 at t = 1, rising above 1 in between.
        return 1f + c3 * u * u * u + c1 * u * u;
    }
}
