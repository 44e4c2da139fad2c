// Stand-in for blaze3d (Minecraft rendering) BufferBuilder: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
}
