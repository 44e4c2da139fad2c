// Stand-in for blaze3d (Minecraft rendering) RenderSystem: only the members this mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

/** No-op: there is no GL state. */
public class RenderSystem {
    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}

    public static void depthMask(boolean mask) {}

    public static void enableDepthTest() {}

    public static void setShaderColor(float r, float g, float b, float a) {}
}
