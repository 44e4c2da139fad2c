/*
 * Moves a temporary file over a target, atomically when the file system allows it.
 */
package fr.evbeno.rebox.util;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Remplacement de fichier sans etat intermediaire visible, quand le systeme le permet. */
public final class AtomicFiles {

    private AtomicFiles() {
    }

    public static void replace(Path tmp, Path target) throws IOException {
        try {
            // If the file system refuses an atomic move, a plain replacing move is done instead.
            // Any other IOException goes to the caller.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
