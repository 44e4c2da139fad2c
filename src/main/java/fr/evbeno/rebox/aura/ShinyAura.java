package fr.evbeno.rebox.aura;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.network.ReboxNetwork;
import fr.evbeno.rebox.network.ShinyAuraS2C;
import fr.evbeno.rebox.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Détection serveur de l'aura "Shiny random". Tous les 20 ticks, on scanne
 * l'inventaire de chaque joueur ; quand l'ensemble des porteurs d'une dimension
 * change, il est poussé à tous les joueurs de cette dimension.
 */
public final class ShinyAura {

    private ShinyAura() {}

    private static final int PERIOD = 20;

    // ids des porteurs de la boîte shiny, relevé par dimension
    private static final Map<ResourceKey<Level>, List<Integer>> LAST = new HashMap<>();
    private static int counter;

    public static void tick(MinecraftServer server) {
        // The counter only advances when a server is passed, and the scan runs once every PERIOD
        // (20) calls.
        if (server == null || ++counter < PERIOD) return;
        counter = 0;
        // While this tier is archived nothing is scanned or sent, and LAST keeps its last state.
        if (ReboxTier.SHINYRANDOM.archived()) return;
        Item shiny = ModItems.of(ReboxTier.SHINYRANDOM).get();
        for (ServerLevel level : server.m_129785_()) {
            List<Integer> ids = new ArrayList<>();
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_150109_().m_216874_(s -> s.m_150930_(shiny))) ids.add(p.m_19879_());
            }
            List<Integer> prev = LAST.get(level.m_46472_());
            // List equality depends on order: the same holders listed in a different player order
            // count as a change and are sent again.
            if (ids.equals(prev)) continue;
            LAST.put(level.m_46472_(), ids);
            for (ServerPlayer p : level.m_6907_()) {
                // Every player in the dimension receives the full set of holders, not only what
                // changed.
                ReboxNetwork.toClient(p, new ShinyAuraS2C(ids));
            }
        }
    }

    /** Envoie à un seul joueur l'état connu de sa dimension. */
    public static void sendTo(ServerPlayer target) {
        if (target == null || target.m_9236_() == null) return;
        List<Integer> ids = LAST.get(target.m_9236_().m_46472_());
        // A dimension not scanned yet is sent as an empty list, so the target always receives a
        // packet.
        ReboxNetwork.toClient(target, new ShinyAuraS2C(ids == null ? List.of() : ids));
    }

    /**
     * After this, every dimension differs from its missing entry, so the next scan sends each set
     * again, even an empty one.
     */
    public static void clear() {
        LAST.clear();
    }
}
