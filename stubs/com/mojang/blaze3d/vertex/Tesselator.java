// Stand-in for blaze3d (Minecraft rendering) Tesselator: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private final BufferBuilder builder = new BufferBuilder();

    public BufferBuilder m_85915_() { return builder; }
}
