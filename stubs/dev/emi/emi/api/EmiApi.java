// Stand-in for EMI's EmiApi (the recipe viewer mod `emi`): only the member Rebox's EmiBridge reaches by reflection.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;

public final class EmiApi {
    private EmiApi() {}

    /** No recipe screen: prints the item whose recipes EMI is asked to show. */
    public static void displayRecipes(EmiIngredient ingredient) {
        System.out.println("[emi] recipes of " + ingredient);
    }
}
