// Stand-in for GeckoLib AnimationController: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

/** Runs its handler when processed; no keyframes. */
public class AnimationController<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> handler;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() { return name; }

    public void forceAnimationReset() {}

    public boolean hasAnimationFinished() { return false; }

    /** Host-facing (the renderers call it): one evaluation of the handler. */
    public PlayState process() {
        return handler.handle(new AnimationState<>(this));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
