// Stand-in for Minecraft MultiBufferSource: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Hands out the no-op consumer; endBatch does nothing. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) { return VertexConsumer.NO_OP; }

        public void m_109911_() {}
    }
}
