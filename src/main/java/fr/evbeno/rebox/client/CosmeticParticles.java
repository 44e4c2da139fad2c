package fr.evbeno.rebox.client;

import fr.evbeno.rebox.client.skin.SkinParticle;
import fr.evbeno.rebox.particle.SkinParticleTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Enregistre, pour chaque forme connue de {@link SkinParticleTypes}, un
 * fournisseur {@link SkinParticle.Provider} lié au type de particule de
 * cette forme.
 */
@EventBusSubscriber(modid = "rebox", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CosmeticParticles {

    private CosmeticParticles() {
    }

    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent event) {
        for (String shape : SkinParticleTypes.shapes()) {
            // Each lambda captures its own loop shape, so every sprite set builds particles of the
            // shape its type was registered under. Shapes missing from shapes() get no provider.
            event.registerSpriteSet(
                    SkinParticleTypes.byShape(shape),
                    sprites -> new SkinParticle.Provider(shape, sprites));
        }
    }
}
