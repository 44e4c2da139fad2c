package fr.evbeno.rebox.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.util.AtomicFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * La garde-robe de titres des joueurs : titres possedes (dans l'ordre d'obtention), titre
 * porte et suffixes personnalises. Un seul fichier, {@code rebox-data/titles.json}, reecrit a
 * chaque changement.
 */
public final class TitleStore {

    private TitleStore() {
    }

    /** Le resultat d'un retrait. */
    public enum Revoked { NOT_OWNED, REMOVED, REMOVED_WORN }

    /** La fiche d'un joueur, telle qu'ecrite dans le fichier. */
    private static final class Wardrobe {
        String name = "";
        List<String> owned = new ArrayList<>();
        String worn = "";
        /** id d'un titre personnalise → son suffixe. */
        Map<String, String> custom = new LinkedHashMap<>();
    }

    private static final class Holder {
        Map<UUID, Wardrobe> players = new HashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static Holder data = new Holder();

    /** Lecture ratee : save() n'ecrit jamais de vide par-dessus le fichier. */
    private static boolean readFailed;

    private static Path file() {
        return FMLPaths.GAMEDIR.get().resolve("rebox-data").resolve("titles.json");
    }

    public static synchronized void load() {
        data = new Holder();
        readFailed = false;
        Path file = file();
        if (!Files.isRegularFile(file)) return;
        try {
            Holder read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Holder.class);
            if (read != null && read.players != null) data = read;
            // A hand-edited file may leave any field out.
            for (Wardrobe w : data.players.values()) {
                if (w.owned == null) w.owned = new ArrayList<>();
                if (w.custom == null) w.custom = new LinkedHashMap<>();
                if (w.worn == null) w.worn = "";
            }
        } catch (Exception e) {
            readFailed = true;
            Rebox.LOGGER.error("[Rebox] Titres : {} illisible, fichier NON ecrase : {}", file, e.toString());
        }
    }

    public static synchronized void save() {
        if (readFailed) return; // lecture ratee : jamais de vide par-dessus
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(data), StandardCharsets.UTF_8);
            AtomicFiles.replace(tmp, file);
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Titres : ecriture impossible : {}", e.toString());
        }
    }

    /** La fiche a modifier, creee au besoin. */
    private static Wardrobe of(UUID uuid) {
        return data.players.computeIfAbsent(uuid, k -> new Wardrobe());
    }

    /** La fiche a lire : un joueur inconnu n'en recoit pas. */
    private static Wardrobe read(UUID uuid) {
        Wardrobe w = data.players.get(uuid);
        return w != null ? w : new Wardrobe();
    }

    public static synchronized List<String> owned(UUID uuid) {
        return List.copyOf(read(uuid).owned);
    }

    public static synchronized String worn(UUID uuid) {
        return read(uuid).worn;
    }

    public static synchronized void setWorn(UUID uuid, String id) {
        of(uuid).worn = id == null ? "" : id;
        save();
    }

    /** @return true si le titre est nouveau pour ce joueur. */
    public static synchronized boolean own(UUID uuid, String name, String id) {
        Wardrobe w = of(uuid);
        w.name = name;
        if (w.owned.contains(id)) return false;
        w.owned.add(id);
        save();
        return true;
    }

    public static synchronized boolean owns(UUID uuid, String id) {
        return read(uuid).owned.contains(id);
    }

    /** Ajoute un titre personnalise et rend son id, neuf pour ce joueur et hors catalogue. */
    public static synchronized String addCustom(UUID uuid, String name, String suffix) {
        Wardrobe w = of(uuid);
        w.name = name;
        String id = "perso_" + (w.custom.size() + 1);
        // Skips ids already held (a revoked custom frees its number) or used by the catalogue.
        for (int n = w.custom.size() + 2; w.owned.contains(id) || TitlesConfig.get().byId(id) != null; n++) {
            id = "perso_" + n;
        }
        w.owned.add(id);
        w.custom.put(id, suffix);
        save();
        return id;
    }

    /** Le suffixe d'un titre personnalise, ou null si ce n'en est pas un. */
    public static synchronized String customSuffix(UUID uuid, String id) {
        return read(uuid).custom.get(id);
    }

    public static synchronized Revoked revoke(UUID uuid, String id) {
        Wardrobe w = read(uuid);
        if (!w.owned.remove(id)) return Revoked.NOT_OWNED;
        w.custom.remove(id);
        boolean worn = id.equals(w.worn);
        if (worn) w.worn = "";
        save();
        return worn ? Revoked.REMOVED_WORN : Revoked.REMOVED;
    }
}
