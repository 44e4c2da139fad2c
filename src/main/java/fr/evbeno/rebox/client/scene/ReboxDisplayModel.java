package fr.evbeno.rebox.client.scene;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.entity.ReboxDisplayEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Choisit géométrie, texture et animation selon le tier ; les tiers sans clé prennent la caisse
 * par défaut, avec une texture par bande de rareté.
 */
public final class ReboxDisplayModel extends GeoModel<ReboxDisplayEntity> {
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("rebox", path);
    }
    /**
     * Order follows crateBand values 0..4. Out-of-range values clamp to common or legendary.
     */
    private static final String[] BANDS = {"common", "uncommon", "rare", "epic", "legendary"};

    /** Clé de modèle par tier. Null = caisse par défaut. */
    private static String key(ReboxTier tier) {
        // A listed tier needs geo, texture and animation files under its key. RERANDOM uses
        // "rerandombox", not the tier name. Unlisted tiers return null and fall back to reboxchest
        // with a crate_<band> texture.
        return switch (tier) {
            case POKEREBOX -> "pokerebox";
            case SHINYRANDOM -> "shinyrandom";
            case VOTE -> "vote";
            case TIER1 -> "tier1";
            case TIER2 -> "tier2";
            case TIER3 -> "tier3";
            case RERANDOM -> "rerandombox";
            case COSMETIQUE -> "cosmetique";
            default -> null;
        };
    }

    private static String band(ReboxTier tier) {
        // Band comes from the tier itself, where the crate model passes prop.crate().
        int b = Math.max(0, Math.min(BANDS.length - 1, ReboxProp.crateBand(tier)));
        return BANDS[b];
    }

    @Override
    public ResourceLocation getModelResource(ReboxDisplayEntity entity) {
        String k = key(entity.tier());
        return k != null ? rl("geo/rebox/" + k + ".geo.json") : rl("geo/rebox/reboxchest.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ReboxDisplayEntity entity) {
        // Modèle sans clé : texture par tier de rareté (crate_*.png).
        String k = key(entity.tier());
        return rl("textures/rebox/" + (k != null ? k : "crate_" + band(entity.tier())) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(ReboxDisplayEntity entity) {
        String k = key(entity.tier());
        return k != null ? rl("animations/rebox/" + k + ".animation.json")
                : rl("animations/rebox/crate.animation.json");
    }
}
