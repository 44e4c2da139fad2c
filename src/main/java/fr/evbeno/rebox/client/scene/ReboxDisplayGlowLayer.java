package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.rebox.entity.ReboxDisplayEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Lueur émissive des modèles d'affichage rebox : re-rend la même géométrie avec le renderType
 * émissif et le masque compagnon {@code _glowmask.png}, en pleine lumière, à intensité fixe
 * (pleine pour le tier RERANDOM).
 */
public final class ReboxDisplayGlowLayer extends GeoRenderLayer<ReboxDisplayEntity> {
    /** Intensité de la lueur. */
    private static final float INTENSITE = 0.85f;

    /** Intensité des artéfacts arc-en-ciel (tier RERANDOM) : pleine. */
    private static final float INTENSITE_ARC_EN_CIEL = 1.0f;

    public ReboxDisplayGlowLayer(GeoRenderer<ReboxDisplayEntity> renderer) {
        super(renderer);
    }

    private static ResourceLocation glowmask(ResourceLocation texture) {
        // Same path rule as the crate halo: crate_rare.png gives crate_rare_glowmask.png.
        return new ResourceLocation(texture.m_135827_(),
                texture.m_135815_().replace(".png", "_glowmask.png"));
    }

    @Override
    public void render(PoseStack poseStack, ReboxDisplayEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        // RERANDOM gets 1.0; every other tier gets 0.85.
        float intensity = animatable.tier() == fr.evbeno.rebox.ReboxTier.RERANDOM ? INTENSITE_ARC_EN_CIEL : INTENSITE;
        ResourceLocation base =
                getRenderer().getGeoModel().getTextureResource(animatable);
        RenderType emissive = RenderType.m_110464_(glowmask(base));
        // No offset or push here: the mask is drawn with the pose stack exactly as received.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, emissive,
                bufferSource.m_6299_(emissive), partialTick, 0x00F000F0, OverlayTexture.f_118083_,
                intensity, intensity, intensity, 1f);
    }
}
