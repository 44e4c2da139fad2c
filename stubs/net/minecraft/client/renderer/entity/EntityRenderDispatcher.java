// Stand-in for Minecraft EntityRenderDispatcher: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    /** The camera entities are drawn for (host sets it; a fresh one by default). */
    public Camera f_114358_ = new Camera();

    public Quaternionf m_253208_() { return new Quaternionf(); }
}
