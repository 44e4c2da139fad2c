// Stand-in for Minecraft Camera: only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    // Set by the host; nothing here moves the camera.
    public Vec3 position = new Vec3(0, 0, 0);
    public final Quaternionf rotation = new Quaternionf();
    public float yRot, xRot;
    /** Third-person view (CameraMixin sets it during the cinematic camera). */
    public boolean detached;

    public Vec3 m_90583_() { return position; }
    public Quaternionf m_253121_() { return rotation; }
    public float m_90590_() { return yRot; }
}
