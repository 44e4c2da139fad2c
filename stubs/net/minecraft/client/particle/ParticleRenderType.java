// Stand-in for Minecraft ParticleRenderType: only the members this mod calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.renderer.texture.TextureManager;

/** Begin/end of a particle batch: no GL state to set. */
public interface ParticleRenderType {
    ParticleRenderType f_107431_ = new ParticleRenderType() {};

    default void m_6505_(BufferBuilder builder, TextureManager textures) {}

    default void m_6294_(Tesselator tesselator) {}
}
