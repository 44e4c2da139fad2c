// Stand-in for Minecraft ArmorItem: only the members this mod calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Properties p) {
        super(p);
    }
}
