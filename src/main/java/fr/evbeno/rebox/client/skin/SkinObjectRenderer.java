package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Renderer GeckoLib unique des cosmetiques : il dessine le modele du skin dans la matrice recue.
 */
public final class SkinObjectRenderer extends GeoObjectRenderer<WornSkin> {

    public SkinObjectRenderer() {
        super(new SkinModel());
        addRenderLayer(new SkinGlowLayer(this));
        addRenderLayer(new SkinMembraneLayer(this));
    }

    /**
     * On renseigne l'animatable a la main et, a defaut de buffer fourni, on prend celui du jeu.
     */
    @Override
    public void render(PoseStack poseStack, WornSkin animatable, @Nullable MultiBufferSource bufferSource,
            @Nullable RenderType renderType,
            @Nullable VertexConsumer buffer, int packedLight) {
        // The animatable is set before defaultRender, so the model and layers see the cosmetic
        // passed in this call.
        this.animatable = animatable;
        Minecraft mc = Minecraft.m_91087_();
        // A missing buffer source is replaced by the game's own buffer source. Callers may pass
        // null.
        if (bufferSource == null) {
            bufferSource = mc.m_91269_().m_110104_();
        }
        defaultRender(poseStack, animatable, bufferSource, renderType, buffer,
                0.0f, mc.m_91296_(), packedLight);
    }

    @Override
    public long getInstanceId(WornSkin animatable) {
        // Identifiant d'instance d'animation fourni par le cosmetique porte.
        return animatable.instanceId();
    }
}
