// Stand-in for Minecraft Recipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C> {
    NonNullList<Ingredient> m_7527_();

    ItemStack m_8043_(RegistryAccess registries);
}
