/*
 * Adds a Rebox button to the survival inventory screen and registers a client-only /reboxbutton
 * command that shows or hides it. Both read the same SHOW_INVENTORY_BUTTON option. The command
 * flips and saves it, and onScreenInit checks it each time a screen is set up, so a toggle only
 * appears once the inventory is reopened. Pressing the button sends an OpenPreviewC2S packet to
 * the server.
 */
package fr.evbeno.rebox.client;

import fr.evbeno.rebox.network.OpenPreviewC2S;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.util.LegacyText;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Événements CLIENT : bouton d'inventaire + commande client /reboxbutton.
 * (abonné uniquement sur Dist.CLIENT)
 */
@Mod.EventBusSubscriber(modid = "rebox", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReboxClientEvents {

    private ReboxClientEvents() {}

    /** Ajoute le bouton sur l'inventaire de survie. */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!ReboxClientConfig.SHOW_INVENTORY_BUTTON.get()) return;
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        // The button sits flush with the right edge of the 176-pixel-wide panel: guiLeft 100 gives
        // x 258, so its right side lands at 276. It starts 20 pixels above the panel top, leaving
        // a 2-pixel gap under the 18-pixel button.
        int bx = inv.getGuiLeft() + 176 - 18;
        int by = inv.getGuiTop() - 20;
        event.addListener(new ReboxInvButton(bx, by,
                b -> ReboxNetwork.toServer(new OpenPreviewC2S())));
    }

    /** Commande CLIENT : /reboxbutton — masque/affiche le bouton (cosmétique, local). */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("reboxbutton")
                .executes(ctx -> {
                    boolean now = !ReboxClientConfig.SHOW_INVENTORY_BUTTON.get();
                    ReboxClientConfig.SHOW_INVENTORY_BUTTON.set(now);
                    // Saving writes the flipped value to the client config file, so the choice
                    // lasts beyond the current session.
                    ReboxClientConfig.SHOW_INVENTORY_BUTTON.save();
                    ctx.getSource().m_288197_(() -> LegacyText.parse(
                            "&6[Rebox]&r &7Bouton inventaire : "
                                    + (now ? "&aaffiche" : "&cmasque")
                                    + "&7. (rouvre l'inventaire)"), false);
                    // Returning 1 reports the command as successful.
                    return 1;
                }));
    }
}
