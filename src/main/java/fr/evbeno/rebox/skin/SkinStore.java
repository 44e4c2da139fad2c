package fr.evbeno.rebox.skin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.util.AtomicFiles;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Persistance des skins : UN FICHIER PAR JOUEUR dans
 * {@code rebox-data/skins/<uuid>.json}, charge a la demande.
 *
 * <p>Migration transparente : au chargement, les fiches de Evbeno Core sont
 * reprises et l'ancien {@code skins.json} est eclate en un fichier par joueur.
 */
public final class SkinStore {

    private SkinStore() {
    }

    /**
     * Pretty printing keeps the files readable by hand. HTML escaping is off so characters such as
     * < > = & stay literal in the JSON. write() compares serialized strings, so every write must
     * go through this same instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Cache memoire des joueurs dont les skins sont utilises. Toute ecriture y passe. */
    private static final Map<UUID, PlayerSkins> PLAYERS = new ConcurrentHashMap<>();

    /**
     * Volatile because markDirty() and saveIfDirty() read and set it without holding the class
     * lock.
     */
    private static volatile boolean dirty;

    private static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("rebox-data").resolve("skins");
    }

    private static Path file(UUID id) {
        return dir().resolve(id + ".json");
    }

    /** L'heritage de Evbeno Core, que l'on reprend si Rebox n'a encore rien. */
    private static Path heritageDir() {
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data").resolve("skins");
    }

    /** Ancien format monolithique, migre une fois puis renomme. */
    private static Path legacyFile() {
        return FMLPaths.GAMEDIR.get().resolve("recraftcore-data").resolve("skins.json");
    }

    /** Ancien format agrege, eclate une fois en un fichier par joueur. */
    private static final class Holder {
        Map<String, PlayerSkins> players = new HashMap<>();
    }

    /** Vide le cache, prepare le dossier puis lance les migrations. */
    public static synchronized void load() {
        // WRITTEN is cleared along with the cache. A stale snapshot would otherwise make write()
        // skip a file that must be rewritten.
        PLAYERS.clear();
        WRITTEN.clear();
        dirty = false;
        try {
            Files.createDirectories(dir());
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Dossier des skins impossible a creer : {}", e.toString());
            // Without the directory, both migrations are skipped for this load.
            return;
        }
        // Core files are copied before skins.json is split. The split skips any player who already
        // has a file, so a per-player file always beats the aggregate entry.
        migrateFromCore();
        migrateLegacy();
    }

    /** Copie les fiches de Evbeno Core absentes de Rebox ; l'original reste en place. */
    private static void migrateFromCore() {
        Path source = heritageDir();
        if (!Files.isDirectory(source)) {
            return;
        }
        int repris = 0;
        int ignores = 0;
        try (Stream<Path> fichiers = Files.list(source)) {
            // toList() collects the whole listing before any copy starts.
            for (Path f : fichiers.filter(x -> x.getFileName().toString().endsWith(".json")).toList()) {
                Path cible = dir().resolve(f.getFileName());
                // An existing Rebox file is never overwritten. It only counts toward the "already
                // present" total.
                if (Files.exists(cible)) {
                    ignores++;
                    continue;
                }
                try {
                    // Without a replace option, the copy fails if the target appeared in the
                    // meantime. The failure is logged and the loop moves on.
                    Files.copy(f, cible);
                    repris++;
                } catch (Exception e) {
                    Rebox.LOGGER.error("[Rebox] Skins : {} non repris depuis Evbeno Core : {}", f.getFileName(),
                            e.toString());
                }
            }
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Skins : heritage de Evbeno Core illisible : {}", e.toString());
            return;
        }
        if (repris > 0 || ignores > 0) {
            Rebox.LOGGER.info("[Rebox] Skins : {} garde(s)-robe(s) reprise(s) de Evbeno Core, {} deja presente(s). L'original reste dans {}.",
                    repris, ignores, source);
        }
    }

    /** Eclate l'ancien skins.json en un fichier par joueur, puis le renomme. */
    private static void migrateLegacy() {
        Path old = legacyFile();
        if (!Files.isRegularFile(old)) {
            return;
        }
        int moved = 0;
        try (Reader r = Files.newBufferedReader(old, StandardCharsets.UTF_8)) {
            Holder h = GSON.fromJson(r, Holder.class);
            if (h != null && h.players != null) {
                for (Map.Entry<String, PlayerSkins> e : h.players.entrySet()) {
                    UUID id;
                    try {
                        // Keys that do not parse as a UUID are skipped silently.
                        id = UUID.fromString(e.getKey());
                    } catch (IllegalArgumentException bad) {
                        continue;
                    }
                    // Une fiche deja presente l'emporte sur l'ancien format.
                    if (Files.exists(file(id))) {
                        continue;
                    }
                    // A null entry is written as an empty record. Seeding happens later, the first
                    // time get() loads that player.
                    PlayerSkins p = e.getValue() != null ? e.getValue() : new PlayerSkins();
                    if (write(id, p)) {
                        moved++;
                    }
                }
            }
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Migration de skins.json impossible : {}", e.toString());
            // Returning here leaves skins.json unrenamed, so the split is retried on the next
            // load. Players written this time are then skipped because their files exist.
            return;
        }
        try {
            // The move has no replace option, so it fails if skins.json.migre already exists. Only
            // a warning follows, and the next load processes the old file again.
            Files.move(old, old.resolveSibling("skins.json.migre"));
        } catch (Exception e) {
            Rebox.LOGGER.warn("[Rebox] Ancien skins.json non renomme : {}", e.toString());
        }
        Rebox.LOGGER.info("[Rebox] Skins : {} joueur(s) migre(s) vers un fichier par joueur.", moved);
    }

    /** Dernier palier de dotation. */
    private static final int SEED_VERSION = 2;
    /** Palier 2 : ce qui est donne en plus a chaque joueur. */
    private static final List<String> SEED_2_SKINS = List.of("toolbelt", "music_box", "chain_shackles", "bubble_wand",
            "pocket_watch");
    private static final List<String> SEED_2_AURAS = List.of("frost_energy");
    private static final List<String> SEED_2_EMOTES = List.of("wave", "sit", "thumbs_up", "nod_yes", "shake_no");
    /** Palier 1 : la rarete de depart. */
    private static final SkinRarity STARTER_RARITY = SkinRarity.COMMON;

    /** Oublie un joueur sans l'ecrire : la prochaine lecture repart du disque. */
    public static void evict(UUID uuid) {
        PLAYERS.remove(uuid);
        WRITTEN.remove(uuid);
    }

    /** Charge (a la demande) la garde-robe d'un joueur. Complete les dotations. */
    public static PlayerSkins get(UUID uuid) {
        // read() runs once per UUID while it stays cached. ensureSeeded() runs on every call but
        // returns early once the record is at SEED_VERSION.
        PlayerSkins p = PLAYERS.computeIfAbsent(uuid, SkinStore::read);
        ensureSeeded(p);
        return p;
    }

    private static PlayerSkins read(UUID uuid) {
        Path f = file(uuid);
        if (Files.isRegularFile(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                PlayerSkins p = GSON.fromJson(r, PlayerSkins.class);
                if (p != null) {
                    return p;
                }
            } catch (Exception e) {
                Rebox.LOGGER.error("[Rebox] Skins de {} illisibles, fiche NON ecrasee : {}", uuid, e.toString());
                // Jamais de "vide" qui serait sauvegarde par-dessus une fiche corrompue.
                PlayerSkins broken = new PlayerSkins();
                // write() refuses any record carrying this flag. The unreadable file stays on disk
                // until the player is evicted and read again.
                broken.readFailed = true;
                return broken;
            }
        }
        // A missing file yields a fresh record. Marking dirty lets the next periodic save create
        // it.
        dirty = true; // une fiche vierge est a ecrire
        return new PlayerSkins();
    }

    /**
     * Ecrit la fiche d'un joueur, sauf si elle n'a pas change depuis la derniere ecriture.
     *
     * @return {@code true} si la fiche est bien sur le disque.
     */
    private static boolean write(UUID uuid, PlayerSkins data) {
        if (data.readFailed) {
            return false; // lecture precedente ratee : jamais de vide par-dessus
        }
        try {
            String json = GSON.toJson(data);
            // WRITTEN holds the exact JSON last put on disk. An identical string skips the disk
            // write but still counts as success.
            if (json.equals(WRITTEN.get(uuid))) {
                return true;
            }
            Files.createDirectories(dir());
            Path target = file(uuid);
            // The full JSON goes to a .tmp sibling first and only then replaces the target. A
            // failed write leaves the previous file in place.
            Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
            Files.writeString(tmp, json, StandardCharsets.UTF_8);
            AtomicFiles.replace(tmp, target);
            // The snapshot is recorded only after the replace succeeded.
            WRITTEN.put(uuid, json);
            return true;
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] Ecriture des skins de {} impossible : {}", uuid, e.toString());
            return false;
        }
    }

    /** Sauvegarde tous les joueurs en memoire (sauvegarde periodique). */
    public static synchronized void save() {
        // Cleared first, so a change marked meanwhile or a failed write keeps the next save.
        dirty = false;
        for (Map.Entry<UUID, PlayerSkins> e : PLAYERS.entrySet()) {
            if (!write(e.getKey(), e.getValue())) dirty = true;
        }
    }

    /** Sauvegarde periodique, sautee si rien n'a change. */
    public static void saveIfDirty() {
        if (dirty) {
            save();
        }
    }

    /** Ecriture immediate d'un seul joueur, SANS l'oublier. */
    public static synchronized void saveOne(UUID uuid) {
        PlayerSkins p = PLAYERS.get(uuid);
        if (p != null) {
            write(uuid, p);
        }
    }

    /**
     * L'ecriture sure avant D'OUBLIER un joueur : rien n'est retire du cache
     * tant que son fichier n'est pas vraiment ecrit.
     */
    public static synchronized void release(UUID uuid) {
        PlayerSkins p = PLAYERS.get(uuid);
        if (p == null) {
            return;
        }
        // A record with readFailed always gets false from write(), so release() keeps it cached.
        if (write(uuid, p)) {
            PLAYERS.remove(uuid);
            WRITTEN.remove(uuid);
        }
    }

    /** Instantane de ce qui a deja ete ecrit, pour n'ecrire que l'utile. */
    private static final Map<UUID, String> WRITTEN = new ConcurrentHashMap<>();

    /** Signale un changement : la prochaine sauvegarde periodique sera reelle. */
    public static void markDirty() {
        dirty = true;
    }

    /** Derniere ecriture ET oubli du joueur. */
    public static void flush(UUID uuid) {
        // Unlike release(), the record leaves the cache before the write and is dropped even if
        // the write fails.
        PlayerSkins p = PLAYERS.remove(uuid);
        if (p != null) {
            write(uuid, p);
        }
        WRITTEN.remove(uuid);
    }

    /**
     * Pose sur une fiche les entrees qu'elle merite encore (idempotent).
     */
    private static void ensureSeeded(PlayerSkins data) {
        if (data.owned == null) {
            data.owned = new HashSet<>();
        }
        if (data.equipped == null) {
            data.equipped = new LinkedHashMap<>();
        }
        if (data.ownedEmotes == null) {
            data.ownedEmotes = new HashSet<>();
        }
        if (data.ownedAuras == null) {
            data.ownedAuras = new HashSet<>();
        }
        // Une fiche marquee "seeded" sans version a deja recu le palier 1.
        int done = data.seeded ? Math.max(data.seedVersion, 1) : data.seedVersion;
        if (done >= SEED_VERSION) {
            return;
        }
        if (done < 1) {
            // Palier 1 : toute la rarete de depart.
            data.owned.addAll(SkinRegistry.idsByRarity(STARTER_RARITY));
        }
        if (done < 2) {
            // Palier 2 : skins, auras et emotes supplementaires.
            data.owned.addAll(SEED_2_SKINS);
            data.ownedAuras.addAll(SEED_2_AURAS);
            data.ownedEmotes.addAll(SEED_2_EMOTES);
        }
        // Coherence : un equipement ne survit jamais a la possession.
        data.equipped.entrySet().removeIf(e -> !SkinSlot.AURA.key.equals(e.getKey())
                && !data.owned.contains(e.getValue()));
        data.seeded = true;
        data.seedVersion = SEED_VERSION;
        dirty = true;
        // Reached only when a tier was just applied. It then saves every cached player
        // synchronously, from inside get().
        saveIfDirty();
    }
}
