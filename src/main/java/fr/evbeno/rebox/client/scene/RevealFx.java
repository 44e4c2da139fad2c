package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client‑side visual renderer for the reveal sequences — pure render code, nothing
 * authoritative. Draws the pre‑reveal charge (a ground ring and a per‑level spike) and
 * the reveal itself (a light beam, expanding shockwaves and, for Epic+, spinning rays).
 * Every quad is emitted in both windings so it shows from either side.
 *
 * <p>Reveal effects are authored in <em>unit</em> space and scaled by the crate size.
 */
final class RevealFx {

    private RevealFx() {}

    /** Luminous translucent primitives shared by every reveal effect. */
    private static final class Beam extends RenderType {
        /**
         * Built once, on first use of Beam; every effect in this class draws into this single
         * render type.
         */
        static final RenderType TYPE = RenderType.m_173215_(
                "rebox_reveal_beam", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110675_(f_110123_)
                        .m_110691_(false)
        );
        /**
         * Not called anywhere: the subclass only lets the static field above reach RenderType's
         * protected factory and state fields.
         */
        private Beam() { super(null, null, null, 0, false, false, null, null); }
    }

    /** Length of the signature beam, in unit space. */
    private static final float BEAM_HEIGHT = 5.5f;
    /** How long the first shockwave lasts (seconds). */
    private static final float WAVE_TIME = 0.9f;

    /** Render every band's effects for one scene, translated relative to the camera. */
    static void render(ReboxScene scene, PoseStack pose, Vec3 cam, MultiBufferSource buffers, int rgb) {
        float t = scene.prizeSeconds();
        int band = scene.revealBand();
        // Bands 0–3 give 0.30, 0.42, 0.54 and 0.66; band 4 and above jumps to 0.95.
        float strength = band >= 4 ? 0.95f : 0.30f + 0.12f * band;
        float life = scene.fxLife();
        // Envelope: the first factor is full from t = 0.25 s, and the second starts falling 0.5 s
        // before fxLife. Example: life 3, t 2.8 → (3 − 2.8) / 0.5 = 0.4.
        float env = Mth.m_14036_(t / 0.25f, 0f, 1f) * Mth.m_14036_((life - t) / 0.5f, 0f, 1f);
        // Returns before touching the pose, so no matching pop is needed on this path.
        if (env <= 0.001f) return;

        // Unit-space effects are multiplied by crate size. crateScale is floored at 0.001, so a
        // zero or negative scale cannot flatten or mirror the geometry.
        float scale = scene.crateSize() * Math.max(0.001f, scene.crateScale());
        VertexConsumer vc = buffers.m_6299_(Beam.TYPE);

        // Balanced by the matching call at the end of the method; every branch in between keeps
        // its own calls paired.
        pose.m_85836_();
        pose.m_85837_(scene.x() - cam.f_82479_, scene.y() - cam.f_82480_, scene.z() - cam.f_82481_);
        pose.m_85841_(scale, scale, scale);

        // Signature pillar of light plus a first shockwave (every band).
        beam(pose, vc, rgb, env * strength, t, band);
        // p = t / WAVE_TIME runs from 0 to 1 over the first 0.9 s.
        if (t < WAVE_TIME) wave(pose, vc, rgb, t / WAVE_TIME, strength, 1.0f);
        // Epic+ threads a second ring just behind the first (echo, slightly delayed).
        float second = t - 0.35f;
        // The echo starts 0.35 s after the reveal and runs 1.17 s, so it ends at t = 1.52.
        if (band >= 3 && second > 0f && second < 1.17f) {
            wave(pose, vc, rgb, second / 1.17f, strength * 0.8f, band >= 4 ? 1.8f : 1.4f);
        }
        // Counter‑spinning burst of rays at the crate core (Epic+).
        float centre = scene.isBatch() ? (float) (scene.ringCenter() / scene.crateSize()) : 1.2f;
        if (band >= 3) rays(pose, vc, rgb, env * strength, t, band, centre);

        pose.m_85849_();
    }

    /** Flat disc in the pose's XY plane, alpha {@code a} at the centre fading to nothing at
     *  radius {@code r}. */
    static void halo(PoseStack pose, MultiBufferSource buffers, int rgb, float r, float a) {
        if (a <= 0.01f || r <= 0.001f) return;
        VertexConsumer vc = buffers.m_6299_(Beam.TYPE);
        Matrix4f m = pose.m_85850_().m_252922_();
        int seg = 24;
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg;
            float a1 = 6.2831855f * (i + 1) / seg;
            // Each segment is a wedge. Two vertices sit at the centre with alpha a and two on the
            // rim with alpha 0, giving a radial fade.
            quad(m, vc, rgb, 0, 0, 0, a, 0, 0, 0, a, Mth.m_14089_(a1) * r, Mth.m_14031_(a1) * r, 0, 0,
                    Mth.m_14089_(a0) * r, Mth.m_14031_(a0) * r, 0, 0);
        }
    }

    // ----- charge + tension buildup (pre‑reveal, owner) ---------------------------------

    /** The pre‑reveal buildup: a flat ground ring that tightens and brightens with tension,
     *  and — once a ring has been climbed — a kicking upward spike of light in that band's
     *  colour. Drawn at the crate position, unscaled. */
    static void renderCharge(ReboxScene scene, PoseStack pose, Vec3 cam, MultiBufferSource buffers) {
        float tension = scene.tension();
        if (tension <= 0.01f) return;
        int level = scene.climbLevel();
        int rgb = ReboxSceneRenderer.bandColor(level);
        VertexConsumer vc = buffers.m_6299_(Beam.TYPE);

        pose.m_85836_();
        pose.m_85837_(scene.x() - cam.f_82479_, scene.y() - cam.f_82480_, scene.z() - cam.f_82481_);
        // Pulse quickens as tension rises.
        float pulse = 0.75f + 0.25f * Mth.m_14031_(scene.elapsed() * 0.012f * (1f + 2f * tension));

        // Flat ground ring — shrinks from a wide ring to a tight one as it tenses.
        float r = Mth.m_14179_(tension, 2.4f, 0.70f);
        // With no climbed level the ring is white.
        ring(pose.m_85850_().m_252922_(), vc, level > 0 ? rgb : 0xFFFFFF, r, 0.12f,
                0.35f * tension * pulse);

        if (level > 0) {
            // Spike grows with the climbed level and kicks on each new step.
            float kick = Math.max(0f, 1f - scene.sinceStep() / 0.35f);
            // Example: level 2 right after a step → (0.18 + 0.55) × 0.7 = 0.511; once settled →
            // 0.18 × 0.7 = 0.126.
            float a = (0.18f + 0.55f * kick) * (0.4f + 0.15f * level);
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(scene.elapsed() * 0.08f));
            float core = 0.05f + 0.015f * level;
            // The spike starts at height 0.6. At level 1 it reaches 0.6 + 5.5 × 0.45 = 3.075.
            prism(pose.m_85850_().m_252922_(), vc, rgb, core, core * 0.5f, 0.6f,
                    0.6f + BEAM_HEIGHT * (0.3f + 0.15f * level), a, 0f);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    // ----- pieces -------------------------------------------------------------------------

    private static void ring(Matrix4f m, VertexConsumer vc, int rgb, float r, float w, float a) {
        // Two quads per segment: alpha 0 at r − w and at r + w, full alpha a at r.
        int seg = 40;
        float y = 0.05f;
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg;
            float a1 = 6.2831855f * (i + 1) / seg;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            // Inner fade → bright band → outer fade (a soft ring, not a hard stroke).
            quad(m, vc, rgb, c0 * (r - w), y, s0 * (r - w), 0, c1 * (r - w), y, s1 * (r - w), 0,
                    c1 * r, y, s1 * r, a, c0 * r, y, s0 * r, a);
            quad(m, vc, rgb, c0 * r, y, s0 * r, a, c1 * r, y, s1 * r, a, c1 * (r + w), y, s1 * (r + w), 0,
                    c0 * (r + w), y, s0 * (r + w), 0);
        }
    }

    private static void beam(PoseStack pose, VertexConsumer vc, int rgb, float a, float t, int band) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(t * 25f)); // twist
        Matrix4f m = pose.m_85850_().m_252922_();
        float base = 0.6f;
        // Wider core and halo the higher the band.
        float core = 0.08f + 0.02f * band;
        float halo = 0.26f + 0.05f * band;
        // The core tapers to 60% at the top. The halo widens by 40% and stops at 70% of the beam
        // height. Both fade to alpha 0 at the top.
        prism(m, vc, rgb, core, core * 0.6f, base, base + BEAM_HEIGHT, a * 0.9f, 0f);
        prism(m, vc, rgb, halo, halo * 1.4f, base, base + BEAM_HEIGHT * 0.7f, a * 0.16f, 0f);
        pose.m_85849_();
    }

    /** A square prism (no bottom) from (y0,r0) to (y1,r1) with alpha a0→a1. */
    private static void prism(Matrix4f m, VertexConsumer vc, int rgb, float r0, float r1, float y0, float y1,
                              float a0, float a1) {
        // Corner signs in order around the square; pairing i with (i + 1) % 4 gives each side
        // face.
        float[][] c = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < 4; i++) {
            float[] p = c[i];
            float[] q = c[(i + 1) % 4];
            quad(m, vc, rgb, p[0] * r0, y0, p[1] * r0, a0, q[0] * r0, y0, q[1] * r0, a0, q[0] * r1, y1,
                    q[1] * r1, a1, p[0] * r1, y1, p[1] * r1, a1);
        }
    }

    private static void wave(PoseStack pose, VertexConsumer vc, int rgb, float p, float strength, float reach) {
        // Example: p 0.5 → ease 0.75; with reach 1 the radius is 0.4 + 2.6 × 0.75 = 2.35.
        float ease = 1f - (1f - p) * (1f - p); // fast‑out
        float r = 0.4f + 2.6f * reach * ease;
        float w = 0.18f + 0.25f * (1f - p);
        // Alpha falls linearly to zero as p reaches 1.
        ring(pose.m_85850_().m_252922_(), vc, rgb, r, w, (1f - p) * strength);
    }

    private static void rays(PoseStack pose, VertexConsumer vc, int rgb, float a, float t, int band, float centre) {
        int count = band >= 4 ? 12 : 8;
        float len = band >= 4 ? 1.9f : 1.4f;
        for (int plane = 0; plane < 2; plane++) { // two counter‑spinning crossed planes
            pose.m_85836_();
            pose.m_252880_(0f, centre, 0f); // the visible core
            pose.m_252781_(Axis.f_252436_.m_252977_(plane * 90f + t * 12f));
            pose.m_252781_(Axis.f_252403_.m_252977_(t * 30f * (plane == 0 ? 1 : -1)));
            Matrix4f m = pose.m_85850_().m_252922_();
            for (int i = 0; i < count; i++) {
                float ang = 6.2831855f * i / count;
                // Half-width of each ray in radians: 35% of half the angular spacing, so gaps
                // remain between rays.
                float half = 3.1415927f / count * 0.35f;
                float l = len * (0.75f + 0.25f * Mth.m_14031_(t * 3f + i)); // flickering length
                float x1 = Mth.m_14089_(ang - half) * l, y1 = Mth.m_14031_(ang - half) * l;
                float x2 = Mth.m_14089_(ang + half) * l, y2 = Mth.m_14031_(ang + half) * l;
                // Two vertices at the core with alpha a × 0.3 and two tips with alpha 0.
                quad(m, vc, rgb, 0, 0, 0, a * 0.3f, x1, y1, 0, 0, x2, y2, 0, 0, 0, 0, 0, a * 0.3f);
            }
            pose.m_85849_();
        }
    }

    private static void quad(Matrix4f m, VertexConsumer vc, int rgb, float x0, float y0, float z0, float a0,
                             float x1, float y1, float z1, float a1, float x2, float y2, float z2, float a2,
                             float x3, float y3, float z3, float a3) {
        // The last four vertices repeat the first four in reverse, so each face is emitted in both
        // windings and shows from either side.
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        vertex(m, vc, x0, y0, z0, r, g, b, a0);
        vertex(m, vc, x1, y1, z1, r, g, b, a1);
        vertex(m, vc, x2, y2, z2, r, g, b, a2);
        vertex(m, vc, x3, y3, z3, r, g, b, a3);
        vertex(m, vc, x3, y3, z3, r, g, b, a3);
        vertex(m, vc, x2, y2, z2, r, g, b, a2);
        vertex(m, vc, x1, y1, z1, r, g, b, a1);
        vertex(m, vc, x0, y0, z0, r, g, b, a0);
    }

    private static void vertex(Matrix4f m, VertexConsumer vc, float x, float y, float z,
                               int r, int g, int b, float a) {
        vc.m_252986_(m, x, y, z).m_6122_(r, g, b, Math.round(Mth.m_14036_(a, 0f, 1f) * 255f)).m_5752_();
    }
}
