package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.entity.ReboxDisplayEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer de la {@link ReboxDisplayEntity} : le modèle GeckoLib, avec son flottement, son
 * balancement ou sa rotation, plus deux éclairages dessinés à la main, dont la couleur et
 * l'intensité dépendent du palier :
 * <ul>
 *   <li><b>Lueur au sol</b> : un disque doux posé à plat sous la caisse.</li>
 *   <li><b>Halo billboard</b> : une flaque d'éclat toujours face caméra, reculée derrière la
 *       caisse le long de l'axe caméra.</li>
 * </ul>
 * Les caisses de palier {@code TIER3} dessinent en plus une aura.
 */
public final class ReboxDisplayRenderer extends GeoEntityRenderer<ReboxDisplayEntity> {
    // --- Mouvement : balancement tranquille, ou rotation continue quand l'entité tourne. ---
    /** Vitesse de la rotation (tours/minute), quand l'entité tourne. */
    private static final float TOURS_PAR_MINUTE = 4.0F;
    /** Période d'un balancement complet (ticks : 90 ticks = 4,5 s). */
    private static final float PERIODE = 90.0F;
    /** Balancement latéral en degrés. */
    private static final float BALANCEMENT = 8.0F;
    /** Amplitude du flottement vertical (blocs, non mis à l'échelle). */
    private static final float FLOTTEMENT = 0.06F;
    /** Inclinaison vers la caméra, en degrés (0 = à plat). */
    private static final float INCLINAISON = 0.0F;
    /** Hauteur du pivot (× échelle de la caisse). */
    private static final float CENTRE = 0.45F;
    /** Grossissement maximal de la caisse quand le joueur s'approche (1 + {@link #ACCUEIL}). */
    private static final float ACCUEIL = 0.12F;
    private static final double ACCUEIL_LOIN = 4.0;
    private static final double ACCUEIL_PRES = 2.0;
    // --- Lueurs. ---
    /** Distance maximale (blocs) entre la caméra et la caisse pour dessiner les lueurs. */
    private static final double PORTEE_LUMIERE = 32.0;
    /** Rayon du disque de lueur au sol (blocs). */
    private static final float RAYON_SOL = 0.75F;
    /** Demi-côté de la flaque du halo (blocs). */
    private static final float RAYON_HALO = 0.8F;
    /** Recul du halo derrière la caisse, le long du vecteur vers la caméra. */
    private static final float RECUL_HALO = 0.35F;
    private static final float DEUX_PI = (float) (Math.PI * 2.0);
    // --- Aura (TIER3 uniquement). ---
    /** Rayon de la colonne d'aura (× échelle). */
    private static final double AURA_RAYON = 2.7;
    /** Hauteur de la colonne d'aura, à partir du pied de l'entité (× échelle). */
    private static final double AURA_HAUTEUR = 8.6;

    private static final ResourceLocation LUEUR = new ResourceLocation("rebox",
            "textures/entity/display_glow.png");

    public ReboxDisplayRenderer(EntityRendererProvider.Context context) {
        super(context, new ReboxDisplayModel());
        f_114477_ = 0.0F; // Pas d'ombre.
        addRenderLayer(new ReboxDisplayGlowLayer(this));
    }

    @Override
    public void m_7392_(ReboxDisplayEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 0) Taille : échelle de l'entité, grossie quand le joueur s'approche.
        float echelle = entity.displayScale() * (1.0F + ACCUEIL * approche(entity));
        scaleWidth = echelle;
        scaleHeight = echelle;

        // Wrapping at 3600 ticks keeps the float small enough to stay precise. The spin (4 turns
        // per 1200 ticks), the rainbow (3600/240 = 15 hues) and the sway (3600/90 = 40 periods)
        // all land on whole cycles, so none jumps at the wrap.
        float ticks = entity.m_9236_().m_46467_() % 3600L + partialTick;
        // Décalage de chaque entité (id) pour que les caisses ne bougent pas à l'unisson.
        float decalage = (entity.m_19879_() % 16) / 16.0F * DEUX_PI;
        float phase = ticks / PERIODE * DEUX_PI + decalage;

        // Centre du pivot : hauteur × échelle.
        float centre = CENTRE * echelle;

        // Vecteur de la caisse (au niveau du pivot) vers la caméra.
        Vec3 camera = f_114476_.f_114358_.m_90583_();
        double dx = camera.f_82479_ - entity.m_20185_();
        double dy = camera.f_82480_ - (entity.m_20186_() + centre);
        double dz = camera.f_82481_ - entity.m_20189_();

        // Tilt, float and sway stay inside this push/pop. The aura and the lights drawn after the
        // pop are not moved by them.
        poseStack.m_85836_();
        // 1) Inclinaison vers la caméra autour du pivot : on se tourne vers la caméra,
        //    on bascule autour de X, puis on revient dans l'orientation d'origine.
        float versCamera = (float) Mth.m_14136_(dx, dz);
        // The order matters. Lift to the pivot, face the camera, tilt, undo the facing, then lower
        // again. That way the tilt always leans toward the camera, whatever way the crate faces.
        poseStack.m_252880_(0.0F, centre, 0.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252961_(versCamera));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(INCLINAISON));
        poseStack.m_252781_(Axis.f_252436_.m_252961_(-versCamera));
        poseStack.m_252880_(0.0F, -centre, 0.0F);
        // 2) Rotation continue si l'entité tourne, sinon flottement et balancement.
        if (entity.spinning()) {
            // 4 turns per 1200 ticks is one full turn every 300 ticks. At ticks = 300 this gives
            // 360°.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(ticks * TOURS_PAR_MINUTE * 360.0F / 1200.0F));
        } else {
            // Flottement vertical, déphasé d'un quart de période par rapport au balancement.
            poseStack.m_252880_(0.0F, Mth.m_14031_(phase + 1.5707964F) * FLOTTEMENT, 0.0F);
            // Le `- entityYaw` annule la rotation de l'entité ; le sinus ajoute le balancement.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw + Mth.m_14031_(phase) * BALANCEMENT));
        }

        // The super call runs inside the pushed pose, so the model picks up the transforms above.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();

        if (entity.tier() == ReboxTier.TIER3) {
            // The aura uses the base scale, without the approach growth.
            ReboxAuraRenderer.dessiner(poseStack, buffer, entity.displayScale(), ticks);
        }
        // 3) Lueurs, seulement à portée de la caméra.
        if (dx * dx + dy * dy + dz * dz < PORTEE_LUMIERE * PORTEE_LUMIERE) {
            lumieres(entity, poseStack, buffer, echelle, ticks, phase, dx, dy, dz);
        }
    }

    /**
     * Pour le palier {@code TIER3}, la visibilité est testée sur la boîte de l'aura, bien plus
     * large et haute que l'entité, pour qu'elle reste dessinée quand seule l'aura est visible.
     */
    @Override
    public boolean m_5523_(ReboxDisplayEntity entity, Frustum frustum, double x, double y, double z) {
        if (entity.tier() != ReboxTier.TIER3) {
            return super.m_5523_(entity, frustum, x, y, z);
        }
        // The entity's own check runs first. Only if it passes is the enlarged box tested.
        if (!entity.m_6000_(x, y, z)) {
            return false;
        }
        double s = entity.displayScale();
        double r = AURA_RAYON * s;
        // At scale 1 the box is 5.4 blocks wide on X and Z and 8.6 blocks tall, starting at the
        // entity's feet.
        return frustum.m_113029_(new AABB(entity.m_20185_() - r, entity.m_20186_(), entity.m_20189_() - r,
                entity.m_20185_() + r, entity.m_20186_() + AURA_HAUTEUR * s, entity.m_20189_() + r));
    }

    /**
     * Proximité du joueur local : 0 au-delà de {@link #ACCUEIL_LOIN}, 1 en deçà de
     * {@link #ACCUEIL_PRES}, en smoothstep entre les deux.
     */
    private static float approche(ReboxDisplayEntity entity) {
        // With no local player the approach is 0, so the crate stays at its base scale.
        Player joueur = Minecraft.m_91087_().f_91074_;
        if (joueur == null) {
            return 0.0F;
        }
        double d = Math.sqrt(joueur.m_20280_(entity));
        // Example: d = 3 gives t = (4 − 3)/2 = 0.5, smoothstep 0.5, so a scale factor of 1 + 0.12
        // × 0.5 = 1.06. ACCUEIL_PRES must stay below ACCUEIL_LOIN because their difference is the
        // divisor.
        float t = Mth.m_14036_((float) ((ACCUEIL_LOIN - d) / (ACCUEIL_LOIN - ACCUEIL_PRES)), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** Couleur des lueurs (RGB) : arc-en-ciel pour {@code RERANDOM}, sinon la couleur du palier
     *  (blanc si elle n'en a pas). */
    private static int couleur(ReboxTier tier, float ticks) {
        if (tier == ReboxTier.RERANDOM) {
            // Arc-en-ciel lent (≈12 s par tour) : la teinte défile, saturation et
            // luminosité fixes.
            return Mth.m_14169_((ticks / 240.0F) % 1.0F, 0.8F, 1.0F);
        }
        Integer c = tier.color().m_126665_();
        // A tier colour of null falls back to white.
        return c != null ? c : 0xFFFFFF;
    }

    /** Intensité des lueurs (× force de la couleur) par palier, selon sa rareté. */
    private static float eclat(ReboxTier tier) {
        if (tier == ReboxTier.RERANDOM) {
            return 0.85F; // un peu au-dessus d'une caisse commune, sans rivaliser avec une épique
        }
        // COMMON and any other rarity get the lowest intensity.
        return switch (tier.rarity()) {
            case EPIC -> 1.00F;
            case RARE -> 0.80F;
            case UNCOMMON -> 0.62F;
            default -> 0.45F;
        };
    }

    private void lumieres(
            ReboxDisplayEntity entity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            float echelle,
            float ticks,
            float phase,
            double dx,
            double dy,
            double dz
    ) {
        int rgb = couleur(entity.tier(), ticks);
        float eclat = eclat(entity.tier());
        // Souffle lent (même cadence que le balancement) : la lueur respire.
        float souffle = 0.85F + 0.15F * Mth.m_14031_(phase);
        // The floor disk and the halo share one buffer.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110488_(LUEUR));

        // --- Disque au sol : à plat, normale +Y, décalé de +0,02 bloc au-dessus du sol. ---
        poseStack.m_85836_();
        // The small lift keeps the disk from fighting with the ground surface.
        poseStack.m_252880_(0.0F, 0.02F, 0.0F);
        float r = RAYON_SOL * echelle;
        // The force scales the colour channels, not alpha, which stays 255. Example: an EPIC crate
        // at peak breath gets 1.0 × 0.55 × 1.0 = 0.55.
        quad(vc, poseStack.m_85850_(), rgb, eclat * 0.55F * souffle,
                new float[]{-r, 0.0F, -r, -r, 0.0F, r, r, 0.0F, r, r, 0.0F, -r}, 0.0F, 1.0F, 0.0F);
        poseStack.m_85849_();

        // --- Halo billboard derrière la caisse, le long de l'axe caméra.
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // With the camera on the pivot the direction is undefined: dividing by dist would give NaN
        // offsets. The halo is skipped there, but the floor disk is already drawn.
        if (dist < 0.001) {
            return;
        }
        float recul = RECUL_HALO * echelle;
        float h = RAYON_HALO * echelle;
        poseStack.m_85836_();
        // Moving along minus the unit vector toward the camera pushes the halo behind the crate,
        // at pivot height.
        poseStack.m_252880_(
                (float) (-dx / dist * recul),
                CENTRE * echelle + (float) (-dy / dist * recul),
                (float) (-dz / dist * recul));
        // The camera's orientation turns the quad toward the viewer, making it a billboard.
        poseStack.m_252781_(f_114476_.m_253208_());
        quad(vc, poseStack.m_85850_(), rgb, eclat * 0.32F * souffle,
                new float[]{-h, -h, 0.0F, -h, h, 0.0F, h, h, 0.0F, h, -h, 0.0F}, 0.0F, 0.0F, 1.0F);
        poseStack.m_85849_();
    }

    /** Un quad teinté (couleur × force), dessiné dans les deux sens pour être visible des deux
     *  faces. */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, int rgb, float force,
                              float[] c, float nx, float ny, float nz) {
        // Example: rgb 0xFF8000 with force 0.5 gives r = round(127.5) = 128, g = 64, b = 0.
        int r = Math.round(((rgb >> 16) & 0xFF) * force);
        int g = Math.round(((rgb >> 8) & 0xFF) * force);
        int b = Math.round((rgb & 0xFF) * force);
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            sommet(vc, pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2], r, g, b, uv[i][0], uv[i][1], nx, ny, nz);
        }
        // Emitting the vertices in reverse order flips the winding, so the back face survives face
        // culling.
        for (int i = 3; i >= 0; i--) { // verso : visible des deux côtés
            sommet(vc, pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2], r, g, b, uv[i][0], uv[i][1], nx, ny, nz);
        }
    }

    private static void sommet(VertexConsumer vc, PoseStack.Pose pose,
                                float x, float y, float z, int r, int g, int b,
                                float u, float v, float nx, float ny, float nz) {
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(r, g, b, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880) // pleine lumière : les blocs d'alentour n'y changent rien
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
    }
}
