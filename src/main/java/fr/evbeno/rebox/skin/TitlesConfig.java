package fr.evbeno.rebox.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Le catalogue des titres, lu depuis {@code config/rebox/titres.json}.
 */
public class TitlesConfig {

    /** Un titre : son id, sa famille, son nom affiche et le suffixe LuckPerms pose. */
    public static class Title {
        public String id;
        public String family;
        public String label;
        public String suffix;

        Title(String id, String family, String label, String suffix) {
            this.id = id;
            this.family = family;
            this.label = label;
            this.suffix = suffix;
        }
    }

    /** Prix d'un titre en ReCoin, le meme pour tout le catalogue. */
    public double price = 1500;
    public List<Title> titles = new ArrayList<>(List.of(
            new Title("papillon", "Nature", "Papillon", " &d✿ Papillon"),
            new Title("voyageur", "Aventure", "Voyageur", " &6Voyageur")));

    /** Null quand l'id n'est pas au catalogue. */
    public Title byId(String id) {
        for (Title t : titles) {
            if (t != null && t.id != null && t.id.equals(id)) return t;
        }
        return null;
    }

    public List<String> ids() {
        List<String> out = new ArrayList<>();
        for (Title t : titles) {
            if (t != null && t.id != null && !t.id.isEmpty()) out.add(t.id);
        }
        return out;
    }

    // I/O

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("rebox").resolve("titres.json");
    }

    private static TitlesConfig active;

    /** Charge, ou cree avec les defauts ; un fichier illisible n'est jamais ecrase. */
    private static synchronized void load() {
        Path file = file();
        TitlesConfig loaded = null;
        boolean readError = false;
        if (Files.isRegularFile(file)) {
            try {
                loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), TitlesConfig.class);
            } catch (Exception e) {
                readError = true;
                Rebox.LOGGER.error("[Rebox] Titres : {} illisible, catalogue par defaut utilise : {}", file, e.toString());
            }
        }
        active = loaded != null ? loaded : new TitlesConfig();
        if (active.titles == null) active.titles = new ArrayList<>();
        if (loaded == null && !readError) {
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(active), StandardCharsets.UTF_8);
            } catch (Exception e) {
                Rebox.LOGGER.error("[Rebox] Titres : ecriture de {} impossible : {}", file, e.toString());
            }
        }
        Rebox.LOGGER.info("[Rebox] Titres : {} au catalogue.", active.titles.size());
    }

    public static TitlesConfig get() {
        // First access loads lazily, as SeasonPassConfig does.
        if (active == null) load();
        return active;
    }
}
