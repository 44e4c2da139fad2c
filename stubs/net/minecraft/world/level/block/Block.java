// Stand-in for Minecraft Block: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public class Block {
    private static final Block AIR = new Block();

    public static Block m_49814_(Item item) {
        return item instanceof BlockItem b ? b.m_40614_() : AIR;
    }
}
