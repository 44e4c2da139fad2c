package fr.evbeno.rebox.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.util.ReboxGive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Offline deliveries through a folder every server sees. Everything is plain JSON files moved
 * with ATOMIC_MOVE (staged in tmp/ next to the folders):
 *
 *   &lt;qdir&gt;/players/&lt;uuid&gt;/&lt;ms&gt;-&lt;uid&gt;.json   delivery for a known uuid
 *   &lt;qdir&gt;/names/&lt;name&gt;/&lt;ms&gt;-&lt;uid&gt;.json    delivery known only by name
 *   &lt;qdir&gt;/claimed/&lt;serverId&gt;/&lt;file&gt;           taken by a server, put back on its boot
 *   &lt;qdir&gt;/broken/&lt;file&gt;                          unreadable, kept for manual inspection
 *
 * Claiming is a move out of the shared folder, so only one server pays a file. A delivery unpaid
 * because the inventory is full goes back to the shared folder. Sharing disabled or folder
 * unreachable: ReboxDeliveryData keeps the delivery locally.
 */
public final class SharedDeliveryQueue {

    /**
     * Counted in server ticks: 200 ticks is 10 s at 20 ticks per second.
     */
    private static final int SCAN_TICKS = 200; // 10 s
    /**
     * Names used as folder names are limited to 1–16 letters, digits and underscores. Other names
     * never reach the shared queue.
     */
    private static final String NAME_PATTERN = "[A-Za-z0-9_]{1,16}";
    private static int ticks;
    @Nullable
    private static String serverId;

    private SharedDeliveryQueue() {}

    /** The shared root if sharing is on and reachable — null otherwise (local fallback). */
    @Nullable
    private static Path root() {
        String dir = ReboxConfig.SHARED_DELIVERY_DIR.get().trim();
        if (dir.isEmpty()) {
            return null;
        }
        Path root = Path.of(dir);
        // only the parent must exist: the root itself is created on first write
        Path parent = root.getParent();
        // A bare folder name with no parent path counts as unreachable, and the local fallback is
        // used.
        return parent != null && Files.isDirectory(parent) ? root : null;
    }

    public static boolean enabled() {
        return root() != null;
    }

    /** Id of this server: P_SERVER_UUID when set and well-formed, otherwise based on the port. */
    private static String serverId(MinecraftServer server) {
        // Computed once per process and reused. The claimed/ folder of a server after a restart is
        // found only if the id stays the same, which needs either the same env value or the same
        // port.
        if (serverId == null) {
            String env = System.getenv("P_SERVER_UUID");
            serverId = env != null && env.matches("[0-9a-fA-F-]{8,64}")
                    ? env : "port-" + server.m_7010_();
        }
        return serverId;
    }

    /** Writes the delivery to the shared queue. false if sharing is off or the folder is unreachable. */
    public static boolean queue(MinecraftServer server, String name, @Nullable UUID uuid, String tierId, int count) {
        Path root = root();
        if (root == null) {
            return false;
        }
        Path dir;
        if (uuid != null) {
            dir = root.resolve("players").resolve(uuid.toString());
        } else if (name.matches(NAME_PATTERN)) {
            // Name folders are lowercased, so lookups ignore case, just like name matching in
            // ReboxDeliveryData.
            dir = root.resolve("names").resolve(name.toLowerCase(Locale.ROOT));
        } else {
            return false; // a name the queue cannot use as a folder
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        if (uuid != null) {
            o.addProperty("uuid", uuid.toString());
        }
        o.addProperty("tier", tierId);
        o.addProperty("count", count);
        o.addProperty("queuedAt", System.currentTimeMillis());
        o.addProperty("from", serverId(server));
        // The time prefix orders files by creation. The random UUID keeps two files from the same
        // millisecond apart.
        String file = System.currentTimeMillis() + "-" + UUID.randomUUID() + ".json";
        try {
            Path tmp = root.resolve("tmp");
            Files.createDirectories(tmp);
            Path staged = tmp.resolve(file);
            // The file is written in full in tmp/ before one atomic move makes it visible in the
            // queue folder.
            Files.writeString(staged, o.toString(), StandardCharsets.UTF_8);
            // the target folder may be removed by a concurrent drain: moveInto retries with a fresh mkdirs
            moveInto(staged, dir, file);
            return true;
        } catch (IOException e) {
            Rebox.LOGGER.error("[Rebox] Shared delivery queue unavailable, kept local: {}", e.toString());
            return false;
        }
    }

    private static void moveInto(Path from, Path dir, String file) throws IOException {
        // Up to four attempts. A folder deleted between createDirectories and the move gives
        // NoSuchFileException, and the next attempt recreates it.
        for (int attempt = 0; ; attempt++) {
            try {
                Files.createDirectories(dir);
                Files.move(from, dir.resolve(file), StandardCopyOption.ATOMIC_MOVE);
                return;
            } catch (NoSuchFileException e) {
                if (attempt >= 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * Claims the player's queued deliveries and pays them; what doesn't fit goes back to the
     * shared queue and is added to {@code waiting} (tier -> number of rewards).
     */
    static void deliver(ServerPlayer player, Map<ReboxTier, Integer> waiting) {
        Path root = root();
        MinecraftServer server = player.m_20194_();
        if (root == null || server == null) {
            return;
        }
        // The uuid folder is drained before the name folder.
        drain(server, player, root.resolve("players").resolve(player.m_20148_().toString()), waiting);
        String name = player.m_36316_().getName();
        if (name.matches(NAME_PATTERN)) {
            drain(server, player, root.resolve("names").resolve(name.toLowerCase(Locale.ROOT)), waiting);
        }
    }

    private static void drain(MinecraftServer server, ServerPlayer player, Path dir, Map<ReboxTier, Integer> waiting) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        // dir is <qdir>/players/<x> or <qdir>/names/<x>, so two getParent calls reach the queue
        // root.
        Path claimed = dir.getParent().getParent().resolve("claimed").resolve(serverId(server));
        boolean full = false;
        for (Path f : list(dir)) {
            if (!f.getFileName().toString().endsWith(".json")) {
                continue; // only delivery files
            }
            // Once one file could not be fully paid, later files are only counted. They are not
            // claimed, which leaves them for a later scan or another server.
            if (full) {
                // inventory full: only count the remaining files as waiting, they stay queued
                try {
                    JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    ReboxTier tier = ReboxTier.byId(o.get("tier").getAsString());
                    int count = o.get("count").getAsInt();
                    if (tier != null && count > 0) {
                        waiting.merge(tier.successor(), count, Integer::sum);
                    }
                } catch (Exception ignored) {
                    // unreadable: left where it is
                }
                continue;
            }

            // claim the file by moving it into this server's claimed/ folder: only one server wins
            Path mine = claimed.resolve(f.getFileName());
            try {
                Files.createDirectories(claimed);
                // The atomic move is the claim. If two servers try the same file, only one move
                // succeeds, and the other gets NoSuchFileException.
                Files.move(f, mine, StandardCopyOption.ATOMIC_MOVE);
            } catch (NoSuchFileException e) {
                continue; // another instance took it
            } catch (IOException e) {
                Rebox.LOGGER.error("[Rebox] Could not claim delivery {}: {}", f, e.toString());
                continue;
            }

            try {
                JsonObject o = JsonParser.parseString(Files.readString(mine, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                ReboxTier tier = ReboxTier.byId(o.get("tier").getAsString());
                int count = o.get("count").getAsInt();
                // A missing tier or a count of 0 or less is logged and deleted, not put back.
                if (tier == null || count <= 0) {
                    Rebox.LOGGER.warn("[Rebox] Delivery {} has an unknown tier or no count, dropped.",
                            mine.getFileName());
                    Files.deleteIfExists(mine);
                    continue;
                }
                // a delivery always lands at the tier after the one granted (see ReboxDeliveryData)
                int rest = count - ReboxGive.handOver(player, tier.successor(), count, "delivery");
                if (rest > 0) {
                    // inventory full: put the rest back in the shared queue
                    waiting.merge(tier.successor(), rest, Integer::sum);
                    // Only the unpaid rest is put back, e.g. count 4 with 1 handed over goes back
                    // with count 3.
                    putBack(mine, f, o, rest);
                    full = true;
                } else {
                    Files.deleteIfExists(mine);
                }
            } catch (Exception e) {
                // unreadable: set aside in broken/ for a manual look
                Rebox.LOGGER.error("[Rebox] Unreadable delivery {}, moved to broken/: {}", mine.getFileName(),
                        e.toString());
                // Any parse or read failure, including a missing field, moves the claimed file to
                // broken/ so it is not retried forever.
                moveQuietly(mine, dir.getParent().getParent().resolve("broken"));
            }
        }
        try {
            // Fails with DirectoryNotEmptyException while files remain, so only an empty folder is
            // removed.
            Files.deleteIfExists(dir); // removes the folder once it is empty
        } catch (DirectoryNotEmptyException ignored) {
            // files still wait
        } catch (IOException e) {
            Rebox.LOGGER.debug("[Rebox] Could not remove {}: {}", dir, e.toString());
        }
    }

    /** Puts the remaining rewards back in the shared queue after a full inventory. */
    private static void putBack(Path mine, Path f, JsonObject o, int rest) {
        try {
            // The file is rewritten only when the count changed. If nothing was paid, the original
            // bytes go back.
            if (rest != o.get("count").getAsInt()) {
                o.addProperty("count", rest);
                // staged in tmp/ so no scan of the queue folders sees a half-written file
                Path tmp = f.getParent().getParent().getParent().resolve("tmp");
                Files.createDirectories(tmp);
                // The staged copy keeps the original file name, so the delivery keeps its place in
                // the time order.
                Path staged = tmp.resolve(f.getFileName());
                Files.writeString(staged, o.toString(), StandardCharsets.UTF_8);
                Files.move(staged, mine, StandardCopyOption.ATOMIC_MOVE);
            }
            // one atomic move from claimed/ back to the queue folder; if it fails, the next boot
            // restores the delivery from claimed/
            moveInto(mine, f.getParent(), f.getFileName().toString());
        } catch (IOException e) {
            Rebox.LOGGER.error("[Rebox] Could not put delivery {} back in the queue: {}", mine, e.toString());
        }
    }

    /**
     * Every SCAN_TICKS, hands deliveries over to online players that have a folder in the shared
     * queue or an entry in the local queue.
     */
    public static void tick(MinecraftServer server) {
        // ticks is static and shared by every server in the process. The scan runs on every 200th
        // call.
        if (++ticks < SCAN_TICKS) {
            return;
        }
        ticks = 0;
        if (server.m_6846_().m_11309_() == 0) {
            return; // nobody to hand over to
        }
        Path root = root();
        // Without a shared root these stay empty, and only the local queue is checked.
        List<Path> players = root != null ? list(root.resolve("players")) : List.of();
        List<Path> names = root != null ? list(root.resolve("names")) : List.of();
        Set<String> playerDirs = new HashSet<>();
        for (Path d : players) {
            playerDirs.add(d.getFileName().toString());
        }
        Set<String> nameDirs = new HashSet<>();
        for (Path d : names) {
            nameDirs.add(d.getFileName().toString());
        }
        ReboxDeliveryData data = ReboxDeliveryData.get(server);
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
            String id = p.m_20148_().toString();
            // Lowercased to match the name folder names written by queue.
            String name = p.m_36316_().getName().toLowerCase(Locale.ROOT);
            boolean waiting = playerDirs.contains(id) || nameDirs.contains(name);
            // deliver when the shared queue has a folder for the player or the local queue holds an entry for them
            if (!waiting && !data.holds(p)) {
                continue;
            }
            // deliver pays both the shared and the local deliveries, whichever of them caused this
            // call.
            data.deliver(p);
        }
    }

    /**
     * Startup: puts the deliveries this server had claimed back in the queue and moves the local
     * fallback queue into the shared one.
     */
    public static void onServerStarted(MinecraftServer server) {
        Path root = root();
        if (root == null) {
            Rebox.LOGGER.info("[Rebox] Offline deliveries stay local to this server (no shared folder).");
            return;
        }
        int restored = 0;
        // files this server claimed before it stopped go back to the queue
        Path claimed = root.resolve("claimed").resolve(serverId(server));
        for (Path f : list(claimed)) {
            try {
                JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // Restored to the uuid folder when the file has a uuid, otherwise to the
                // lowercased name folder. A bad uuid string sends the file to broken/.
                Path dir = o.has("uuid")
                        ? root.resolve("players").resolve(UUID.fromString(o.get("uuid").getAsString()).toString())
                        : root.resolve("names").resolve(o.get("name").getAsString().toLowerCase(Locale.ROOT));
                Files.createDirectories(dir);
                Files.move(f, dir.resolve(f.getFileName()), StandardCopyOption.ATOMIC_MOVE);
                restored++;
            } catch (Exception e) {
                Rebox.LOGGER.error("[Rebox] Claimed delivery {} unreadable, moved to broken/: {}", f.getFileName(),
                        e.toString());
                moveQuietly(f, root.resolve("broken"));
            }
        }
        // entries queued locally while the folder was unreachable move to the shared queue
        int moved = ReboxDeliveryData.get(server).moveToShared(server);
        Rebox.LOGGER.info("[Rebox] Offline deliveries shared through {} ({} restored after a stop, {} moved from the local queue).",
                root, restored, moved);
    }

    /** Entries of the directory sorted by name (delivery file names start with their creation time). */
    private static List<Path> list(Path dir) {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) {
            return out;
        }
        try (DirectoryStream<Path> s = Files.newDirectoryStream(dir)) {
            for (Path p : s) {
                out.add(p);
            }
        } catch (IOException e) {
            Rebox.LOGGER.debug("[Rebox] Could not list {}: {}", dir, e.toString());
        }
        // Sorted by natural path order, which for delivery files is their name.
        out.sort(null);
        return out;
    }

    private static void moveQuietly(Path f, Path dir) {
        try {
            Files.createDirectories(dir);
            // REPLACE_EXISTING: a same-named file already in the target folder is overwritten.
            Files.move(f, dir.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Rebox.LOGGER.error("[Rebox] Could not move {} to {}: {}", f, dir, e.toString());
        }
    }
}
