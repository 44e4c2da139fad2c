// Stand-in for EMI's EmiIngredient (the recipe viewer mod `emi`): only what Rebox's EmiBridge reaches by reflection.
package dev.emi.emi.api.stack;

public interface EmiIngredient {
}
