// Stand-in for EMI's EmiStack (the recipe viewer mod `emi`): only the member Rebox's EmiBridge reaches by reflection.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.ItemStack;

public final class EmiStack implements EmiIngredient {
    private final ItemStack stack;

    private EmiStack(ItemStack stack) { this.stack = stack; }

    public static EmiStack of(ItemStack stack) { return new EmiStack(stack); }

    /** The item stack it stands for, as the stand-in EmiApi prints it. */
    @Override
    public String toString() { return stack.toString(); }
}
