/*
 * Wraps one catalogue pet as a GeckoLib animatable whose geometry and texture come from the
 * recraftpets namespace under the pet's model name, with an empty animation. set swaps the pet at
 * any time, and the nested Model and Renderer read it again on each frame. Renderer tints the pet
 * with its shiny colour and keys instance state on the pet id. fit gives a scale that evens out
 * model sizes, and hasModel checks the resource manager before anything is drawn.
 */
package fr.evbeno.rebox.client.scene;

import fr.evbeno.rebox.loot.PetCatalog;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Animatable GeckoLib affichant un pet du catalogue (ressources recraftpets). */
public final class PetCard implements software.bernie.geckolib.core.animatable.GeoAnimatable {
    private static final ResourceLocation EMPTY_ANIM = fr.evbeno.rebox.Rebox.rl("animations/skin/_empty.animation.json");
    private static final String PETS = "recraftpets";
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Volatile, so a change made by set on one thread is visible to readers on another.
     */
    private volatile PetCatalog.Pet pet;
    private volatile boolean shiny;

    public PetCatalog.Pet pet() { return pet; }
    public boolean shiny() { return shiny; }

    /** (Re)règle le pet posé. */
    public void set(PetCatalog.Pet pet, boolean shiny) { this.pet = pet; this.shiny = shiny; }

    /** Échelle uniforme qui amène n'importe quelle géométrie à ~12 unités,
     *  à partir de sa `sizeUnit` (au moins 4). */
    public float fit() {
        PetCatalog.Pet p = pet;
        // Example: a sizeUnit of 24 gives 0.5, a sizeUnit of 2 is raised to 4 and gives 3, and no
        // pet gives 1.
        double unit = p == null ? 12.0 : Math.max(4.0, p.sizeUnit());
        return (float) (12.0 / unit);
    }

    /**
     * No controllers are registered, so no animation plays on the card.
     */
    @Override public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar registrar) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    /**
     * Animation time follows the loaded level's game time, and stays at 0 when no level is loaded.
     */
    @Override public double getTick(Object animatable) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }

    /** Géométrie du pet dans l'espace recraftpets (`geo/<model>.geo.json`), ou null sans pet. */
    public static ResourceLocation modelOf(PetCatalog.Pet pet) {
        return pet == null ? null : new ResourceLocation(PETS, "geo/" + pet.model() + ".geo.json");
    }
    public static boolean hasModel(PetCatalog.Pet pet) {
        ResourceLocation rl = modelOf(pet);
        if (rl == null) return false;
        Minecraft mc = Minecraft.m_91087_();
        // True only when the client resource manager finds the geometry file, so a pet whose model
        // is not in the loaded resources reports false.
        return mc.m_91098_().m_213713_(rl).isPresent();
    }

    /** Modèle : géométrie/texture recraftpets du pet posé ; animation vide. */
    public static final class Model extends GeoModel<PetCard> {
        @Override public ResourceLocation getModelResource(PetCard card) { return modelOf(card.pet()); }
        @Override public ResourceLocation getTextureResource(PetCard card) {
            PetCatalog.Pet p = card.pet();
            return p == null ? null : new ResourceLocation(PETS, "textures/entity/" + p.model() + ".png");
        }
        @Override public ResourceLocation getAnimationResource(PetCard card) { return EMPTY_ANIM; }
    }

    /** Rendu : teinte = {@code shinyTint} quand le shiny s'applique, sinon neutre. */
    public static final class Renderer extends GeoObjectRenderer<PetCard> {
        public Renderer() {
            super(new Model());
        }
        @Override public long getInstanceId(PetCard card) {
            PetCatalog.Pet p = card.pet();
            // Instance state is keyed on the hash of the pet id, so cards showing the same pet
            // share cached state; no pet maps to 0.
            return p == null ? 0 : p.id().hashCode();
        }
        @Override public Color getRenderColor(PetCard card, float partialTick, int packedLight) {
            PetCatalog.Pet p = card.pet();
            // The shiny tint needs both a pet and the shiny flag, and is used fully opaque.
            if (p != null && card.shiny()) return Color.ofOpaque(p.shinyTint());
            return Color.WHITE;
        }
    }
}
