package fr.evbeno.rebox.util;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** Les fichiers d'un autre mod charge. */
public final class ModFiles {

    private ModFiles() {
    }

    /** Le fichier {@code pathInsideMod} du mod {@code modId}, vide si ce mod n'est pas charge. */
    public static Optional<Path> find(String modId, String pathInsideMod) {
        IModFileInfo info = ModList.get().getModFileById(modId);
        return info == null ? Optional.empty() : Optional.of(info.getFile().findResource(pathInsideMod));
    }
}
