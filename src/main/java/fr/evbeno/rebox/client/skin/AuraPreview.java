/*
 * Simulates a small particle system for an aura preview in a GUI. Each render call looks up the
 * aura and resets state when it is unknown or has changed. It then turns wall-clock time since the
 * last call into ticks, spawns from each emitter, moves and ages live particles, and draws them
 * clipped to a box. The live list, per-emitter spawn carry, current aura id and last frame time
 * persist between calls, so one instance holds one preview's state.
 */
package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.particle.SkinParticleSpecs;
import fr.evbeno.rebox.skin.AuraRegistry;
import fr.evbeno.rebox.skin.SkinAura;
import fr.evbeno.rebox.skin.SkinEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Client-side GUI particle emulation for a skin aura. The preview spawns its
 * own particles into this small system and paints each as one
 * {@code GuiGraphics.blit} quad inside the given scissor box. Rates are per
 * 20 ticks; the RNG here is local to the preview.
 */
public final class AuraPreview {

    /**
     * Position, velocity, acceleration and size are in GUI pixels, already multiplied by scale at
     * spawn; life and age are in ticks; variant is -1 unless the shape keeps one random frame.
     */
    private static final class Particle {
        double x, y, vx, vy, ax, ay, drag, life, age;
        float size;
        int colour;
        String shape;
        int frames, variant;
        boolean loop, stretch, blend;
        double fadeIn, fadeOut;
    }

    /** Safety cap on simultaneous particles so the GUI can't be flooded. */
    private static final int MAX_LIVE = 220;

    private final List<Particle> live = new ArrayList<>();
    /**
     * Fractional births left per emitter id: at rate 10 and one tick per frame, due is 0.5 then
     * 1.0, so one particle spawns every second frame. Emitters sharing an id share one carry.
     */
    private final Map<String, Float> carry = new HashMap<>();
    private final RandomSource rnd = RandomSource.m_216327_();
    private String current;
    /**
     * Zero only before the first frame; reset leaves it untouched, so the next frame still
     * measures from the previous call.
     */
    private long lastMs;

    public void reset() {
        live.clear();
        carry.clear();
        current = null;
    }

    /** Spawn + advance + paint one frame for aura {@code auraId} anchored at {@code cx, feetY}. */
    public void render(GuiGraphics g, String auraId, int cx, int feetY, int scale,
                       int x0, int y0, int x1, int y1) {
        SkinAura aura = AuraRegistry.byId(auraId);
        // An unknown id clears everything and draws nothing, not even the scissor box.
        if (aura == null) {
            reset();
            return;
        }
        if (!aura.id().equals(current)) {
            reset();
            current = aura.id();
        }
        long now = System.currentTimeMillis();
        // Elapsed time becomes ticks at 50 ms each (a 25 ms frame gives 0.5); the first frame
        // counts as exactly one tick.
        double ticks = lastMs == 0L ? 1.0 : Mth.m_14008_((now - lastMs) / 50.0, 0.0, 4.0);
        lastMs = now;

        // New particles are advanced in the frame they are born, and draw sees only the survivors
        // of advance.
        for (SkinEntry.Emitter e : aura.emitters()) spawn(e, ticks, cx, feetY, scale);
        advance(ticks);
        draw(g, x0, y0, x1, y1);
    }

    private void spawn(SkinEntry.Emitter e, double ticks, int cx, int feetY, int scale) {
        SkinEntry.Emitter.Extra extra = e.extra();
        float due = carry.getOrDefault(e.id(), 0f) + (float) ((e.rate() / 20.0) * ticks);
        int births = (int) due;
        carry.put(e.id(), due - births);
        // Births lost here are not carried: carry already kept only the fraction, so throttled or
        // capped spawns are dropped.
        if (births <= 0 || live.size() >= MAX_LIVE) return;
        births = Math.min(births, 4);

        SkinParticleSpecs.Spec spec = SkinParticleSpecs.get(e.shape());
        int frames = spec == null ? 1 : Math.max(1, spec.frames);

        // n also limits births so the list never grows beyond MAX_LIVE.
        for (int i = 0, n = Math.min(births, MAX_LIVE - live.size()); i < n; i++) {
            double[] s = SkinParticleEmitters.sample(extra, e.radius(), rnd);
            Particle p = new Particle();
            // The code reads s[0] and s[1] as position offsets, s[2] as an extra horizontal offset
            // at 0.35 weight, and s[3] and s[4] as the direction.
            p.x = cx + (s[0] + e.anchorX()) * scale + s[2] * scale * 0.35;
            // Heights rise upward from the feet: body bone, zero offsets, scale 20 gives feetY -
            // 30.
            p.y = feetY - (s[1] + e.anchorY() + limbHeight(e.bone())) * scale;
            double speed = extra.speed() * SkinParticleEmitters.jitter(rnd, extra.jitterSpeed()) * scale;
            p.vx = s[3] * speed;
            p.vy = -s[4] * speed; // emitter-space Y is up; GUI Y is down
            p.ax = extra.accelX() * scale;
            p.ay = -extra.accelY() * scale;
            p.drag = extra.drag();
            // Life is kept at two ticks or more.
            p.life = Math.max(2, e.life() * SkinParticleEmitters.jitter(rnd, extra.jitterLife()));
            p.size = (float) (e.size() * SkinParticleEmitters.jitter(rnd, extra.jitterSize()) * scale);
            p.colour = e.colour();
            p.shape = e.shape();
            p.frames = frames;
            p.loop = spec != null && spec.loop;
            p.stretch = extra.stretch();
            p.variant = spec != null && spec.isRandom() ? rnd.m_188503_(frames) : -1;
            p.blend = extra.blend();
            p.fadeIn = extra.fadeIn();
            p.fadeOut = extra.fadeOut();
            live.add(p);
        }
    }

    /** Attach-bone height (model units above the feet) for a body part. */
    private static double limbHeight(String bone) {
        return switch (bone == null ? "body" : bone) {
            case "arm_left", "arm_right" -> 1.375;
            case "leg_left", "leg_right" -> 0.75;
            default -> 1.5; // body and any other bone
        };
    }

    /**
     * Age is added first and a particle reaching its life is removed before moving; survivors
     * apply acceleration, then drag, then velocity, each scaled by ticks.
     */
    private void advance(double ticks) {
        Iterator<Particle> it = live.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            p.age += ticks;
            if (p.age >= p.life) {
                it.remove();
                continue;
            }
            p.vx += p.ax * ticks;
            p.vy += p.ay * ticks;
            if (p.drag > 0) {
                // Drag is per 20 ticks: drag 4 over one tick keeps 0.8 of the velocity, and drag
                // 20 over one tick stops the particle.
                double keep = Math.max(0, 1 - (p.drag / 20.0) * ticks);
                p.vx *= keep;
                p.vy *= keep;
            }
            p.x += p.vx * ticks;
            p.y += p.vy * ticks;
        }
    }

    /**
     * Blend and depth-mask changes are made once around the loop and restored afterwards, with
     * colour reset to white so later GUI drawing is unaffected.
     */
    private void draw(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.m_280588_(x0, y0, x1, y1);
        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        for (Particle p : live) {
            // Blend true gives ordinary alpha blending; false adds the particle onto the
            // destination.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                    p.blend ? GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA : GlStateManager.DestFactor.ONE);
            // Colour is read as 0xRRGGBB, ignoring any high byte; alpha comes from the fade curve.
            RenderSystem.setShaderColor(
                    ((p.colour >> 16) & 0xFF) / 255f, ((p.colour >> 8) & 0xFF) / 255f,
                    (p.colour & 0xFF) / 255f, alpha(p));
            // Size is rounded to at least one pixel, and the quad is centred on the particle
            // position.
            int w = Math.max(1, Math.round(p.size));
            g.m_280411_(texture(p.shape), (int) Math.round(p.x) - w / 2, (int) Math.round(p.y) - w / 2,
                    w, w, 0f, frame(p), 1, 1, 1, p.frames);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        g.m_280618_();
    }

    private static float alpha(Particle p) {
        // t is the used fraction of life. With fadeIn 0.2 and fadeOut 0.8, t 0.1 gives alpha 0.5
        // and t 0.9 gives (1 - 0.9) / 0.2 = 0.5.
        float t = Mth.m_14036_((float) (p.age / Math.max(1, p.life)), 0f, 1f);
        float in = (float) p.fadeIn, out = (float) p.fadeOut, a = 1f;
        if (in > 0 && t < in) a = t / in;
        if (out < 1 && t > out) a = Math.min(a, (1f - t) / Math.max(1e-4f, 1f - out));
        return Mth.m_14036_(a, 0f, 1f);
    }

    private static int frame(Particle p) {
        if (p.variant >= 0) return p.variant; // random-variant specs keep one frame for life
        if (p.frames <= 1) return 0;
        // Looping unstretched shapes step one frame every two ticks: age 5 with 4 frames shows
        // frame 2.
        if (!p.stretch && p.loop) return Math.floorMod((int) (p.age / 2.0), p.frames);
        // Otherwise frames spread across life: age 6 of 12 with 4 frames shows frame 2;
        // non-looping shapes hold the last frame.
        int f = (int) (p.age * p.frames / Math.max(1, p.life));
        return p.loop ? Math.floorMod(f, p.frames) : Math.min(p.frames - 1, Math.max(0, f));
    }

    /**
     * One location per shape name, built on first use and shared by every preview instance.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    private static ResourceLocation texture(String shape) {
        return TEXTURES.computeIfAbsent(shape, s -> Rebox.rl("textures/particle/" + s + ".png"));
    }
}
