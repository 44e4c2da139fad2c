// Stand-in for GeckoLib AnimationState: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends software.bernie.geckolib.core.animatable.GeoAnimatable> {
    private final AnimationController<T> controller;
    RawAnimation animation;

    public AnimationState(AnimationController<T> controller) { this.controller = controller; }

    public AnimationController<T> getController() { return controller; }

    /** No keyframes are played: the animation is only recorded, for its names to be looked up. */
    public PlayState setAndContinue(RawAnimation animation) { this.animation = animation; return PlayState.CONTINUE; }
}
