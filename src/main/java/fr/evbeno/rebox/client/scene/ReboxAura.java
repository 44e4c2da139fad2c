/*
 * Shared GeckoLib animatable for the aura, which ReboxAuraRenderer draws through INSTANCE. It
 * registers one controller that loops the idle animation and clocks it on the level's game time.
 */
package fr.evbeno.rebox.client.scene;

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animatable de l'aura aura_tier3, jouée en boucle sur son animation idle.
 * Une instance partagée ({@link #INSTANCE}).
 */
public final class ReboxAura implements GeoAnimatable {
    static final ReboxAura INSTANCE = new ReboxAura();

    private static final RawAnimation ATTENTE =
            RawAnimation.begin()
                    .thenLoop("animation.aura_tier3.idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private ReboxAura() {
    }

    @Override
    public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar registrar) {
        // A transition length of 0 starts the loop with no blend, and setAndContinue keeps the
        // idle loop playing on each tick.
        registrar.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(ATTENTE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object animatable) {
        // The clock reads the loaded level's game time, or 0 with no level, so outside a world the
        // loop holds at time 0.
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }
}
