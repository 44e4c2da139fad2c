// Stand-in for Minecraft's SimpleParticleType: a particle without options.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType() {
        super(false, null);
    }

    @Override public Codec<SimpleParticleType> m_7652_() { return null; }
    @Override public SimpleParticleType m_6012_() { return this; }
    @Override public void m_7711_(FriendlyByteBuf buf) { }
    /**
     * Gives an empty string; Minecraft gives the type's registry id.
     */
    @Override public String m_5942_() { return ""; }
}
