package fr.evbeno.rebox.client.scene;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Modèles des caisses rebox : géométrie, texture et animation selon la clé de modèle de la caisse.
 * Sans clé : {@code reboxchest.geo.json} avec une texture par bande de rareté ({@code crate_<bande>.png}).
 */
public final class ReboxCrateModel extends GeoModel<ReboxProp> {
    /**
     * Order follows crateBand values 0..4. Values outside that range are clamped: -1 gives common,
     * 7 gives legendary.
     */
    private static final String[] BANDS = {"common", "uncommon", "rare", "epic", "legendary"};

    private static ResourceLocation rl(String path) {
        return new ResourceLocation("rebox", path);
    }

    private static final ResourceLocation CRATE_GEO = rl("geo/rebox/reboxchest.geo.json");
    private static final ResourceLocation CRATE_ANIMATION = rl("animations/rebox/crate.animation.json");

    private static String key(ReboxProp prop) { return prop.modelKey(); }

    /** Bande de rareté de cette caisse (modèles sans clé : une texture par tier). */
    private static String band(ReboxProp prop) {
        int b = Math.max(0, Math.min(BANDS.length - 1, ReboxProp.crateBand(prop.crate())));
        return BANDS[b];
    }

    @Override
    public ResourceLocation getModelResource(ReboxProp prop) {
        // With a key, geometry, texture and animation are all looked up under files named after
        // it.
        String k = key(prop);
        return k != null ? rl("geo/rebox/" + k + ".geo.json") : CRATE_GEO;
    }

    @Override
    public ResourceLocation getTextureResource(ReboxProp prop) {
        String k = key(prop);
        // Example: no key and band 2 give rebox:textures/rebox/crate_rare.png; key "vote" gives
        // textures/rebox/vote.png.
        return rl("textures/rebox/" + (k != null ? k : "crate_" + band(prop)) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(ReboxProp prop) {
        String k = key(prop);
        return k != null ? rl("animations/rebox/" + k + ".animation.json") : CRATE_ANIMATION;
    }
}
