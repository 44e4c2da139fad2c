/*
 * Draws the aura. dessiner builds a single renderer on first use, picks a frame of a four-image
 * texture strip from the tick count, and wraps the buffer source so UVs land on that frame. It
 * then renders the shared ReboxAura scaled and recentred inside a push/pop. The Lueur layer
 * redraws the same baked model through the glow mask at full light, and all resources are fixed
 * paths in the rebox namespace.
 */
package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Rendu GeckoLib de l'aura animée (aura_tier3) + sa lueur émissive.
 * Instance unique, créée au premier dessin.
 */
public final class ReboxAuraRenderer extends GeoObjectRenderer<ReboxAura> {

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("rebox", path);
    }
    private static final ResourceLocation MODELE = rl("geo/rebox/aura_tier3.geo.json");
    private static final ResourceLocation TEXTURE = rl("textures/rebox/aura_tier3.png");
    private static final ResourceLocation LUEUR = rl("textures/rebox/aura_tier3_glowmask.png");
    private static final ResourceLocation ANIMATION = rl("animations/rebox/aura_tier3.animation.json");

    /** Nombre d'images de la bande de texture animée. */
    private static final int IMAGES = 4;
    /**
     * The strip advances 0.4 frames per tick, so each image holds for 2.5 ticks.
     */
    private static final float IMAGES_PAR_TICK = 0.4f;
    /** Échelle du modèle (50 %). */
    private static final float ECHELLE_MODELE = 0.5f;

    /**
     * Built on the first dessiner call and reused by later calls.
     */
    private static ReboxAuraRenderer instance;

    private ReboxAuraRenderer() {
        super(new software.bernie.geckolib.model.GeoModel<>() {
            public ResourceLocation getModelResource(ReboxAura a) { return MODELE; }
            public ResourceLocation getTextureResource(ReboxAura a) { return TEXTURE; }
            public ResourceLocation getAnimationResource(ReboxAura a) { return ANIMATION; }
        });
        addRenderLayer(new Lueur(this));
    }

    /** Dessine l'aura animée à l'origine du poseStack. */
    public static void dessiner(PoseStack poseStack, MultiBufferSource buffer, float echelle, float ticks) {
        if (instance == null) instance = new ReboxAuraRenderer();
        // Frame index: ticks 7 gives 2.8, truncated to 2; ticks 12 gives 4, which wraps to 0;
        // floorMod keeps negative ticks in 0..3, so ticks -3 gives -1, mapped to 3.
        int image = Math.floorMod((int) (ticks * IMAGES_PAR_TICK), IMAGES);
        MultiBufferSource bande = fr.evbeno.rebox.client.skin.UvStripSource.wrap(buffer, IMAGES, image);
        // Recentre le modèle sur l'origine.
        float s = ECHELLE_MODELE * echelle;
        // Push before scaling so the pop below hands the caller its pose stack back unchanged.
        poseStack.m_85836_();
        poseStack.m_85841_(s, s, s);
        // The offset comes after the scale, so it is measured in scaled model units.
        poseStack.m_252880_(-0.5f, -0.51f, -0.5f);
        // Packed light 0x00F000F0 is full brightness; the render type and vertex buffer are left
        // null for the renderer to choose.
        instance.render(poseStack, ReboxAura.INSTANCE, bande, null, null, 0x00F000F0);
        poseStack.m_85849_();
    }

    @Override
    public void render(PoseStack poseStack, ReboxAura animatable,
                       @Nullable MultiBufferSource bufferSource, @Nullable RenderType renderType,
                       @Nullable VertexConsumer buffer, int packedLight) {
        this.animatable = animatable;
        Minecraft mc = Minecraft.m_91087_();
        // A null source falls back to the client's shared buffer source.
        if (bufferSource == null) {
            bufferSource = mc.m_91269_().m_110104_();
        }
        // Yaw is 0, and the partial tick is the client's current frame time.
        defaultRender(poseStack, animatable, bufferSource, renderType, buffer, 0.0F,
                mc.m_91296_(), packedLight);
    }

    @Override
    public RenderType getRenderType(ReboxAura animatable,
            ResourceLocation texture,
            @Nullable MultiBufferSource bufferSource, float partialTick) {
        // The render type is built straight from the given texture, whatever the buffer source.
        return RenderType.m_110470_(texture);
    }

    /** Lueur émissive : re-rendu du modèle avec le masque additif, plein éclat (lumière max). */
    private static final class Lueur extends GeoRenderLayer<ReboxAura> {
        Lueur(GeoRenderer<ReboxAura> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, ReboxAura animatable, BakedGeoModel bakedModel,
                RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                float partialTick, int packedLight, int packedOverlay) {
            RenderType light = RenderType.m_110488_(LUEUR);
            poseStack.m_85836_();
            // Same offset as dessiner, inside its own push/pop so later layers see the pose stack
            // unchanged.
            poseStack.m_85837_(-0.5, -0.51, -0.5);
            // Redraws the baked geometry with the mask render type at full light, with no overlay
            // and untinted white.
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, light,
                    bufferSource.m_6299_(light), partialTick, 0x00F000F0,
                    OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            poseStack.m_85849_();
        }
    }
}
