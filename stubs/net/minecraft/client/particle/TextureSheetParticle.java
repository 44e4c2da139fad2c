// Stand-in for Minecraft TextureSheetParticle: only the members this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprite is kept; its UVs span the whole texture. */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected void m_108337_(TextureAtlasSprite sprite) { f_108321_ = sprite; }

    protected float m_5970_() { return 0; }

    protected float m_5952_() { return 1; }

    protected float m_5951_() { return 0; }

    protected float m_5950_() { return 1; }
}
