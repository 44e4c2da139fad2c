// Stand-in for Minecraft LivingEntityRenderer: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public abstract class LivingEntityRenderer<T extends net.minecraft.world.entity.LivingEntity, M extends net.minecraft.client.model.EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    /** Added layers, in order (the host may draw them). */
    public final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadow) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadow;
    }

    @Override
    public M m_7200_() { return f_115290_; }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }

    /** Drawing is a no-op; the layers run, as the game's render does after the model. */
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        for (RenderLayer<T, M> layer : layers) layer.m_6494_(pose, buffers, light, entity, 0F, 0F, partialTick, entity.f_19797_ + partialTick, 0F, entity.m_146909_());
    }
}
