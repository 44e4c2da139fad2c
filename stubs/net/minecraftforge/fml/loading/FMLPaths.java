// Stand-in for Forge FMLPaths: only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String sub;

    FMLPaths(String sub) { this.sub = sub; }

    public Path get() { return gameDir.resolve(sub); }

    /** Host-facing: the game directory (default: the current directory). */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }
}
