// Stand-in for Minecraft BlockItem: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) {
        super(p);
        this.block = block;
    }

    public Block m_40614_() { return block; }

    /**
     * An empty tag is still stored here; the game removes BlockEntityTag instead.
     */
    public static void m_186338_(ItemStack stack, BlockEntityType<?> type, CompoundTag tag) {
        CompoundTag data = tag.m_6426_();
        data.m_128359_("id", type.id);
        stack.m_41700_("BlockEntityTag", data);
    }
}
