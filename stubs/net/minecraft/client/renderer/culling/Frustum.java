// Stand-in for Minecraft Frustum: only the members this mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    /** No camera volume: everything is visible. */
    public boolean m_113029_(AABB box) { return true; }
}
