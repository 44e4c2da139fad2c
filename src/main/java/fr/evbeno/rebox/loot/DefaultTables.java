package fr.evbeno.rebox.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Pose les tables de loot par defaut dans le dossier de config : une table absente
 * ou d'un format anterieur a 2 est remplacee par celle du jar, l'ancienne etant
 * mise de cote.
 */
final class DefaultTables {

    /**
     * Only these four ids get a bundled default. A tier file with any other id is never created or
     * replaced here.
     */
    private static final String[] IDS = {"vote", "tier1", "tier2", "tier3"};

    private DefaultTables() {}

    /** Pose le défaut des tables obsolètes ou absentes, jamais les autres. */
    static void ensure(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] dossier de loot impossible a creer : {}", e.toString());
            return;
        }
        for (String id : IDS) {
            Path file = dir.resolve(id + ".json");
            try {
                if (Files.exists(file)) {
                    // A file at format 2 or above is kept. So is an unreadable one, because
                    // formatOf returns 2 for it.
                    if (formatOf(file) >= 2) continue;
                    // L'ancienne n'est pas détruite, elle est mise de côté.
                    Path backup = dir.resolve(id + ".json.avant-refonte");
                    // Files.move throws if the target exists, so a taken backup name gets a
                    // timestamp suffix. Earlier backups are then kept.
                    if (Files.exists(backup)) {
                        backup = dir.resolve(id + ".json.avant-refonte-" + System.currentTimeMillis());
                    }
                    Files.move(file, backup);
                    Rebox.LOGGER.warn("[Rebox] ancienne table {} mise de cote sous {}",
                            file.getFileName(), backup.getFileName());
                }
                try (InputStream in = DefaultTables.class
                        .getResourceAsStream("/defaults/rebox/loot/" + id + ".json")) {
                    if (in == null) {
                        Rebox.LOGGER.error("[Rebox] table par defaut {} absente du jar", id);
                        // The table file was already moved aside or never existed, so this id
                        // stays without a file until the next call.
                        continue;
                    }
                    // Files.copy without options fails on an existing file. Here the file is
                    // either absent or has just been moved away.
                    Files.copy(in, file);
                }
                Rebox.LOGGER.info("[Rebox] table {} posee depuis les valeurs de la refonte", file.getFileName());
            } catch (Exception e) {
                // Failures are caught per id, so one bad table does not stop the others from being
                // laid down.
                Rebox.LOGGER.error("[Rebox] table {} impossible a poser : {}", id, e.toString());
            }
        }
    }

    /** Version de format d'un fichier ; 1 si le champ "format" est absent. */
    private static int formatOf(Path file) {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(r);
            // A root that is not an object, or has no "format" field, counts as format 1 and is
            // replaced.
            if (!root.isJsonObject() || !root.getAsJsonObject().has("format")) return 1;
            // A non-numeric "format" value throws here. The catch below then returns 2, so the
            // file is left alone.
            return root.getAsJsonObject().get("format").getAsInt();
        } catch (Exception ignored) {
            // illisible : on ne touche à rien
            return 2;
        }
    }
}
