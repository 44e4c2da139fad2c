// Stand-in for Minecraft ChestBlock: a block with a block entity, for the vanilla chest item.
package net.minecraft.world.level.block;

public class ChestBlock extends Block implements EntityBlock {
}
