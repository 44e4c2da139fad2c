/*
 * Particle type carrying SkinTintOptions, decoded through a shared deserializer and encoded
 * through a codec built for this instance; SkinParticleTypes creates one per shape.
 */
package fr.evbeno.rebox.particle;

import com.mojang.serialization.Codec;

import net.minecraft.core.particles.ParticleType;

/** Particle type of one skin particle shape. */
public class SkinParticleType extends ParticleType<SkinTintOptions> {

    /**
     * Built from this instance, so each shape's type gets its own codec.
     */
    private final Codec<SkinTintOptions> codec = SkinTintOptions.codec(this);

    public SkinParticleType() {
        super(false, SkinTintOptions.DESERIALIZER);
    }

    @Override
    public Codec<SkinTintOptions> m_7652_() {
        return codec;
    }
}
