// Stand-in for Minecraft ShieldItem: only the members this mod calls.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties p) {
        super(p);
    }
}
