/*
 * Renders a WornSkin as a standalone GeckoLib object with the shared SkinModel and the glow layer
 * attached. Before handing off to defaultRender, render fills in a missing buffer source and the
 * frame's partial tick.
 */
package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Renders a worn skin object through the shared {@link SkinModel}, with the
 * glow re-render layer.
 */
public final class AuraObjectRenderer extends GeoObjectRenderer<WornSkin> {

    public AuraObjectRenderer() {
        super(new SkinModel());
        addRenderLayer(new AuraGlowLayer(this));
    }

    @Override
    public void render(PoseStack poseStack, WornSkin animatable, @Nullable MultiBufferSource bufferSource,
                       @Nullable RenderType renderType, @Nullable VertexConsumer buffer, int packedLight) {
        // The animatable is stored before defaultRender so the model and layers see this frame's
        // skin; a null bufferSource is replaced with one taken from the client instance.
        this.animatable = animatable;
        Minecraft mc = Minecraft.m_91087_();
        if (bufferSource == null) bufferSource = mc.m_91269_().m_110104_();
        // No yaw; the frame's partial tick drives the animation.
        defaultRender(poseStack, animatable, bufferSource, renderType, buffer, 0.0f, mc.m_91296_(), packedLight);
    }

    @Override
    public RenderType getRenderType(WornSkin animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110470_(texture);
    }

    @Override
    public long getInstanceId(WornSkin animatable) {
        // GeckoLib keys animation state by this id, so each WornSkin animates independently of
        // other worn pieces.
        return animatable.instanceId();
    }
}
