// Stand-in for blaze3d (Minecraft rendering) RenderTarget: only the members this mod calls.
package com.mojang.blaze3d.pipeline;

/** A framebuffer handle; nothing is drawn into it. */
public class RenderTarget {
}
