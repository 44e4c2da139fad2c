// Stand-in for Forge RegisterParticleProvidersEvent: only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Host-facing constructor: the providers go into the given engine (the client's). */
public class RegisterParticleProvidersEvent extends net.minecraftforge.eventbus.api.Event {
    private final ParticleEngine engine;

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> provider) {
        engine.registerSpriteSet(type, provider);
    }
}
