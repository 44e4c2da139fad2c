// Stand-in for Forge FMLEnvironment: only the members this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host before the mod is constructed. */
    public static Dist dist = Dist.CLIENT;
}
