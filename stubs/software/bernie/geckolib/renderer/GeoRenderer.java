// Stand-in for GeckoLib GeoRenderer: only the members this mod calls.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * The render pass with no drawing: looks the animation file up, runs the animatable's controllers, then
 * walks the baked bones (none are loaded), calling the hooks a renderer may override, then the render layers.
 */
public interface GeoRenderer<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    GeoModel<T> getGeoModel();

    T getAnimatable();

    List<GeoRenderLayer<T>> getRenderLayers();

    default long getInstanceId(T animatable) { return animatable.hashCode(); }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    default Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }

    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
                               VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
        GeoModel<T> model = getGeoModel();
        Set<String> animations = model.getAnimations(model.getAnimationResource(animatable));
        for (AnimationController<?> c : animatable.getAnimatableInstanceCache()
                .getManagerForId(getInstanceId(animatable)).getAnimationControllers().values()) {
            c.process(animations);
        }
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        if (baked == null) return;
        if (renderType == null) renderType = getRenderType(animatable, model.getTextureResource(animatable), bufferSource, partialTick);
        if (buffer == null) buffer = bufferSource.m_6299_(renderType);
        int argb = getRenderColor(animatable, partialTick, packedLight).argbInt();
        poseStack.m_85836_();
        reRender(baked, poseStack, bufferSource, animatable, renderType, buffer, partialTick, packedLight,
                OverlayTexture.f_118083_, (argb >> 16 & 255) / 255f, (argb >> 8 & 255) / 255f, (argb & 255) / 255f,
                (argb >>> 24) / 255f);
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, baked, renderType, bufferSource, buffer, partialTick, packedLight,
                    OverlayTexture.f_118083_);
        }
        poseStack.m_85849_();
    }

    default void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
                          RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight,
                          int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoBone bone : model.topLevelBones()) {
            renderBone(bone, poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    private void renderBone(GeoBone bone, PoseStack poseStack, VertexConsumer buffer, int packedLight,
                            int packedOverlay, float red, float green, float blue, float alpha) {
        // Every bone, children included, is drawn in this one pose, with no per-bone push, pop,
        // pivot or rotation. GeckoLib moves the pose by each bone's transform.
        PoseStack.Pose pose = poseStack.m_85850_();
        if (!bone.isHidden()) {
            for (GeoCube cube : bone.getCubes()) {
                for (GeoQuad quad : cube.quads()) {
                    if (quad == null) continue;
                    Vector3f normal = pose.m_252943_().transform(new Vector3f(quad.normal()));
                    createVerticesOfQuad(quad, pose.m_252922_(), normal, buffer, packedLight, packedOverlay,
                            red, green, blue, alpha);
                }
            }
        }
        if (!bone.isHidingChildren()) {
            for (GeoBone child : bone.getChildBones()) {
                renderBone(child, poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            }
        }
    }

    /**
     * This is empty in the stub, so no vertex reaches the buffer. GeckoLib writes the quad's four
     * vertices there with the colour, light, overlay and normal.
     */
    default void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, VertexConsumer buffer,
                                      int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {}
}
