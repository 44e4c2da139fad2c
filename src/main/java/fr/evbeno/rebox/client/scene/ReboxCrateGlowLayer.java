/*
 * Adds a glow pass to crate props. When a prop's glow intensity is high enough, it derives the
 * companion mask from the model's texture and redraws the baked geometry through it at full light.
 * The colour is scaled by that intensity.
 */
package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Halo émissif des caisses rebox : re-rend la géométrie avec un renderType émissif (masque
 * {base}_glowmask.png) en pleine lumière, teinté par l'intensité de lueur de la caisse.
 */
public final class ReboxCrateGlowLayer extends GeoRenderLayer<ReboxProp> {
    /** En dessous, la lueur reste coupée. */
    private static final float MIN_INTENSITY = 0.02f;

    public ReboxCrateGlowLayer(GeoRenderer<ReboxProp> renderer) {
        super(renderer);
    }

    /** Masque compagnon : même nom, suffixe {@code _glowmask}. */
    private static ResourceLocation glowmask(ResourceLocation texture) {
        // Example: rebox:textures/rebox/crate_rare.png becomes
        // rebox:textures/rebox/crate_rare_glowmask.png, in the same namespace.
        return new ResourceLocation(texture.m_135827_(),
                texture.m_135815_().replace(".png", "_glowmask.png"));
    }

    @Override
    public void render(PoseStack poseStack, ReboxProp animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        float intensity = animatable.glow();
        // Below 0.02 the pass returns without drawing anything.
        if (intensity < MIN_INTENSITY) return;
        ResourceLocation base =
                getRenderer().getGeoModel().getTextureResource(animatable);
        RenderType emissive = RenderType.m_110464_(glowmask(base));
        poseStack.m_85836_();
        // The offset sits inside a push/pop, so the pose stack is restored before later layers
        // run.
        poseStack.m_85837_(-0.5, -0.51, -0.5);
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, emissive,
                bufferSource.m_6299_(emissive), partialTick, 0x00F000F0, OverlayTexture.f_118083_,
                intensity, intensity, intensity, 1f);
        poseStack.m_85849_();
    }
}
