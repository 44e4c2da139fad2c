package fr.evbeno.rebox.particle;

import fr.evbeno.rebox.Rebox;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.registries.RegisterEvent;

/**
 * One particle type PER shape, registered from the spec catalogue (one per
 * entry of {@code assets/rebox/skin/particle_specs.json}).
 */
public final class SkinParticleTypes {

    private static final Map<String, ParticleType<SkinTintOptions>> BY_SHAPE = new LinkedHashMap<>();

    private SkinParticleTypes() {
    }

    /** Called for the particle type registry. */
    public static void register(RegisterEvent.RegisterHelper<ParticleType<?>> helper) {
        // One type per spec name, in catalogue order. An empty catalogue registers nothing.
        for (String shape : SkinParticleSpecs.names()) {
            SkinParticleType type = new SkinParticleType();
            helper.register(Rebox.rl(shape), type);
            // BY_SHAPE is filled only here, so byShape returns null for every shape before
            // registration runs.
            BY_SHAPE.put(shape, type);
        }
        Rebox.LOGGER.info("[Rebox] Formes de particules enregistrees : {}.", BY_SHAPE.size());
    }

    /** Null for a shape that is not registered. */
    @Nullable
    public static ParticleType<SkinTintOptions> byShape(String shape) {
        return BY_SHAPE.get(shape);
    }

    public static Iterable<String> shapes() {
        // A live view in registration order.
        return BY_SHAPE.keySet();
    }
}
