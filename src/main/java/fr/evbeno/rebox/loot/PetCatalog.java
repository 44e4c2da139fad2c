package fr.evbeno.rebox.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.util.ItemData;
import fr.evbeno.rebox.util.ModFiles;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Les familiers de Evbeno Pets, pour les boitiers a familier. Rebox ne fait
 * qu'une carte, qui porte l'identifiant du familier.
 *
 * <p>Le catalogue est lu dans les fichiers de Evbeno Pets : Rebox n'a donc
 * pas un deuxieme catalogue a tenir a jour.
 */
public final class PetCatalog {

    private static final String MOD = "recraftpets";
    private static final String CATALOG = "data/recraftpets/catalog.json";

    /** NBT pose sur la carte : l'identifiant du familier. */
    private static final String TAG = "rebox_pet";
    /** NBT pose sur la carte : la version shiny a debloquer. */
    private static final String TAG_SHINY = "rebox_pet_shiny";

    /**
     * Filled once by all() and never reset, so later changes to the catalogue file are not seen.
     */
    private static volatile List<Pet> pets;

    private PetCatalog() {}

    /** Un familier du catalogue. */
    public record Pet(String id, String model, String name, String rarity,
                      double sizeUnit, int shinyTint) {
        /**
         * La bande de rarete, de 0 (commun) a 4 (mythique/legendaire).
         */
        public int band() {
            // A null or unknown rarity falls to band 0; the text is uppercased and its accents
            // dropped before matching, so "Épique" is EPIQUE.
            return switch (normalize(rarity)) {
                case "LEGENDAIRE", "MYTHIQUE" -> 4;
                case "EPIQUE" -> 3;
                case "RARE" -> 2;
                case "PEU_COMMUN", "UNCOMMON" -> 1;
                default -> 0;
            };
        }
    }

    /** Tous les familiers disponibles du catalogue, mis en cache. */
    public static synchronized List<Pet> all() {
        // Once set, even an empty list from a missing or unreadable catalogue is returned without
        // rereading.
        if (pets != null) return pets;
        List<Pet> out = new ArrayList<>();

        Optional<Path> mod = ModFiles.find(MOD, CATALOG);
        if (mod.isPresent() && mod.get() != null && Files.exists(mod.get())) {
            try (BufferedReader r = Files.newBufferedReader(mod.get(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(r);
                // The catalogue may be a bare array or an object holding a "pets" array; any other
                // shape leaves arr null or throws into the warning below.
                JsonArray arr = root.isJsonArray() ? root.getAsJsonArray()
                        : root.getAsJsonObject().getAsJsonArray("pets");
                if (arr != null) {
                    for (JsonElement el : arr) {
                        if (!el.isJsonObject()) continue;
                        JsonObject o = el.getAsJsonObject();
                        // A pet without "available" counts as available; entries without "id" are
                        // dropped.
                        boolean on = !o.has("available") || o.get("available").getAsBoolean();
                        if (!on || !o.has("id")) continue;
                        String id = o.get("id").getAsString();
                        // A missing model or name falls back to the id, a missing rarity to "", a
                        // missing size to 12.0.
                        out.add(new Pet(
                                id,
                                o.has("model") ? o.get("model").getAsString() : id,
                                o.has("name") ? o.get("name").getAsString() : id,
                                o.has("rarity") ? o.get("rarity").getAsString() : "",
                                o.has("sizeUnit") ? o.get("sizeUnit").getAsDouble() : 12.0,
                                tint(o)));
                    }
                }
            } catch (Exception e) {
                Rebox.LOGGER.warn("[Rebox] catalogue de Evbeno Pets illisible : {}", e.toString());
            }
        }
        // Immutable copy, so callers cannot change the cached list.
        pets = List.copyOf(out);
        return pets;
    }

    private static int tint(JsonObject o) {
        // An absent or unparsable tint gives white, 0xFFFFFF.
        if (!o.has("shinyTint")) return 0xFFFFFF;
        try {
            // "#FF8800" becomes 0xFF8800; a value above 0x7FFFFFFF fails to parse and also gives
            // white.
            return Integer.parseInt(o.get("shinyTint").getAsString()
                    .replace("#", "").trim(), 16);
        } catch (Exception e) {
            return 0xFFFFFF;
        }
    }

    /**
     * Les familiers d'une rarete donnee. Tout le catalogue si la rarete est
     * vide ou ne correspond a aucun familier.
     */
    public static List<Pet> byRarity(String rarity) {
        if (rarity == null || rarity.isBlank()) return all();
        String want = normalize(rarity);
        List<Pet> out = new ArrayList<>();
        for (Pet p : all()) {
            if (normalize(p.rarity()).equals(want)) out.add(p);
        }
        // An unmatched rarity, such as a typo, yields the whole catalogue rather than nothing.
        return out.isEmpty() ? all() : out;
    }

    /**
     * Retire les accents et passe en majuscules, pour que "epique" et
     * "ÉPIQUE" designent la meme rarete.
     */
    private static String normalize(String s) {
        // NFD splits "É" into "E" plus a combining accent, which the loop below drops.
        String n = Normalizer.normalize(s == null ? "" : s,
                Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (Character.getType(c) != Character.NON_SPACING_MARK) sb.append(c);
        }
        return sb.toString().toUpperCase(Locale.ROOT).trim();
    }

    /** Le familier d'un identifiant, ou vide. */
    public static Optional<Pet> byId(String id) {
        if (id == null) return Optional.empty();
        for (Pet p : all()) {
            // Ids match ignoring case, and the first catalogue entry wins.
            if (p.id().equalsIgnoreCase(id)) return Optional.of(p);
        }
        return Optional.empty();
    }

    /** Fabrique la carte d'un familier sur l'item donne. */
    public static ItemStack card(Item icon, Pet pet, boolean shiny) {
        ItemStack stack = new ItemStack(icon);
        // Without a pet the card is the bare item, with no tag and no name.
        if (pet == null) return stack;
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(TAG, pet.id());
        // The shiny key is written only on shiny cards.
        if (shiny) tag.m_128379_(TAG_SHINY, true);
        ItemData.putCustom(stack, tag);
        ItemData.name(stack, Component.m_237113_(pet.name() + (shiny ? " shiny" : "")));
        return stack;
    }

    /** Le familier qu'une carte designe, ou vide si ce n'en est pas une. */
    public static Optional<Pet> ofCard(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return Optional.empty();
        CompoundTag tag = ItemData.custom(stack);
        if (!tag.m_128441_(TAG)) return Optional.empty();
        // A card whose id is no longer in the catalogue yields empty.
        return byId(tag.m_128461_(TAG));
    }

    /** Vrai si le modele du familier est bien livre par Evbeno Pets. */
    public static boolean hasModel(Pet pet) {
        if (pet == null) return false;
        // The path uses model, which defaults to the id when the catalogue gives none.
        return ModFiles.find(MOD, "assets/recraftpets/geo/" + pet.model() + ".geo.json")
                .map(Files::exists).orElse(false);
    }

    /** Vrai si la carte debloque la version shiny. */
    public static boolean isShinyCard(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return ItemData.custom(stack).m_128471_(TAG_SHINY);
    }
}
