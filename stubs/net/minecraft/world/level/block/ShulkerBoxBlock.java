// Stand-in for Minecraft ShulkerBoxBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block implements EntityBlock {
}
