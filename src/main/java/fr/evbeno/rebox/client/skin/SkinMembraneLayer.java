package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.rebox.skin.SkinEntry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Rend les membranes d'un cosmetique : des panneaux tendus entre des points fixes sur des os
 * du modele. Elles ne sont pas des os, donc rien d'ordinaire ne les dessine, on les rend
 * nous-memes a partir de la matrice suivie de chaque os.
 */
public final class SkinMembraneLayer extends GeoRenderLayer<WornSkin> {

    public SkinMembraneLayer(GeoRenderer<WornSkin> renderer) {
        super(renderer);
    }

    /**
     * Marque les os portant les coins des membranes pour que GeckoLib suive leur matrice,
     * sans quoi aucune n'est disponible au rendu.
     */
    public static void trackBones(BakedGeoModel model, SkinEntry entry) {
        if (!entry.hasMembranes()) {
            return;
        }
        for (SkinEntry.Membrane panel : entry.membranes()) {
            for (SkinEntry.Corner corner : panel.corners()) {
                GeoBone bone = find(model, corner.bone());
                if (bone != null && !bone.isTrackingMatrices()) {
                    bone.setTrackingMatrices(true);
                }
            }
        }
    }

    @Override
    public void render(PoseStack poseStack, WornSkin animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        SkinEntry entry = animatable.entry();
        if (entry == null || !entry.hasMembranes()) {
            return;
        }

        RenderType type = RenderType.m_110458_(entry.membraneTexture());
        // One consumer is fetched and shared by every panel of the entry.
        VertexConsumer vc = UvStripSource.unwrap(bufferSource).m_6299_(type);

        PoseStack.Pose last = poseStack.m_85850_();
        Matrix4f pose = last.m_252922_();

        for (SkinEntry.Membrane panel : entry.membranes()) {
            Vector3f[] p = corners(bakedModel, panel, pose);
            if (p == null) {
                continue; // Un coin introuvable : impossible de recoller le panneau.
            }
            // Une membrane se voit des deux cotes : on emet une face avant et une face arriere.
            quad(vc, last, p, panel, packedLight, false);
            quad(vc, last, p, panel, packedLight, true);
        }
    }

    /**
     * Les quatre coins d'un panneau une fois les os animes appliques.
     *
     * @return les coins dans le repere de la pose courante, ou null si un os ou sa matrice manque
     */
    @Nullable
    private static Vector3f[] corners(BakedGeoModel model, SkinEntry.Membrane panel, Matrix4f pose) {
        List<SkinEntry.Corner> list = panel.corners();
        Vector3f[] out = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            SkinEntry.Corner c = list.get(i);
            GeoBone bone = find(model, c.bone());
            if (bone == null) {
                return null;
            }
            Matrix4f boneSpace = bone.getModelSpaceMatrix();
            if (boneSpace == null) {
                return null; // Matrice de l'os pas encore suivie.
            }
            // Corner coordinates are divided by 16, so a corner at x = 8 becomes 0.5.
            Vector3f v = new Vector3f(c.x() / 16.0f, c.y() / 16.0f, c.z() / 16.0f);
            // The bone matrix is applied first and the pose second. Swapping the order would place
            // the corner in the wrong frame.
            boneSpace.transformPosition(v); // Dans l'espace du modele, animation incluse.
            pose.transformPosition(v);      // Puis dans le repere de la pose courante.
            out[i] = v;
        }
        return out;
    }

    /**
     * The positions already include the pose matrix from corners(), so they are written as they
     * are.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, Vector3f[] p,
                             SkinEntry.Membrane panel, int light, boolean back) {
        // Bas-gauche, haut-gauche, haut-droite, bas-droite, dans l'ordre des coins. On parcourt
        // le quad a l'envers pour la face arriere, faute de quoi le culling nous la masque.
        // La normale s'inverse aussi.
        float[][] uv = {
                {panel.u0(), panel.v1()}, {panel.u0(), panel.v0()},
                {panel.u1(), panel.v0()}, {panel.u1(), panel.v1()},
        };
        for (int i = 0; i < 4; i++) {
            // The back face visits corners 3, 2, 1, 0. The UV lookup uses the same k, so the
            // texture stays attached to the same corners.
            int k = back ? 3 - i : i;
            Vector3f v = p[k];
            vc.m_5483_(v.x(), v.y(), v.z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(uv[k][0], uv[k][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(pose.m_252943_(), 0.0f, back ? -1.0f : 1.0f, 0.0f)
                    .m_5752_();
        }
    }

    @Nullable
    private static GeoBone find(BakedGeoModel model, String name) {
        for (GeoBone b : model.topLevelBones()) {
            GeoBone found = find(b, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Nullable
    private static GeoBone find(GeoBone bone, String name) {
        if (name.equals(bone.getName())) {
            return bone;
        }
        for (GeoBone child : bone.getChildBones()) {
            GeoBone found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
