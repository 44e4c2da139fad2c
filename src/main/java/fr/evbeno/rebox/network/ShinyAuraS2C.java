/*
 * Carries a list of integer ids from server to client. The list is written as a count followed by
 * each id, then read back in the same order into a new list; the record itself is the payload that
 * type() returns.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : liste des ids d'entités actuellement en aura scintillante.
 */
public record ShinyAuraS2C(List<Integer> players) implements ReboxPayload {
    public static final Type<ShinyAuraS2C> TYPE = new Type<>(Rebox.rl("shiny_aura"));
    public static final PacketCodec<FriendlyByteBuf, ShinyAuraS2C> STREAM_CODEC = PacketCodec.of(ShinyAuraS2C::write, ShinyAuraS2C::read);

    private static void write(FriendlyByteBuf buf, ShinyAuraS2C pkt) {
        buf.m_130130_(pkt.players.size());
        for (int id : pkt.players) buf.m_130130_(id);
    }

    private static ShinyAuraS2C read(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Math.max keeps the capacity from going negative, because ArrayList throws on a negative
        // capacity. If n is below zero, the loop runs zero times and the list stays empty.
        List<Integer> ids = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) ids.add(buf.m_130242_());
        return new ShinyAuraS2C(ids);
    }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }
}
