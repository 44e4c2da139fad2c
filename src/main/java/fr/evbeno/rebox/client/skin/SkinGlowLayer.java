/*
 * Adds an emissive pass for a worn cosmetic whose entry has glow set. It makes bones whose names
 * end in _glow visible, then re-renders the baked model with the entry's texture swapped for its
 * _glowmask variant. Null or non-glowing entries are left untouched.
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
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Rend le masque "_glowmask" du skin en emissif.
 */
public final class SkinGlowLayer extends GeoRenderLayer<WornSkin> {

    public SkinGlowLayer(GeoRenderer<WornSkin> renderer) {
        super(renderer);
    }

    /** "skin/casquette.png" -> "skin/casquette_glowmask.png". */
    private static ResourceLocation glowmask(ResourceLocation texture) {
        // replace() swaps every .png in the path, not only a trailing one; a path without .png
        // comes back unchanged.
        return new ResourceLocation(texture.m_135827_(),
                texture.m_135815_().replace(".png", "_glowmask.png"));
    }

    /** Rend visibles les os dont le nom finit par "_glow", pour le rendu emissif. */
    private static void unhideGlow(GeoBone bone) {
        // Only ever un-hides, and the walk recurses through every child.
        if (bone.getName() != null && bone.getName().endsWith("_glow")) {
            bone.setHidden(false);
        }
        for (GeoBone child : bone.getChildBones()) {
            unhideGlow(child);
        }
    }

    @Override
    public void render(PoseStack poseStack, WornSkin animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        SkinEntry entry = animatable.entry();
        if (entry == null || !entry.glow()) {
            return;
        }

        // Runs before reRender so the _glow bones are included in the emissive pass.
        for (GeoBone b : bakedModel.topLevelBones()) {
            unhideGlow(b);
        }
        RenderType emissive = RenderType.m_110464_(glowmask(entry.texture()));
        poseStack.m_85836_();
        // The shift of -0.5, -0.51, -0.5 only holds between the paired stack calls around the
        // re-render.
        poseStack.m_85837_(-0.5, -0.51, -0.5);
        // Lumiere maximale pour le masque.
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable,
                emissive, bufferSource.m_6299_(emissive),
                partialTick, 15728880, OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }
}
