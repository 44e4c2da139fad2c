// Stand-in for blaze3d (Minecraft rendering) Lighting: only the members this mod calls.
package com.mojang.blaze3d.platform;

import org.joml.Matrix4f;

/** No-op: there is no GL state. */
public class Lighting {
    public static void m_166384_() {}

    public static void m_84931_() {}

    public static void m_252756_(Matrix4f pose) {}
}
