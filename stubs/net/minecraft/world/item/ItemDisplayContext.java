// Stand-in for Minecraft ItemDisplayContext: only the members this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI, GROUND
}
