/*
 * Sends a skin inventory to the client: three sets of string ids, an int balance and an int array
 * of costs. encode writes each set as a count followed by its strings, then the balance, then the
 * array length and its entries. The buffer constructor reads the same fields in exactly that
 * order, so adding or moving a field means changing both sides. On receipt, the fields go
 * unchanged to ClientSkinTracker.applyInventory as queued work.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : l'inventaire de skins du joueur (modèles possédés, émotes possédées,
 * auras possédées, solde + grille de prix).
 */
public class SkinInventoryS2C implements ReboxPayload {
    public static final Type<SkinInventoryS2C> TYPE = new Type<>(Rebox.rl("skin_inventory"));
    public static final PacketCodec<FriendlyByteBuf, SkinInventoryS2C> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), SkinInventoryS2C::new);

    public final Set<String> owned;
    public final Set<String> ownedEmotes;
    public final Set<String> ownedAuras;
    public final int shards;
    /** Prix de déblocage. */
    public final int[] unlockCosts;

    /**
     * Stores the given sets and array by reference with no null checks. encode calls size() and
     * length on them, so none may be null when sent.
     */
    public SkinInventoryS2C(Set<String> owned, Set<String> ownedEmotes, Set<String> ownedAuras, int shards, int[] unlockCosts) {
        this.owned = owned;
        this.ownedEmotes = ownedEmotes;
        this.ownedAuras = ownedAuras;
        this.shards = shards;
        this.unlockCosts = unlockCosts;
    }

    public SkinInventoryS2C(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // LinkedHashSet keeps ids in wire order. A duplicate id in the stream collapses to one
        // entry, so the set can end up smaller than n.
        Set<String> s = new LinkedHashSet<>();
        // Each string is read with the same limit, 64, that encode writes with. The three set
        // loops are identical and must keep matching encode.
        for (int i = 0; i < n; i++) s.add(buf.m_130136_(64));
        this.owned = s;
        int m = buf.m_130242_();
        Set<String> e = new LinkedHashSet<>();
        for (int i = 0; i < m; i++) e.add(buf.m_130136_(64));
        this.ownedEmotes = e;
        int k = buf.m_130242_();
        Set<String> a = new LinkedHashSet<>();
        for (int i = 0; i < k; i++) a.add(buf.m_130136_(64));
        this.ownedAuras = a;
        this.shards = buf.m_130242_();
        int c = buf.m_130242_();
        // The array is sized from the decoded count, so a count of zero yields an empty array, not
        // null.
        this.unlockCosts = new int[c];
        for (int i = 0; i < c; i++) this.unlockCosts[i] = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(owned.size());
        for (String id : owned) buf.m_130072_(id, 64);
        buf.m_130130_(ownedEmotes.size());
        for (String id : ownedEmotes) buf.m_130072_(id, 64);
        buf.m_130130_(ownedAuras.size());
        for (String id : ownedAuras) buf.m_130072_(id, 64);
        buf.m_130130_(shards);
        buf.m_130130_(unlockCosts.length);
        for (int cost : unlockCosts) buf.m_130130_(cost);
    }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        ctx.enqueueWork(() -> ClientSkinTracker.applyInventory(owned, ownedEmotes, ownedAuras, shards, unlockCosts));
    }
}
