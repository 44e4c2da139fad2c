// Stand-in for Minecraft FeatureFlagSet: the value the creative tabs are rebuilt with.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}
