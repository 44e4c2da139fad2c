/*
 * Renders props with ReboxCrateModel plus the glow layer. Before vertices are emitted, it rewrites
 * each quad's normal so lighting follows the prop's yaw and leans upward.
 */
package fr.evbeno.rebox.client.scene;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Rendu des props scénographiques.
 *
 * Les normales sont tournées au cap de la caisse puis biaisées vers +Y, pour que les flancs
 * s'éclairent aussi.
 */
public final class ReboxCrateRenderer extends GeoObjectRenderer<ReboxProp> {
    private static final float UP_BIAS = 0.35f;

    public ReboxCrateRenderer() {
        super(new ReboxCrateModel());
        addRenderLayer(new ReboxCrateGlowLayer(this));
    }

    @Override
    public long getInstanceId(ReboxProp animatable) {
        // Animation state is kept separately for each prop id.
        return animatable.id();
    }

    @Override
    public void createVerticesOfQuad(software.bernie.geckolib.cache.object.GeoQuad quad,
                                     org.joml.Matrix4f poseState, Vector3f normal,
                                     VertexConsumer buffer, int packedLight, int packedOverlay,
                                     float red, float green, float blue, float alpha) {
        ReboxProp prop = getAnimatable();
        // Works on a copy so the normal passed in is not altered.
        Vector3f n = new Vector3f(normal);
        if (prop != null) {
            // Rotates by minus the yaw, in degrees; with no current prop the normal keeps its
            // model orientation.
            n.rotateY((float) Math.toRadians(-prop.yaw()));
        }
        // Example: normal (1,0,0) becomes (1,0.35,0) and normalises to about (0.944,0.330,0); a
        // downward (0,-1,0) becomes (0,-0.65,0) and normalises back to (0,-1,0).
        n.add(0, UP_BIAS, 0);
        // Normalising is skipped for a vector of near-zero length.
        if (n.lengthSquared() > 1e-6f) n.normalize();
        super.createVerticesOfQuad(quad, poseState, n, buffer, packedLight, packedOverlay,
                red, green, blue, alpha);
    }
}
