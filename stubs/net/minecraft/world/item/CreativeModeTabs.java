// Stand-in for Minecraft CreativeModeTabs: only the members this mod calls, plus a few vanilla
// tabs listing the vanilla items of the stand-in.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;

public class CreativeModeTabs {
    /**
     * Listed whatever the permission flag, since the flag goes unread here; the game fills the
     * operator tab only for players with permissions.
     */
    public static final ResourceKey<CreativeModeTab> f_256837_ = tab("op_blocks", "command_block");
    public static final ResourceKey<CreativeModeTab> f_256731_ = tab("spawn_eggs", "pig_spawn_egg");
    /** The search tab: once the tabs are built, it holds the items of every other tab. */
    public static final ResourceKey<CreativeModeTab> f_256750_ = tab("search");

    static {
        tab("building_blocks", "oak_planks", "oak_log", "cobblestone", "iron_block", "gold_block", "diamond_block");
        tab("functional_blocks", "crafting_table", "chest", "shulker_box", "beacon");
        tab("tools_and_utilities", "iron_pickaxe", "diamond_pickaxe", "shears", "name_tag", "elytra");
        tab("combat", "diamond_sword", "bow", "arrow", "shield", "trident", "iron_helmet", "diamond_chestplate",
                "egg", "ender_pearl", "totem_of_undying");
        tab("food_and_drinks", "apple", "bread", "cooked_beef", "golden_carrot", "golden_apple", "enchanted_golden_apple");
        tab("ingredients", "diamond", "iron_ingot", "gold_ingot", "emerald", "netherite_ingot", "coal", "redstone",
                "lapis_lazuli", "stick", "phantom_membrane", "nether_star", "experience_bottle");
    }

    /** Host-facing: loading this class registers the vanilla tabs. */
    public static void bootstrap() {
    }

    /**
     * Rebuilds and returns true on every call, while the game rebuilds only when the flags,
     * permissions or registries changed and returns false otherwise.
     */
    public static boolean m_269226_(FeatureFlagSet flags, boolean hasPermissions, RegistryAccess registries) {
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(flags, hasPermissions);
        List<ItemStack> all = new ArrayList<>();
        CreativeModeTab search = null;
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> e : BuiltInRegistries.f_279662_.m_6579_()) {
            e.getValue().buildContents(params);
            if (e.getKey().equals(f_256750_)) search = e.getValue();
            else all.addAll(e.getValue().m_260957_());
        }
        search.m_260957_().addAll(all);
        return true;
    }

    private static ResourceKey<CreativeModeTab> tab(String name, String... itemIds) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        List<String> ids = List.of(itemIds);
        Registry.m_122965_(BuiltInRegistries.f_279662_, id, CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup." + name))
                .m_257501_((params, out) -> ids.forEach(i ->
                        out.m_246326_(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", i)))))
                .m_257652_());
        return ResourceKey.create(Registries.f_279569_, id);
    }
}
