/*
 * Wires the mod into the Forge event bus. It registers three command trees when commands are
 * registered, and reloads loot, skin and pass data once the server has started. It then lets the
 * shared delivery queue start. At the end of each server tick it drives the timed systems in a
 * fixed order. At login it converts legacy boxes, then delivers stored and pending items, then
 * sends the aura. At logout it flushes openings and drops per-player shop and give state.
 */
package fr.evbeno.rebox.event;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxConfig;
import fr.evbeno.rebox.aura.ShinyAura;
import fr.evbeno.rebox.command.CosmeticCommand;
import fr.evbeno.rebox.command.PassCommand;
import fr.evbeno.rebox.command.ReboxCommand;
import fr.evbeno.rebox.data.ReboxDeliveryData;
import fr.evbeno.rebox.data.SharedDeliveryQueue;
import fr.evbeno.rebox.loot.LootManager;
import fr.evbeno.rebox.loot.PokereboxLoot;
import fr.evbeno.rebox.loot.SkinCatalog;
import fr.evbeno.rebox.opening.ReboxOpening;
import fr.evbeno.rebox.pass.PassService;
import fr.evbeno.rebox.pass.SeasonPassConfig;
import fr.evbeno.rebox.skin.LegacyBoxConversion;
import fr.evbeno.rebox.util.ReboxGive;
import fr.evbeno.rebox.util.ShopBundle;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

/**
 * Bus Forge : enregistrement des commandes, cycle serveur (chargement des
 * tables, configuration, file de livraison) et cycle joueur (livraisons,
 * aura, nettoyage).
 */
public final class ReboxEvents {

    private ReboxEvents() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            ReboxCommand.register(event.getDispatcher());
            CosmeticCommand.register(event.getDispatcher());
            PassCommand.register(event.getDispatcher());
        });

        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent event) -> onServerStarted(event.getServer()));

        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent event) -> {
            // Server ticks fire in a start and an end phase, so this filter runs the tick work
            // once per tick, after the world update.
            if (event.phase != TickEvent.Phase.END) return;
            MinecraftServer server =
                    net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
            // There is no current server outside a running game; in that case the tick work is
            // skipped.
            if (server != null) {
                onServerTick(server);
            }
        });

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                onPlayerLogin(player);
            }
        });

        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                onPlayerLogout(player);
            }
        });
    }

    // ---------------------------------------------------------------- Serveur

    private static void onServerStarted(MinecraftServer server) {
        LootManager.reload();
        SkinCatalog.reload();
        SeasonPassConfig.load();
        PassService.validate();
        // The reload returns the species count, which is only used in the log line that follows.
        int species = PokereboxLoot.reload();
        Rebox.LOGGER.info("[Rebox] Pokerebox : {} espece(s), dont {} rare(s) a {} % des ouvertures.",
                species, PokereboxLoot.rareSize(), ReboxConfig.pokeLegendaryChance());
        // Called last, after every table and the pass config have been loaded.
        SharedDeliveryQueue.onServerStarted(server);
    }

    private static void onServerTick(MinecraftServer server) {
        ReboxOpening.tickFallbacks(server);
        ShopBundle.tick(server);
        ShinyAura.tick(server);
        SharedDeliveryQueue.tick(server);
    }

    // ---------------------------------------------------------------- Joueur

    private static void onPlayerLogin(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // Without a server, conversion and stored deliveries are skipped, but pending openings and
        // the aura are still sent.
        if (server != null) {
            // Conversion runs before delivery, so the items just delivered are not converted.
            LegacyBoxConversion.convert(server, player);
            ReboxDeliveryData.get(server).deliver(player);
        }
        ReboxOpening.deliverPending(player);
        ShinyAura.sendTo(player);
    }

    private static void onPlayerLogout(ServerPlayer player) {
        // Any openings still in progress for the player are flushed before the shop bundle is
        // ended and their give state is forgotten.
        ReboxOpening.flushAll(player.m_20194_(), player);
        ShopBundle.end(player);
        ReboxGive.forget(player);
    }
}
