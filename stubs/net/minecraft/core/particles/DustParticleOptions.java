// Stand-in for Minecraft's DustParticleOptions: only the members this mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import net.minecraft.network.FriendlyByteBuf;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(false, null) {
        @Override public Codec<DustParticleOptions> m_7652_() { return null; }
    };
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override public ParticleType<DustParticleOptions> m_6012_() { return TYPE; }
    /**
     * Writes nothing; Minecraft writes the colour and scale to the buffer.
     */
    @Override public void m_7711_(FriendlyByteBuf buf) { }
    @Override public String m_5942_() { return color.x + " " + color.y + " " + color.z + " " + scale; }
}
