// Stand-in for GeckoLib GeoEntity: only the members this mod calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends software.bernie.geckolib.core.animatable.GeoAnimatable {
    @Override
    default double getTick(Object entity) { return 0; }
}
