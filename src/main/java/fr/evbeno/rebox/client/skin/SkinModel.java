/*
 * Resolves model, texture and animation resources from the animatable's registry entry. Model and
 * texture are null when it has no entry.
 */
package fr.evbeno.rebox.client.skin;

import fr.evbeno.rebox.skin.SkinEntry;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Modele GeckoLib generique : resolution des ressources par l'entree du registre courant. */
public final class SkinModel extends GeoModel<WornSkin> {

    private static final ResourceLocation EMPTY_ANIM =
            new ResourceLocation("rebox", "animations/skin/_empty.animation.json");

    @Override
    public ResourceLocation getModelResource(WornSkin animatable) {
        SkinEntry e = animatable.entry();
        return e != null ? e.model() : null;
    }

    @Override
    public ResourceLocation getTextureResource(WornSkin animatable) {
        SkinEntry e = animatable.entry();
        return e != null ? e.texture() : null;
    }

    @Override
    public ResourceLocation getAnimationResource(WornSkin animatable) {
        SkinEntry e = animatable.entry();
        // An animated entry with id cape gives animations/skin/cape.animation.json; other entries
        // and null entries share the _empty file.
        if (e != null && e.animated()) {
            return new ResourceLocation("rebox", "animations/skin/" + e.id() + ".animation.json");
        }
        return EMPTY_ANIM;
    }
}
