// Stand-in for Forge ModList: only the members this mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    /** Only the mods the host constructed are loaded. */
    public boolean isLoaded(String modId) { return ModLoadingContext.get().loaded.contains(modId); }

    /** No other mod's file is present in the host. */
    public IModFileInfo getModFileById(String modId) { return null; }
}
