// Stand-in for Minecraft Items: the vanilla items this mod names, plus a small fixed set that
// loot tables and recipes use, each registered under its real minecraft: id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public class Items {
    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));
    public static final Item f_42009_ = reg("chest", new BlockItem(new ChestBlock(), new Item.Properties()));
    public static final Item f_42224_ = reg("shulker_box", new BlockItem(new ShulkerBoxBlock(), new Item.Properties().m_41487_(1)));
    /**
     * Plain Item here; the game's egg has its own subclass.
     */
    public static final Item f_42521_ = reg("egg", new Item(new Item.Properties().m_41487_(16)));

    static {
        // name_tag, arrow and pig_spawn_egg stay plain Items here; the game gives each its own
        // Item subclass.
        for (String id : new String[] {"diamond", "iron_ingot", "gold_ingot", "emerald", "netherite_ingot",
                "coal", "redstone", "lapis_lazuli", "stick", "name_tag", "arrow", "phantom_membrane", "pig_spawn_egg"}) {
            reg(id, new Item(new Item.Properties()));
        }
        for (String id : new String[] {"apple", "bread", "cooked_beef", "golden_carrot"}) {
            reg(id, new Item(new Item.Properties().food()));
        }
        reg("golden_apple", new Item(new Item.Properties().food().m_41497_(Rarity.RARE)));
        reg("enchanted_golden_apple", new Item(new Item.Properties().food().m_41497_(Rarity.EPIC)));
        reg("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
        reg("experience_bottle", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
        reg("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
        reg("totem_of_undying", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
        reg("elytra", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
        for (String id : new String[] {"oak_planks", "oak_log", "cobblestone", "iron_block", "gold_block",
                "diamond_block", "crafting_table"}) {
            reg(id, new BlockItem(new Block(), new Item.Properties()));
        }
        reg("beacon", new BlockItem(new Block(), new Item.Properties().m_41497_(Rarity.RARE)));
        reg("command_block", new BlockItem(new Block(), new Item.Properties().m_41497_(Rarity.EPIC)));
        Item.Properties one = new Item.Properties().m_41487_(1);
        // The nine items from here on have no durability in this stub, though all are damageable
        // in the game, the diamond sword for 1561 uses.
        reg("diamond_sword", new TieredItem(one));
        reg("iron_pickaxe", new TieredItem(one));
        reg("diamond_pickaxe", new TieredItem(one));
        reg("iron_helmet", new ArmorItem(one));
        reg("diamond_chestplate", new ArmorItem(one));
        reg("bow", new ProjectileWeaponItem(one));
        reg("shield", new ShieldItem(one));
        reg("shears", new ShearsItem(one));
        reg("trident", new TridentItem(one));
    }

    /** Host-facing: loading this class registers the vanilla items. */
    public static void bootstrap() {
    }

    private static Item reg(String id, Item item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", id), item);
    }
}
