package fr.evbeno.rebox.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.util.ModFiles;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Les familiers de Evbeno Pets qu'un boitier a familier peut donner, et ceux
 * dont un joueur a deja debloque le shiny.
 */
public final class PetPicker {

    private static final String MOD = "recraftpets";
    private static final String CATALOG = "data/recraftpets/catalog.json";

    /** Familiers disponibles, mis en cache. */
    private static volatile List<String> available;

    private PetPicker() {}

    /** Les familiers disponibles du catalogue de Evbeno Pets. */
    public static synchronized List<String> available() {
        // Cached once and never reset; a failed read caches an empty list.
        if (available != null) return available;

        List<String> out = new ArrayList<>();
        Optional<Path> mod = ModFiles.find(MOD, CATALOG);
        if (mod.isPresent() && mod.get() != null && Files.exists(mod.get())) {
            try (BufferedReader r = Files.newBufferedReader(mod.get(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(r);
                // Same accepted shapes as in PetCatalog: a bare array, or an object with "pets".
                JsonArray arr = root.isJsonArray() ? root.getAsJsonArray()
                        : root.getAsJsonObject().getAsJsonArray("pets");
                if (arr != null) {
                    for (JsonElement el : arr) {
                        if (!el.isJsonObject()) continue;
                        JsonObject o = el.getAsJsonObject();
                        // Un familier signale indisponible ne se tire pas.
                        boolean on = !o.has("available") || o.get("available").getAsBoolean();
                        if (on && o.has("id")) out.add(o.get("id").getAsString());
                    }
                }
            } catch (Exception e) {
                Rebox.LOGGER.warn("[Rebox] catalogue de Evbeno Pets illisible : {}", e.toString());
            }
        }
        available = List.copyOf(out);
        // Logged only when the list is first built.
        Rebox.LOGGER.info("[Rebox] Familiers tirables : {}", available.size());
        return available;
    }

    /**
     * Un familier dont ce joueur n'a PAS encore debloque le shiny. Null si la
     * liste est epuisee.
     */
    public static String pickShiny(UUID player, RandomSource rng) {
        // Copied because available() returns an immutable list, which removeAll would reject.
        List<String> pool = new ArrayList<>(available());
        // Ids compare exactly, so their case must match between the catalogue and the player file.
        pool.removeAll(shinyOwned(player));
        // Null once every available pet has its shiny unlocked, or when the catalogue is empty.
        return pool.isEmpty() ? null : pool.get(rng.m_188503_(pool.size()));
    }

    /**
     * Ceux dont le shiny est deja debloque pour ce joueur. On lit son fichier
     * de Evbeno Pets, sans l'API.
     */
    private static List<String> shinyOwned(UUID player) {
        List<String> out = new ArrayList<>();
        // Read from recraftpets/players/<uuid>.json under the game directory.
        Path file = FMLPaths.GAMEDIR.get().resolve("recraftpets").resolve("players")
                .resolve(player + ".json");
        // No file means nothing is unlocked, so every available pet stays eligible.
        if (!Files.isRegularFile(file)) return out;
        try (BufferedReader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            JsonObject owned = root.getAsJsonObject("owned");
            if (owned == null) return out;
            for (Map.Entry<String, JsonElement> e : owned.entrySet()) {
                JsonElement v = e.getValue();
                // Only entries with shinyUnlocked set to true count; a missing flag counts as
                // locked.
                if (v.isJsonObject() && v.getAsJsonObject().has("shinyUnlocked")
                        && v.getAsJsonObject().get("shinyUnlocked").getAsBoolean()) {
                    out.add(e.getKey());
                }
            }
        } catch (Exception e) {
            // On a read error, ids gathered before the failure are still returned.
            Rebox.LOGGER.warn("[Rebox] fiche de familiers de {} illisible : {}", player, e.toString());
        }
        return out;
    }
}
