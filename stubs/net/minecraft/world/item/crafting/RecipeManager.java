// Stand-in for Minecraft RecipeManager: recipes in the vanilla JSON form (shaped, shapeless,
// cooking), from a few built-in ones and <datapacks>/*/data/*/recipes/**.json.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecipeManager {
    private static final String[] BUILT_IN = {
        "{'type':'minecraft:crafting_shapeless','ingredients':[{'item':'minecraft:oak_log'}],'result':{'item':'minecraft:oak_planks','count':4}}",
        "{'type':'minecraft:crafting_shaped','pattern':['#','#'],'key':{'#':{'item':'minecraft:oak_planks'}},'result':{'item':'minecraft:stick','count':4}}",
        "{'type':'minecraft:crafting_shaped','pattern':['##','##'],'key':{'#':{'item':'minecraft:oak_planks'}},'result':{'item':'minecraft:crafting_table'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###','# #','###'],'key':{'#':{'item':'minecraft:oak_planks'}},'result':{'item':'minecraft:chest'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###','###','###'],'key':{'#':{'item':'minecraft:diamond'}},'result':{'item':'minecraft:diamond_block'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###','###','###'],'key':{'#':{'item':'minecraft:iron_ingot'}},'result':{'item':'minecraft:iron_block'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###','###','###'],'key':{'#':{'item':'minecraft:gold_ingot'}},'result':{'item':'minecraft:gold_block'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###','#A#','###'],'key':{'#':{'item':'minecraft:gold_ingot'},'A':{'item':'minecraft:apple'}},'result':{'item':'minecraft:golden_apple'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['#','#','|'],'key':{'#':{'item':'minecraft:diamond'},'|':{'item':'minecraft:stick'}},'result':{'item':'minecraft:diamond_sword'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###',' | ',' | '],'key':{'#':{'item':'minecraft:iron_ingot'},'|':{'item':'minecraft:stick'}},'result':{'item':'minecraft:iron_pickaxe'}}",
        "{'type':'minecraft:crafting_shaped','pattern':['###',' | ',' | '],'key':{'#':{'item':'minecraft:diamond'},'|':{'item':'minecraft:stick'}},'result':{'item':'minecraft:diamond_pickaxe'}}",
    };

    private final Path datapacks;
    private List<Recipe<?>> recipes;

    /** Host-facing: the folder of the world's data packs. */
    public RecipeManager(Path datapacks) {
        this.datapacks = datapacks;
    }

    /** Read on first use, once every item is registered. */
    public List<Recipe<?>> m_44051_() {
        // Filled once and never re-read, while the game reloads its recipes whenever the data
        // packs are reloaded.
        if (recipes == null) {
            recipes = new ArrayList<>();
            for (String json : BUILT_IN) add(JsonParser.parseString(json), "built-in");
            if (Files.isDirectory(datapacks)) {
                try (Stream<Path> files = Files.walk(datapacks)) {
                    files.filter(p -> p.toString().endsWith(".json") && p.getParent().toString().contains("recipes"))
                            .sorted().forEach(p -> {
                                try {
                                    add(JsonParser.parseString(Files.readString(p)), p.toString());
                                } catch (IOException | RuntimeException e) {
                                    System.err.println("Skipping recipe " + p + ": " + e);
                                }
                            });
                } catch (IOException e) {
                    System.err.println("Could not list " + datapacks + ": " + e);
                }
            }
        }
        return recipes;
    }

    private void add(JsonElement json, String from) {
        JsonObject o = json.getAsJsonObject();
        JsonElement res = o.get("result");
        if (res == null) return;
        // The type field is never read, so any JSON with a result becomes a recipe; the game
        // rejects unknown types.
        String id = res.isJsonObject() ? res.getAsJsonObject().get("item").getAsString() : res.getAsString();
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(id));
        int count = res.isJsonObject() && res.getAsJsonObject().has("count") ? res.getAsJsonObject().get("count").getAsInt() : 1;
        ItemStack result = item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
        if (result.m_41619_()) {
            System.err.println("Skipping recipe " + from + ": unknown result " + id);
            return;
        }
        List<Ingredient> list = new ArrayList<>();
        if (o.has("ingredients")) o.getAsJsonArray("ingredients").forEach(e -> list.add(Ingredient.fromJson(e)));
        if (o.has("ingredient")) list.add(Ingredient.fromJson(o.get("ingredient")));
        if (o.has("pattern")) {
            JsonObject key = o.getAsJsonObject("key");
            for (JsonElement row : o.getAsJsonArray("pattern")) {
                for (char c : row.getAsString().toCharArray()) {
                    // Spaces are skipped, so the chest pattern gives 8 ingredients here, where the
                    // game's shaped recipe keeps 9, an empty one in the middle.
                    if (c != ' ') list.add(Ingredient.fromJson(key.get(String.valueOf(c))));
                }
            }
        }
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(list.size(), null);
        for (int i = 0; i < list.size(); i++) ingredients.set(i, list.get(i));
        recipes.add(new Recipe<Object>() {
            @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
            // Returns a fresh copy per call, while the game's crafting and cooking recipes hand
            // out their stored result stack.
            @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); }
        });
    }
}
