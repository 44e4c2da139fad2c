package fr.evbeno.rebox.client;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Options d'interface CÔTÉ CLIENT.
 * Basculables en jeu via /reboxbutton.
 */
public final class ReboxClientConfig {

    public static final ForgeConfigSpec SPEC;

    /** Affiche le petit bouton des Reboxes dans l'inventaire du joueur. */
    public static final ForgeConfigSpec.BooleanValue SHOW_INVENTORY_BUTTON;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("Rebox - options client (interface)").push("interface");

        // Defaults to true, so the button shows until /reboxbutton hides it; the key lives in the
        // interface section pushed above.
        SHOW_INVENTORY_BUTTON = b.comment("Afficher le bouton Rebox (vitrine) dans l'inventaire. Bascule en jeu avec /reboxbutton.")
                .define("showInventoryButton", true);

        // The pop must match the push before build().
        b.pop();
        SPEC = b.build();
    }

    private ReboxClientConfig() {}
}
