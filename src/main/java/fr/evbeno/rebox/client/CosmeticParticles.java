package fr.evbeno.rebox.client;

import fr.evbeno.rebox.client.skin.SkinParticle;
import fr.evbeno.rebox.particle.SkinParticleTypes;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enregistre, pour chaque forme connue de {@link SkinParticleTypes}, un
 * fournisseur {@link SkinParticle.Provider} lié au type de particule de
 * cette forme.
 */
@Mod.EventBusSubscriber(modid = "rebox", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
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
