/*
 * Wraps a MultiBufferSource so that each consumer it hands out remaps V into one frame of a
 * vertical strip texture. Positions, colours, the int-pair UV calls and normals pass through
 * unchanged. wrap builds the wrapper with a fixed frame and frame count. Strip wraps each consumer
 * the inner source returns in a StripConsumer. unwrap gives back the inner source for drawing that
 * must keep its original V.
 */
package fr.evbeno.rebox.client.skin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Une texture en bande verticale de {@code frames} images : les buffers enveloppes ramenent
 * chaque V sur l'image {@code frame}, soit {@code (frame + v) / frames}.
 */
public final class UvStripSource {

    private UvStripSource() {
    }

    /**
     * Asks the inner source for the same render type, then wraps the consumer it returns with this
     * strip's frame count and frame.
     */
    private record Strip(MultiBufferSource inner, int frames, int frame) implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new StripConsumer(inner.m_6299_(type), frames, frame);
        }
    }

    /**
     * A frame count below 1 becomes 1, so the division in v never uses zero or a negative count.
     * The frame is passed on as given.
     */
    public static MultiBufferSource wrap(MultiBufferSource source, int frames, int frame) {
        return new Strip(source, Math.max(1, frames), frame);
    }

    /** La source d'origine, pour ce qui ne suit pas la bande (les membranes). */
    public static MultiBufferSource unwrap(MultiBufferSource source) {
        // Removes one layer only. A source that is not a Strip comes back unchanged.
        return source instanceof Strip s ? s.inner() : source;
    }

    /** Passes every call through, V rewritten. */
    private record StripConsumer(VertexConsumer inner, int frames, int frame) implements VertexConsumer {
        /**
         * Float division, e.g. frames 4, frame 2, v 0.5 gives (2 + 0.5) / 4 = 0.625, inside the
         * third quarter of the strip.
         */
        private float v(float v) {
            return (frame + v) / frames;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            inner.m_5483_(x, y, z);
            // Returns the wrapper rather than the inner consumer's result, so chained calls stay
            // on the wrapper and later UVs are still remapped.
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            inner.m_6122_(r, g, b, a);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            // Only the float UV call is rewritten; the two int-pair calls below forward their
            // values as they are.
            inner.m_7421_(u, v(v));
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            inner.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            inner.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            inner.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            inner.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            inner.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            inner.m_141991_();
        }

        /** The bulk call GeckoLib draws with. */
        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                            int overlay, int light, float nx, float ny, float nz) {
            // Applies the same remap as the float UV call, so the bulk path lands on the same
            // frame.
            inner.m_5954_(x, y, z, r, g, b, a, u, v(v), overlay, light, nx, ny, nz);
        }
    }
}
