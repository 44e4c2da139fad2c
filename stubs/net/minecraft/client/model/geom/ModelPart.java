// Stand-in for Minecraft ModelPart: only the members this mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;

/** A pivot (pixels) and rotation (radians); no cubes. */
public class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    private final float x0, y0, z0;

    public ModelPart(float x, float y, float z) { f_104200_ = x0 = x; f_104201_ = y0 = y; f_104202_ = z0 = z; }

    /** Back to the pose it was built with: its pivot, unrotated. */
    public void resetPose() {
        f_104200_ = x0; f_104201_ = y0; f_104202_ = z0;
        f_104203_ = f_104204_ = f_104205_ = 0;
    }

    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }
}
