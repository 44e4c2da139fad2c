// Stand-in for GeckoLib GeoModel: only the members this mod calls.
package software.bernie.geckolib.model;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    /** No geometry files are loaded: every model bakes to no bones. */
    private static final BakedGeoModel EMPTY = new BakedGeoModel(List.of());

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) { return location == null ? null : EMPTY; }
}
