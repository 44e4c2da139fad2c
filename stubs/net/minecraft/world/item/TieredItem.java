// Stand-in for Minecraft TieredItem: only the members this mod calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Properties p) {
        super(p);
    }
}
