// Stand-in for Forge ModList: only the members this mod calls.
package net.minecraftforge.fml;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Set;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** The other mods present in the host: stand-ins in stubs/ (recraftpets: its files; emi: its API). */
    private static final Set<String> OTHER_MODS = Set.of("recraftpets", "emi");

    public static ModList get() { return INSTANCE; }

    /** The mods the host constructed, and the other mods' stand-ins. */
    public boolean isLoaded(String modId) { return OTHER_MODS.contains(modId) || ModLoadingContext.get().loaded.contains(modId); }

    /**
     * Another mod's file: the folder the stand-ins are built into, where the build copies their
     * files from stubs/; a path inside it may not exist, as in a mod's jar.
     */
    public IModFileInfo getModFileById(String modId) {
        if (!OTHER_MODS.contains(modId)) return null;
        Path root;
        try {
            root = Path.of(ModList.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return () -> path -> root.resolve(String.join("/", path));
    }
}
