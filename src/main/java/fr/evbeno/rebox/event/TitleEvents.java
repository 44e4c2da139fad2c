/*
 * Loads the title store when the server is starting, saves it when the server is stopping, and
 * re-applies each player's saved title whenever that player logs in.
 */
package fr.evbeno.rebox.event;

import fr.evbeno.rebox.skin.TitleService;
import fr.evbeno.rebox.skin.TitleStore;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Cycle de vie des titres : store persistant (ouverture/fermeture de
 * monde) et titre reapplique a chaque connexion.
 */
public final class TitleEvents {

    private TitleEvents() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((ServerStartingEvent event) -> TitleStore.load());
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> TitleStore.save());

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Run on every login, so the title is rebuilt for each new session.
                TitleService.reapply(player);
            }
        });
    }
}
