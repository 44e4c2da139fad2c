/*
 * Adds a glow pass to a worn skin. After the base model, this layer reads the WornSkin's SkinEntry
 * and derives a mask texture from its base texture. It then asks the renderer to re-render the
 * same baked model and pose stack with that texture, ignoring the incoming light.
 */
package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.rebox.skin.SkinEntry;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Re-renders the model with its {@code _glowmask.png} companion texture in a
 * glowing render type at full brightness. No-op when the entry is missing or
 * not marked as glowing.
 */
public final class AuraGlowLayer extends GeoRenderLayer<WornSkin> {

    public AuraGlowLayer(GeoRenderer<WornSkin> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, WornSkin animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        SkinEntry entry = animatable.entry();
        if (entry == null || !entry.glow()) return;

        ResourceLocation tex = entry.texture();
        // Every ".png" in the second constructor argument is replaced, so textures/foo.png becomes
        // textures/foo_glowmask.png; a path containing no ".png" yields the base texture itself.
        ResourceLocation glowTexture = new ResourceLocation(tex.m_135827_(),
                tex.m_135815_().replace(".png", "_glowmask.png"));

        RenderType glowType = RenderType.m_110488_(glowTexture);
        poseStack.m_85836_();
        poseStack.m_85837_(-0.5D, -0.51D, -0.5D);
        // The vertex consumer is fetched from bufferSource for glowType rather than taken from the
        // incoming buffer, which belongs to the base pass; the four colour arguments are plain
        // white.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                glowType, bufferSource.m_6299_(glowType),
                partialTick, 0xF000F0, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        poseStack.m_85849_();
    }
}
