// Stand-in for Minecraft RenderType: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

/** Named render types; nothing is drawn. */
public abstract class RenderType extends RenderStateShard {
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    private static RenderType of(String name) {
        return new RenderType(name, null, null, 0, false, false, null, null) {};
    }

    /**
     * Each call builds a new instance, whereas Minecraft memoizes these per texture, so the same
     * texture gives the same object there.
     */
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull:" + texture); }

    public static RenderType m_110464_(ResourceLocation texture) { return of("eyes:" + texture); }

    public static RenderType m_110470_(ResourceLocation texture) { return of("entity_translucent_cull:" + texture); }

    public static RenderType m_110488_(ResourceLocation texture) { return of("entity_translucent_emissive:" + texture); }

    /**
     * Format, mode, buffer size and state are ignored and only the name is kept; Minecraft builds
     * a composite type from them.
     */
    protected static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                          boolean crumbling, boolean sort, CompositeState state) {
        return of(name);
    }

    public static final class CompositeState {
        public static Builder m_110628_() { return new Builder(); }

        /** Builder whose settings are ignored. */
        public static final class Builder {
            public Builder m_173292_(RenderStateShard shard) { return this; }

            public Builder m_110687_(RenderStateShard shard) { return this; }

            public Builder m_110685_(RenderStateShard shard) { return this; }

            public Builder m_110675_(RenderStateShard shard) { return this; }

            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
