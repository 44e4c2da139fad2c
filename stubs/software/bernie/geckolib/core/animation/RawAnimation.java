// Stand-in for GeckoLib RawAnimation: only the members this mod calls.
package software.bernie.geckolib.core.animation;

/** Builder whose stages are ignored (no keyframes are played). */
public class RawAnimation {
    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String name) { return this; }

    public RawAnimation thenPlay(String name) { return this; }
}
