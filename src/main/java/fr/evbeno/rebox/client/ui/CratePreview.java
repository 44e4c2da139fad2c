package fr.evbeno.rebox.client.ui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.client.scene.ReboxCrateRenderer;
import fr.evbeno.rebox.client.scene.ReboxProp;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * Vignette 3D d'une caisse dans l'interface.
 */
public final class CratePreview {

    private static final ReboxCrateRenderer RENDERER = new ReboxCrateRenderer();
    /**
     * One prop per tier, created on first draw and reused. Its crate, state and glow are set only
     * at creation.
     */
    private static final Map<ReboxTier, ReboxProp> PROPS = new EnumMap<>(ReboxTier.class);

    private static final float SPIN = 24f;
    private static final float YAW0 = 205f; // angle de depart

    private CratePreview() {
    }

    /**
     * Modele au repos, centre dans le carre de {@code size} px, tournant lentement.
     */
    public static void draw(GuiGraphics g, ReboxTier tier, int x, int y, int size) {
        ReboxProp prop = PROPS.computeIfAbsent(tier, t -> {
            ReboxProp p = new ReboxProp();
            p.setCrate(t);
            p.setState(ReboxProp.State.IDLE); // au repos, jamais "ouverte"
            p.setGlow(1f);
            return p;
        });
        ResourceLocation model = RENDERER.getGeoModel().getModelResource(prop);
        BakedGeoModel baked = model == null ? null : RENDERER.getGeoModel().getBakedModel(model);
        // Boite englobante (mise en cache par CardIcon).
        float[] box = CardIcon.bounds(baked, model);
        if (box == null) {
            return;
        }
        float dx = box[3] - box[0];
        float dy = box[4] - box[1];
        float dz = box[5] - box[2];
        // Emprise vue par la camera : diagonale du plan, ou hauteur ponderee si elle l'emporte.
        float diag = (float) Math.sqrt(dx * dx + dz * dz);
        // Example: dx = dz = 1 and dy = 1 give diag 1.414 and 0.95 + 0.44 = 1.39, so span is
        // 1.414. A 32 px box then gives f ≈ 21.7.
        float span = Math.max(diag, dy * 0.95f + diag * 0.31f);
        if (span <= 1e-4f) {
            return;
        }
        float f = size * 0.96f / span;
        // Spins at 24° per second, one turn every 15 s. The modulo period of 360 s covers exactly
        // 24 turns, so the wrap shows no jump.
        float yaw = YAW0 + (System.currentTimeMillis() % 360000L) / 1000f * SPIN;

        // La rotation est portee par la pose, pas par le modele.
        prop.setYaw(0f);

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Centre de la case, en avant du GUI (z 150).
        pose.m_252880_(x + size / 2f, y + size / 2f, 150f);
        pose.m_252781_(Axis.f_252529_.m_252977_(-18f));
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        pose.m_85841_(f, -f, f); // -Y : graphiques GUI "Y bas"
        pose.m_252880_(-(box[0] + box[3]) / 2f - 0.5f, -(box[1] + box[4]) / 2f - 0.5f,
            -(box[2] + box[5]) / 2f - 0.5f);

        MultiBufferSource.BufferSource buffers = g.m_280091_();
        Lighting.m_166384_();
        RENDERER.render(pose, prop, buffers, null, null, 15728880);
        buffers.m_109911_();
        Lighting.m_84931_();

        pose.m_85849_();
    }
}
