package fr.evbeno.rebox.pass;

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
 * Donnees de la saison : chemin de progression (recompenses libres + premium par
 * niveau). Lu depuis {@code config/rebox/season_pass.json}.
 */
public class SeasonPassConfig {

    /** Un niveau du chemin. */
    public static class Level {
        public String free = "";
        public String premium = "";

        public Level() {
        }

        public Level(String free, String premium) {
            this.free = free;
            this.premium = premium;
        }
    }

    /** Pass ouvert ou ferme. */
    public boolean enabled = true;
    public String season = "s12";
    public String name = "Pass de la Vall\u00e9e";

    /** XP requis entre deux niveaux. */
    public int xpPerLevel = 1000;
    /** XP par minute de jeu. */
    public int xpPerMinute = 10;
    /** Plafond quotidien de l'XP "temps de jeu". */
    public int dailyPlayXpCap = 600;
    /** XP a chaque vote. */
    public int xpPerVote = 200;
    /** Le vote Rebox donne aussi de l'XP (defaut : oui). */
    public boolean voteReboxGivesXp = true;

    /** Commande executee quand un joueur passe premium. Vide = aucune commande. */
    public String premiumCommand = "";

    /** Commandes executees pour un joueur fondateur. Liste vide autorisee. */
    public List<String> founderCommands = new ArrayList<>(List.of(
            "lp user %player% parent add soutien",
            "pet egg %player% commun 3"));

    /** Le chemin, index 0 = niveau 1. */
    public List<Level> levels = defaults();

    public int levelCount() {
        return levels == null ? 0 : levels.size();
    }

    /** La spec de recompense d'un niveau pour une piste, ou vide si absente / trou. */
    public String reward(int level, boolean premium) {
        // Level is 1-based. A null list, an out-of-range level or a null entry all give "" instead
        // of throwing, so callers can treat "" as no reward.
        if (levels == null || level < 1 || level > levels.size()) return "";
        Level lvl = levels.get(level - 1);
        if (lvl == null) return "";
        String spec = premium ? lvl.premium : lvl.free;
        // A null spec counts as empty. Surrounding spaces are trimmed, so " shards:20 " reads as
        // "shards:20".
        return spec == null ? "" : spec.trim();
    }

    /** Les 30 niveaux par defaut. */
    private static List<Level> defaults() {
        String[] free = {
                "sunflower", "shards:20", "carrot", "shards:20",
                "angler_hat", "shards:25", "shards:25", "rain_boots",
                "shards:30", "garden_gloves", "shards:30", "shards:35",
                "bug_net", "shards:35", "harvest_basket", "shards:40",
                "shards:40", "flower_pot", "shards:45", "fresh_fish",
                "shards:45", "shards:50", "clogs", "shards:50",
                "fishing_rod", "shards:60", "shards:60", "shards:70",
                "shards:80", "autumn_wind"
        };
        String[] premium = {
                "scarecrow_hat", "watering_can", "mushroom_cap",
                "camper_pack", "floaties", "nesting_hen", "firefly_jar",
                "leaf_wings", "summer_rain", "weathervane",
                "crossed_tools", "flower_vines", "ladybug_shell",
                "jack_o_lantern", "beehive", "held_chicken", "juice_keg",
                "spring_bloom", "lily_frog", "scarecrow_outfit",
                "fish_tank", "rainbow", "honey_swarm",
                "dragonfly_wings", "windmill", "living_bark",
                "harvest_gold", "kite",
                "wheat_scepter", "monarch_flight"
        };
        List<Level> out = new ArrayList<>();
        // The loop is bounded by premium.length, so free must hold at least as many entries or
        // this throws. Both arrays hold 30.
        for (int i = 0; i < premium.length; i++) {
            out.add(new Level(free[i], premium[i]));
        }
        return out;
    }

    // I/O

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    private static Path file() {
        return FMLPaths.CONFIGDIR.get()
                .resolve("rebox").resolve("season_pass.json");
    }

    /**
     * This is replaced as a whole only inside load(). get() reads it without taking the lock.
     */
    private static SeasonPassConfig active;

    /** Charge (ou cree avec les defaults). Garde la config-usine si le fichier existe mais ne se lit pas. */
    public static synchronized void load() {
        Path file = file();
        SeasonPassConfig loaded = null;
        boolean readError = false;
        // A missing file leaves loaded null and readError false, so the defaults are written
        // below. An unreadable file sets readError, so it is never overwritten.
        if (Files.isRegularFile(file)) {
            try {
                String json = Files.readString(file,
                        StandardCharsets.UTF_8);
                // Gson fills an instance built with the no-arg constructor, so keys absent from
                // the JSON keep their field defaults. Empty content gives null and is then handled
                // like a missing file.
                loaded = GSON.fromJson(json, SeasonPassConfig.class);
            } catch (Exception e) {
                readError = true;
                Rebox.LOGGER.error(
                        "[Rebox] Season pass: {} unreadable, factory pass used and the file left as it is: {}",
                        file, e.toString());
            }
        }
        active = loaded != null ? loaded : new SeasonPassConfig();
        // garde-fous : pas de liste nulle ni de palier a zero
        if (active.levels == null) active.levels = new ArrayList<>();
        // Only xpPerLevel is corrected: 0 or -5 becomes 1000. Other XP fields are taken as read.
        if (active.xpPerLevel <= 0) active.xpPerLevel = 1000;
        // ecrit le fichier des defauts si rien n'existe encore
        if (loaded == null && !readError) {
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(active),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                Rebox.LOGGER.error(
                        "[Rebox] Season pass: cannot write {}: {}", file, e.toString());
            }
        }
        Rebox.LOGGER.info(
                "[Rebox] Season pass {} ({}): {} level(s), {}.",
                active.season, active.name, active.levelCount(),
                active.enabled ? "open" : "closed");
    }

    public static SeasonPassConfig get() {
        // The first access loads lazily. Later calls return the same instance until load() runs
        // again.
        if (active == null) load();
        return active;
    }
}
