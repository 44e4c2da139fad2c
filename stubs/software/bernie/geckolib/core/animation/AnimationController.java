// Stand-in for GeckoLib AnimationController: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import software.bernie.geckolib.core.object.PlayState;

/** Runs its handler when processed; no keyframes. */
public class AnimationController<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();
    private final String name;
    private final AnimationStateHandler<T> handler;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() { return name; }

    public void forceAnimationReset() {}

    public boolean hasAnimationFinished() { return false; }

    /**
     * Host-facing (the renderers call it): one evaluation of the handler; an animation it asks
     * for by a name the animation file lacks is printed once (nothing plays).
     */
    public PlayState process(Set<String> animations) {
        AnimationState<T> state = new AnimationState<>(this);
        PlayState result = handler.handle(state);
        if (state.animation != null) for (String n : state.animation.names) {
            if (!animations.contains(n) && MISSING.add(n)) System.out.println("[geckolib] unable to find animation " + n);
        }
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
