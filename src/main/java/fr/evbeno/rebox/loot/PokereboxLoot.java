package fr.evbeno.rebox.loot;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.util.ItemData;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Tirage des boitiers Pokemon.
 *
 * <p>Rebox tire un nom d'espece (et un niveau) et construit la commande qui
 * fait apparaitre le Pokemon. La liste des especes est un fichier de config
 * editable, pas une liste enfermee dans le jar.
 *
 * <p>Une espece par ligne, en minuscules. Une ligne suivie de {@code rare}
 * designe un legendaire : elle ne part qu'avec la chance de legendaire
 * configuree. Sans marqueur, la ligne est commune. Une ligne vide, ou
 * commencant par {@code #}, est ignoree.
 */
public final class PokereboxLoot {

    public static final String FILE = "pokerebox_species.txt";

    /** La Poke Ball de repli, et l'item de modele, pour la vignette. */
    private static final ResourceLocation BALL =
            new ResourceLocation("cobblemon", "poke_ball");
    private static final ResourceLocation MODEL_ITEM =
            new ResourceLocation("cobblemon", "pokemon_model");

    /** Les Pokemon supposes communs. */
    private static volatile List<String> common = List.of();
    /** Les Pokemon supposes legendaires. */
    private static volatile List<String> rare = List.of();

    private PokereboxLoot() {}

    private static Path file() {
        // Resolves to rebox/pokerebox_species.txt under the config directory.
        return FMLPaths.CONFIGDIR.get().resolve("rebox").resolve(FILE);
    }

    /** Pose la liste par defaut si le fichier manque. */
    private static void ensureFile(Path p) {
        // An existing file is never overwritten, so edits to it survive restarts.
        if (Files.exists(p)) return;
        try (InputStream in = PokereboxLoot.class
                .getResourceAsStream("/defaults/rebox/" + FILE)) {
            // Without the bundled default nothing is written, and reload() then ends with empty
            // lists.
            if (in == null) {
                Rebox.LOGGER.error("[Rebox] liste d'especes par defaut absente du jar");
                return;
            }
            Files.createDirectories(p.getParent());
            Files.copy(in, p);
            Rebox.LOGGER.info("[Rebox] liste d'especes posee : {}", p);
        } catch (Exception e) {
            Rebox.LOGGER.error("[Rebox] liste d'especes impossible a poser : {}", e.toString());
        }
    }

    /** Relit la liste et renvoie le nombre d'especes chargees. */
    public static int reload() {
        // Built aside, then swapped in, so readers never see a half-filled list; common and rare
        // are replaced one after the other.
        List<String> commons = new ArrayList<>();
        List<String> rares = new ArrayList<>();
        Path p = file();
        ensureFile(p);
        if (Files.exists(p)) {
            try {
                for (String raw : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    // Lowercased first, so "Mewtwo RARE" gives species "mewtwo" marked rare.
                    String s = raw.trim().toLowerCase(Locale.ROOT);
                    if (s.isEmpty() || s.startsWith("#")) continue;
                    // Splits on runs of spaces; a second word other than "rare" is ignored, so
                    // "pikachu common" stays common.
                    String[] parts = s.split(" +");
                    String name = parts[0];
                    if (name.isEmpty()) continue;
                    if (parts.length > 1 && "rare".equals(parts[1])) {
                        rares.add(name);
                    } else {
                        commons.add(name);
                    }
                }
            } catch (Exception e) {
                // A read failure leaves both new lists empty, and they replace the previous ones.
                Rebox.LOGGER.warn("[Rebox] lecture de {} impossible : {}", FILE, e.toString());
            }
        }
        common = List.copyOf(commons);
        rare = List.copyOf(rares);
        return common.size() + rare.size();
    }

    /** Le nombre de Pokemon supposes communs. */
    public static int commonSize() {
        return common.size();
    }

    /** Les Pokemon supposes legendaires. */
    public static List<String> rareSpecies() {
        return rare;
    }

    /** Toutes les especes connues : communes et legendaires. */
    public static List<String> allSpecies() {
        // Commons first, then legendaries.
        List<String> out = new ArrayList<>(common.size() + rare.size());
        out.addAll(common);
        out.addAll(rare);
        return out;
    }

    public static int rareSize() {
        return rare.size();
    }

    public static int size() {
        return common.size() + rare.size();
    }

    public static boolean isEmpty() {
        return common.isEmpty() && rare.isEmpty();
    }

    /** Ce qu'un tirage a donne : l'espece, et si c'etait un legendaire. */
    public record Draw(String species, boolean rare) {
        /** Vrai si la liste n'a rien a donner. */
        public boolean isEmpty() {
            return species == null || species.isEmpty();
        }
    }

    /**
     * Le tirage de la recompense : un jet contre les chances de legendaire,
     * puis le nom dans la liste retenue.
     *
     * <p>Le jet d'abord, et non un choix uniforme dans la fusion : sans lui,
     * les legendaires sortiraient au prorata de leur nombre dans la liste.
     */
    public static Draw draw(RandomSource random) {
        // The roll is scaled by 100 before the comparison, so the configured chance reads as a
        // percentage.
        boolean takeRare = !rare.isEmpty()
                && random.m_188500_() * 100.0 < ReboxConfig.pokeLegendaryChance();
        // Sans commun, le legendaire seul : la liste ne doit jamais sembler vide.
        boolean fromRare = takeRare || common.isEmpty();

        List<String> pool = fromRare ? rare : common;
        // Reached only when both lists are empty; the draw is then reported as not rare.
        if (pool.isEmpty()) {
            pool = common;
            fromRare = false;
        }
        // An empty species marks an empty list; callers check Draw.isEmpty().
        if (pool.isEmpty()) return new Draw("", false);
        return new Draw(pool.get(random.m_188503_(pool.size())), fromRare);
    }

    /**
     * Un legendaire tire sans egard a la chance du boitier.
     * Vide si la liste n'a pas de rare.
     */
    public static String pickRare(RandomSource random) {
        List<String> pool = rare;
        return pool.isEmpty() ? "" : pool.get(random.m_188503_(pool.size()));
    }

    /** L'espece retenue au jet (cf. {@link #draw}). */
    public static String pick(RandomSource random) {
        return draw(random).species();
    }

    /** Le niveau d'un tirage. */
    public static int rollLevel(RandomSource random) {
        int min = ReboxConfig.pokeMinLevel();
        int max = ReboxConfig.pokeMaxLevel();
        // A max at or below min always gives min.
        if (max <= min) return min;
        // With min 5 and max 10 the bound passed is 6, one value per level from 5 to 10 inclusive.
        return min + random.m_188503_(max - min + 1);
    }

    /** La commande, prete a jouer. */
    public static String command(String playerName, String speciesName, int level) {
        return command(playerName, speciesName, level, false);
    }

    /**
     * La commande, prete a jouer. Pour un shiny, on ajoute l'option
     * {@code shiny=yes} en fin de ligne.
     */
   public static String command(String playerName, String speciesName, int level, boolean shiny) {
        // Each placeholder is replaced literally, every occurrence; a template without %level%
        // simply ignores the level.
        String c = ReboxConfig.pokeCommand()
            .replace("%player%", playerName)
            .replace("%species%", speciesName)
            .replace("%level%", Integer.toString(level));
    
    if (shiny) {
        // Appended after the whole template, so it always ends the line.
        c += " shiny=yes";
    }
    return c;
}

    /**
     * La vignette d'une espece : l'item de modele de Cobblemon s'il existe,
     * sinon une Poke Ball, nommee d'apres l'espece.
     */
   public static ItemStack thumbnail(String speciesName) {
        return thumbnail(speciesName, false);
    }

    public static ItemStack thumbnail(String speciesName, boolean shiny) {
        ItemStack model = pokemonModel(speciesName, shiny);
        if (!model.m_41619_()) return named(model, speciesName, shiny);

        // Falls back to a vanilla item when the Cobblemon ball is not registered.
        Item ball = BuiltInRegistries.f_257033_.m_6612_(BALL).orElse(Items.f_42521_);
        return named(new ItemStack(ball), speciesName, shiny);
    }

    private static ItemStack named(ItemStack stack, String speciesName, boolean shiny) {
        ItemData.name(stack, Component
                .m_237113_(display(speciesName) + (shiny ? " shiny" : "")));
        return stack;
    }

    /**
     * L'item de modele de Cobblemon, regle sur l'espece. Vide si l'item
     * n'existe pas.
     */
    private static ItemStack pokemonModel(String speciesName) {
        return pokemonModel(speciesName, false);
    }

    /**
     * L'item de modele regle sur l'espece, et, pour un shiny, avec l'aspect
     * {@code "shiny"}.
     */
    private static ItemStack pokemonModel(String speciesName, boolean shiny) {
        Item item = BuiltInRegistries.f_257033_.m_6612_(MODEL_ITEM).orElse(null);
        // With no model item the result is empty, so thumbnail() takes the ball path.
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;

        CompoundTag tag = new CompoundTag();
        // L'espece est prefixee par l'espace de noms "cobblemon:".
        tag.m_128359_("species", "cobblemon:" + speciesName);
        ListTag aspects = new ListTag();
        if (shiny) aspects.add(StringTag.m_129297_("shiny"));
        // The aspects list is written even when it is empty.
        tag.m_128365_("aspects", aspects);

        ItemStack stack = new ItemStack(item);
        ItemData.putCustom(stack, tag);
        return stack;
    }

    /** Le nom d'un Pokemon pour l'ecran : « Pikachu », pas « pikachu ». */
    public static String display(String speciesName) {
        // "mr_mime" becomes "Mr Mime", and "ho-oh" becomes "Ho Oh".
        String s = speciesName.replace('_', ' ').replace('-', ' ').trim();
        if (s.isEmpty()) return s;
        StringBuilder sb = new StringBuilder(s.length());
        boolean up = true;
        for (char c : s.toCharArray()) {
            sb.append(up ? Character.toUpperCase(c) : c);
            // Only the first character, and any character right after a space, is uppercased; the
            // rest keep their case.
            up = (c == ' ');
        }
        return sb.toString();
    }
}
