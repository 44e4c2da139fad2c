package fr.evbeno.rebox.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

/** Touches des cosmétiques (mod-bus, remappables en jeu). */
public final class CosmeticKeys {

    private CosmeticKeys() {}

    /**
     * Translation key for the category heading these mappings are grouped under.
     */
    private static final String CATEGORY = "key.categories.rebox";

    /** Roue d'émotes ({@code KEY_B} par défaut). */
    public static final KeyMapping EMOTE_WHEEL = new KeyMapping(
        "key.rebox.emotes", InputConstants.Type.KEYSYM,
        InputConstants.KEY_B, CATEGORY);

    /** Émote de ton skin ({@code KEY_V} par défaut). */
    public static final KeyMapping SKIN_EMOTE = new KeyMapping(
        "key.rebox.skinemote", InputConstants.Type.KEYSYM,
        InputConstants.KEY_V, CATEGORY);

    /**
     * Called from the mod-bus listener; a mapping that is never registered here is not offered for
     * remapping.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(EMOTE_WHEEL);
        event.register(SKIN_EMOTE);
    }
}
