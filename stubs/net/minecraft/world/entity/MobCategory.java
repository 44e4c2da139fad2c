// Stand-in for Minecraft MobCategory: only the members this mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
