/*
 * Sends one player's slot-to-id map to clients: the UUID, the entry count, then each slot and id
 * string in map iteration order. Decoding rebuilds the map in that order, and queued work hands
 * the UUID and map to ClientSkinTracker.apply.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : les skins équipés (slot → id) d'un joueur.
 */
public class SkinSyncS2C implements ReboxPayload {
    public static final Type<SkinSyncS2C> TYPE = new Type<>(Rebox.rl("skin_sync"));
    public static final PacketCodec<FriendlyByteBuf, SkinSyncS2C> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), SkinSyncS2C::new);

    public final UUID player;
    public final Map<String, String> equipped;

    public SkinSyncS2C(UUID player, Map<String, String> equipped) {
        this.player = player;
        // The map is kept by reference with no null check. encode reads its size and entries, so
        // the map must be non-null, although its values may be null.
        this.equipped = equipped;
    }

    public SkinSyncS2C(FriendlyByteBuf buf) {
        this.player = buf.m_130259_();
        int n = buf.m_130242_();
        // LinkedHashMap preserves the slot order as sent. If a slot repeats in the stream, the
        // later id overwrites the earlier one and the map ends up smaller than n.
        Map<String, String> eq = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String slot = buf.m_130136_(32);
            String id = buf.m_130136_(64);
            eq.put(slot, id);
        }
        this.equipped = eq;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.m_130130_(equipped.size());
        for (Map.Entry<String, String> e : equipped.entrySet()) {
            buf.m_130072_(e.getKey(), 32);
            // A null id is sent as an empty string, so after decoding, a slot that held null maps
            // to "" and cannot be told apart. Slots use limit 32 and ids use 64 on both sides.
            buf.m_130072_(e.getValue() == null ? "" : e.getValue(), 64);
        }
    }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        ctx.enqueueWork(() -> ClientSkinTracker.apply(player, equipped));
    }
}
