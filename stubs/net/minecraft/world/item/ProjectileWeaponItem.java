// Stand-in for Minecraft ProjectileWeaponItem: only the members this mod calls.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties p) {
        super(p);
    }
}
