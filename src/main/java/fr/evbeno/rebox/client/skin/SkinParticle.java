package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.rebox.particle.SkinParticleSpecs;
import fr.evbeno.rebox.particle.SkinTintOptions;
import fr.evbeno.rebox.skin.SkinEntry;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Une particule de cosmetique : teinte, taille et duree des options, puis les reglages fins de
 * son emetteur ({@link #configure}) comme {@link AuraPreview} les dessine dans l'interface.
 */
public class SkinParticle extends TextureSheetParticle {

    /** Non-blend particles add their light onto what is behind them. */
    private static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textures) {
            ParticleRenderType.f_107431_.m_6505_(builder, textures);
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            // The batch is drawn inside end, so the additive function is reset only after it.
            ParticleRenderType.f_107431_.m_6294_(tesselator);
            RenderSystem.defaultBlendFunc();
        }
    };

    private final SpriteSet sprites;
    private final int frames;
    private final boolean loop;
    /** Random-variant specs keep one frame for life; -1 means the frame follows age. */
    private final int variant;
    private SkinEntry.Emitter.Extra extra = SkinEntry.Emitter.Extra.defaults();
    @Nullable
    private AbstractClientPlayer follow;
    private double followX, followY, followZ;
    /** Roll added each tick, in radians. */
    private float spin;

    SkinParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                 SpriteSet sprites, String shape, SkinTintOptions options) {
        super(level, x, y, z);
        // Set as given: the 7-argument super constructor would add its own random push.
        f_107215_ = xd;
        f_107216_ = yd;
        f_107217_ = zd;
        f_107219_ = false;
        this.sprites = sprites;
        SkinParticleSpecs.Spec spec = SkinParticleSpecs.get(shape);
        frames = spec == null ? 1 : Math.max(1, spec.frames);
        loop = spec != null && spec.loop;
        variant = spec != null && spec.isRandom() ? f_107223_.m_188503_(frames) : -1;
        int c = options.colour();
        m_107253_(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
        setQuadSize(options.size());
        m_107257_(options.life());
        update();
    }

    public void setQuadSize(float size) {
        f_107663_ = size;
    }

    /** Applies the emitter's extra settings; {@code follow} carries the particle along with that player. */
    public void configure(SkinEntry.Emitter.Extra extra, @Nullable AbstractClientPlayer follow) {
        this.extra = extra;
        this.follow = follow;
        if (follow != null) {
            followX = follow.m_20185_();
            followY = follow.m_20186_();
            followZ = follow.m_20189_();
        }
        // spin.rate is in degrees per second, like the other per-second settings.
        spin = (float) Math.toRadians(extra.spinRate()) / 20f;
        if (extra.spinRandom()) {
            f_107231_ = f_107204_ = (float) (f_107223_.m_188500_() * Math.PI * 2);
            if (f_107223_.m_188500_() < 0.5) spin = -spin;
        }
        update();
    }

    @Override
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        f_107204_ = f_107231_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        // Same order as the GUI preview: accelerate, drag (a rate per 20 ticks), move.
        f_107215_ += extra.accelX();
        f_107216_ += extra.accelY();
        f_107217_ += extra.accelZ();
        if (extra.drag() > 0) {
            double keep = Math.max(0, 1 - extra.drag() / 20.0);
            f_107215_ *= keep;
            f_107216_ *= keep;
            f_107217_ *= keep;
        }
        m_6257_(f_107215_, f_107216_, f_107217_);
        if (follow != null) {
            m_6257_(follow.m_20185_() - followX, follow.m_20186_() - followY, follow.m_20189_() - followZ);
            followX = follow.m_20185_();
            followY = follow.m_20186_();
            followZ = follow.m_20189_();
        }
        f_107231_ += spin;
        update();
    }

    /** Alpha from the fades and the sprite of the current frame. */
    private void update() {
        float t = Mth.m_14036_((float) f_107224_ / Math.max(1, f_107225_), 0f, 1f);
        float in = (float) extra.fadeIn(), out = (float) extra.fadeOut(), a = 1f;
        if (in > 0 && t < in) a = t / in;
        if (out < 1 && t > out) a = Math.min(a, (1f - t) / Math.max(1e-4f, 1f - out));
        f_107230_ = Mth.m_14036_(a, 0f, 1f);
        // SpriteSet.get(i, n - 1) is sprite i of an n-sprite set.
        m_108337_(sprites.m_5819_(frame(), Math.max(1, frames - 1)));
    }

    private int frame() {
        if (variant >= 0) return variant;
        if (frames <= 1) return 0;
        // Looping, unstretched particles advance one frame every 2 ticks, whatever their life.
        if (!extra.stretch() && loop) return Math.floorMod(f_107224_ / 2, frames);
        int f = f_107224_ * frames / Math.max(1, f_107225_);
        return loop ? Math.floorMod(f, frames) : Math.min(frames - 1, Math.max(0, f));
    }

    @Override
    public ParticleRenderType m_7556_() {
        return extra.blend() ? ParticleRenderType.f_107431_ : ADDITIVE;
    }

    /** The quad faces the camera, stands upright turned to it, or lies flat ("ground"). */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Quaternionf rot = extra.ground() ? new Quaternionf().rotationX((float) (Math.PI / 2))
                : extra.upright() ? new Quaternionf().rotationY((float) Math.toRadians(-camera.m_90590_()))
                : new Quaternionf(camera.m_253121_());
        rot.rotateZ(Mth.m_14179_(partialTicks, f_107204_, f_107231_));
        Vec3 cam = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTicks, f_107209_, f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partialTicks, f_107210_, f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partialTicks, f_107211_, f_107214_) - cam.f_82481_);
        float size = m_5902_(partialTicks);
        float[] u = {m_5952_(), m_5952_(), m_5970_(), m_5970_()};
        float[] v = {m_5950_(), m_5951_(), m_5951_(), m_5950_()};
        int[] cx = {-1, -1, 1, 1};
        int[] cy = {-1, 1, 1, -1};
        int light = m_6355_(partialTicks);
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f(cx[i], cy[i], 0).rotate(rot).mul(size).add(x, y, z);
            buffer.m_5483_(p.x(), p.y(), p.z()).m_7421_(u[i], v[i])
                    .m_6122_((int) (f_107227_ * 255), (int) (f_107228_ * 255), (int) (f_107229_ * 255), (int) (f_107230_ * 255))
                    .m_85969_(light).m_5752_();
        }
    }

    /** One provider per shape: each particle of that shape is tinted, sized and lived from its options. */
    public static class Provider implements ParticleProvider<SkinTintOptions> {
        private final String shape;
        private final SpriteSet sprites;

        public Provider(String shape, SpriteSet sprites) {
            this.shape = shape;
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SkinTintOptions options, ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd) {
            return new SkinParticle(level, x, y, z, xd, yd, zd, sprites, shape, options);
        }
    }
}
