// Stand-in for GeckoLib AnimatableManager: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Holds only the controllers, without GeckoLib's extra data, bone snapshots and tick tracking.
 */
public class AnimatableManager<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoAnimatable animatable) { animatable.registerControllers(new ControllerRegistrar()); }

    public Map<String, AnimationController<?>> getAnimationControllers() { return controllers; }

    public final class ControllerRegistrar {
        public ControllerRegistrar add(AnimationController<?>... added) {
            for (AnimationController<?> c : added) controllers.put(c.getName(), c);
            return this;
        }
    }
}
