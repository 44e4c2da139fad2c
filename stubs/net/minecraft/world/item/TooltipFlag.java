// Stand-in for Minecraft TooltipFlag: only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}
