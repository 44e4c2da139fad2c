package fr.evbeno.rebox.data;

import fr.evbeno.rebox.ReboxTier;
import fr.evbeno.rebox.util.ReboxGive;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Rewards waiting for players that were offline when they were granted. Two flows:
 * <ul>
 *   <li><b>Shared queue</b> (shared-delivery-dir set and reachable): rewards are written as JSON
 *       files in a shared folder (see SharedDeliveryQueue), and the server the player is on
 *       delivers them.</li>
 *   <li><b>Local fallback</b> (folder unset or unreachable): the delivery is kept in this
 *       server's saved data until the player is on this server.</li>
 * </ul>
 */
public class ReboxDeliveryData extends SavedData {

    /**
     * Key under which this queue is kept in the level's saved data; the other data classes use
     * their own keys.
     */
    private static final String NAME = "rebox_delivery";

    /**
     * One delivery waiting on this server. tierId is the tier that was granted, not the one paid
     * out: delivery pays its successor. A null uuid means the player is matched by name only.
     */
    public static final class Pending {
        public final String name;
        @Nullable
        public final UUID uuid;
        public final String tierId;
        public final int count;

        public Pending(String name, @Nullable UUID uuid, String tierId, int count) {
            this.name = name;
            this.uuid = uuid;
            this.tierId = tierId;
            this.count = count;
        }
    }

    private final List<Pending> pending = new ArrayList<>();

    public static ReboxDeliveryData get(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        return level.m_8895_().m_164861_(ReboxDeliveryData::load, ReboxDeliveryData::new, NAME);
    }

    public void queue(MinecraftServer server, String name, @Nullable UUID uuid, ReboxTier tier, int count) {
        // Shared queue first; an entry is kept locally only when the shared write returns false.
        if (SharedDeliveryQueue.queue(server, name, uuid, tier.id(), count)) {
            return;
        }
        // fallback: sharing off or the folder unreachable — keep the delivery on this server
        pending.add(new Pending(name, uuid, tier.id(), count));
        m_77762_();
    }

    /**
     * Moves the local fallback queue into the shared one; entries the shared queue refuses
     * stay put.
     * @return number of deliveries moved
     */
    int moveToShared(MinecraftServer server) {
        int moved = 0;
        Iterator<Pending> it = pending.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (SharedDeliveryQueue.queue(server, p.name, p.uuid, p.tierId, p.count)) {
                // Removed only after the shared queue accepted it, so a failed write leaves the
                // entry here for the next start.
                it.remove();
                moved++;
            }
        }
        if (moved > 0) {
            m_77762_();
            server.m_129783_().m_8895_().m_78151_();
        }
        return moved;
    }

    /**
     * True when an entry of this queue targets {@code player}. uuid entries match the player's
     * uuid; entries without uuid match the player's name, ignoring case.
     */
    boolean holds(ServerPlayer player) {
        // The isEmpty check skips the stream when nothing is queued, which is the common case on
        // every scan.
        return !pending.isEmpty() && pending.stream().anyMatch(p -> isFor(p, player));
    }

    private static boolean isFor(Pending p, ServerPlayer player) {
        // Entries with a uuid never fall back to the name, so a renamed player still gets them and
        // a different player who takes the name does not.
        return (p.uuid != null && p.uuid.equals(player.m_20148_()))
                || (p.uuid == null && p.name.equalsIgnoreCase(player.m_36316_().getName()));
    }

    /** Hands over the player's shared and local deliveries and tells what still waits; the unpaid rest stays queued. */
    public void deliver(ServerPlayer player) {
        // tier -> number of rewards still waiting (shared + fallback)
        Map<ReboxTier, Integer> waiting = new EnumMap<>(ReboxTier.class);

        // Shared deliveries are paid before local ones, and both add what still waits to the same
        // map.
        SharedDeliveryQueue.deliver(player, waiting);

        boolean changed = false;
        ListIterator<Pending> it = pending.listIterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (!isFor(p, player)) {
                continue;
            }
            // An unknown tier id pays nothing and is removed below instead of being kept.
            ReboxTier tier = ReboxTier.byId(p.tierId);
            // a delivery always lands at the tier after the one granted
            int handed = tier != null ? ReboxGive.handOver(player, tier.successor(), p.count, "delivery") : 0;
            int rest = p.count - handed;
            if (tier != null && rest > 0) {
                // not everything fit: keep the rest queued
                waiting.merge(tier.successor(), rest, Integer::sum);
                if (handed > 0) {
                    // Partial payout: the entry keeps its granted tierId and only the count
                    // shrinks, e.g. count 5 with 3 handed over becomes count 2. With nothing
                    // handed over, the entry stays unchanged and nothing is rewritten.
                    it.set(new Pending(p.name, p.uuid, p.tierId, rest));
                    changed = true;
                }
            } else {
                it.remove();
                changed = true;
            }
        }

        if (changed) {
            m_77762_();
        }
        ReboxGive.tellWaiting(player, waiting);
    }

    public static ReboxDeliveryData load(CompoundTag tag) {
        ReboxDeliveryData data = new ReboxDeliveryData();
        ListTag list = tag.m_128437_("pending", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // The uuid tag is optional: entries saved without one load as name-only entries.
            UUID uuid = t.m_128403_("uuid") ? t.m_128342_("uuid") : null;
            data.pending.add(new Pending(t.m_128461_("name"), uuid, t.m_128461_("tier"), t.m_128451_("count")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Pending p : pending) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("name", p.name);
            if (p.uuid != null) {
                t.m_128362_("uuid", p.uuid);
            }
            t.m_128359_("tier", p.tierId);
            t.m_128405_("count", p.count);
            list.add(t);
        }
        tag.m_128365_("pending", list);
        return tag;
    }
}
