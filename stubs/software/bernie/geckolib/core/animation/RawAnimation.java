// Stand-in for GeckoLib RawAnimation: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** Builder of named stages; their keyframes are not played, only their names looked up. */
public class RawAnimation {
    final List<String> names = new ArrayList<>();

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenLoop(String name) { names.add(name); return this; }

    public RawAnimation thenPlay(String name) { names.add(name); return this; }
}
