package fr.evbeno.rebox.client.scene;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.loot.SkinCatalog;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One cosmetic "card", with its own GeckoLib model/renderer pair. Kept as a GeckoLib
 * <em>object</em> renderer, not a block entity.
 *
 * <p>Model and texture come from the card's current {@link SkinCatalog.Skin}; the
 * animation is always the empty one. With no skin set, both resources are null.
 *
 * <p>Render code only — nothing here is authoritative.
 */
public final class SkinCard implements GeoAnimatable {

    /**
     * Shared by every card, whatever its skin.
     */
    private static final ResourceLocation EMPTY_ANIM =
            Rebox.rl("animations/skin/_empty.animation.json");

    /**
     * Each card object has its own instance cache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** The skin this card shows. {@code volatile}: it may be written and read from
     *  different threads. */
    private volatile SkinCatalog.Skin skin;

    /** The skin currently shown ({@code null} before one is assigned). */
    public SkinCatalog.Skin skin() { return skin; }

    public void setSkin(SkinCatalog.Skin skin) { this.skin = skin; }

    /** No animation controllers are registered. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public double getTick(Object object) {
        // Level game time; 0 while no level is loaded.
        Minecraft mc = Minecraft.m_91087_();
        // Serves as the animation clock.
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }

    /** Points the model and texture at whatever {@link SkinCard#skin} currently is. */
    public static final class Model extends GeoModel<SkinCard> {
        @Override
        public ResourceLocation getModelResource(SkinCard card) {
            // The volatile field is read once, so the null check and the model call see the same
            // skin.
            SkinCatalog.Skin s = card.skin();
            return s != null ? s.model() : null;
        }

        @Override
        public ResourceLocation getTextureResource(SkinCard card) {
            SkinCatalog.Skin s = card.skin();
            return s != null ? s.texture() : null;
        }

        @Override
        public ResourceLocation getAnimationResource(SkinCard card) {
            return EMPTY_ANIM;
        }
    }

    public static final class Renderer extends GeoObjectRenderer<SkinCard> {
        /**
         * Each renderer builds its own Model.
         */
        public Renderer() { super(new Model()); }

        @Override
        public long getInstanceId(SkinCard card) {
            // Stable per skin so GeckoLib keeps one animation instance per skin.
            SkinCatalog.Skin s = card.skin();
            // Every skinless card shares id 0, and skins whose ids hash alike also share one
            // instance.
            return s == null ? 0L : s.id().hashCode();
        }
    }
}
