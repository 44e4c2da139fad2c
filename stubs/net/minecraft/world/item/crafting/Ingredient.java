// Stand-in for Minecraft Ingredient: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public ItemStack[] m_43908_() { return items; }
    public boolean m_43947_() { return items.length == 0; }

    /** Reads {"item": id}, {"tag": id} (item tags are empty here) or an array of those. */
    static Ingredient fromJson(JsonElement json) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("item")) continue;
            Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(o.get("item").getAsString()));
            ItemStack s = item == null ? ItemStack.f_41583_ : new ItemStack(item);
            if (!s.m_41619_()) out.add(s);
        }
        return new Ingredient(out.toArray(new ItemStack[0]));
    }
}
