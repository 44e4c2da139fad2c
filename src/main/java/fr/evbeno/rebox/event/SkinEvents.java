/*
 * Keeps cosmetic state alive across the server lifecycle. The skin store loads when the server is
 * starting and saves when it is stopping. It is also saved every minute if dirty, after the pass
 * tick. A joining player gets their own cosmetics, inventory and emote wheel. A player who starts
 * tracking another receives that player's skin and emotes. At logout, the player's store entry and
 * the emote and network state are dropped.
 */
package fr.evbeno.rebox.event;

import fr.evbeno.rebox.emote.EmoteService;
import fr.evbeno.rebox.pass.PassService;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.SkinStore;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Cycle de vie des cosmetiques : store persistant (ouverture/fermeture de
 * monde), resynchronisation et nettoyage joueur, tick du pass et
 * sauvegarde periodique.
 */
public final class SkinEvents {

    private static final int AUTOSAVE_TICKS = 20 * 60; // 1 minute

    private SkinEvents() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((ServerStartingEvent event) -> SkinStore.load());
        MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> SkinStore.save());

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                // L'aura est revalidee avant la premiere synchronisation.
                SkinService.revalidateAura(player);
                // Sends the player's own cosmetics to themselves, after the aura check above has
                // run.
                SkinService.sendTo(player, player);
                SkinService.sendInventory(player);
                EmoteService.sendWheel(player);
            }
        });

        // Nettoyage a la deconnexion : store, emotes et etat reseau du joueur.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                (PlayerEvent.PlayerLoggedOutEvent event) -> {
                    UUID id = event.getEntity().m_20148_();
                    SkinStore.release(id);
                    EmoteService.forget(id);
                    fr.evbeno.rebox.network.ReboxNetwork.forget(id);
                });

        // Un joueur qui commence a suivre un autre joueur recoit ses
        // cosmetiques.
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.StartTracking event) -> {
            // Only fires when both sides are players; players tracking mobs or items get nothing.
            if (event.getTarget() instanceof ServerPlayer subject
                    && event.getEntity() instanceof ServerPlayer viewer) {
                SkinService.sendTo(viewer, subject);
                EmoteService.sendTo(viewer, subject);
            }
        });

        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            if (event.phase != TickEvent.Phase.END) return;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                onServerTick(server);
            }
        });
    }

    private static void onServerTick(MinecraftServer server) {
        PassService.tick(server);

        // True when the tick counter is an exact multiple of 1200, such as 1200 or 2400.
        // saveIfDirty then writes only if something changed since the last save.
        if (server.m_129921_() % AUTOSAVE_TICKS == 0) {
            SkinStore.saveIfDirty();
        }
    }
}
