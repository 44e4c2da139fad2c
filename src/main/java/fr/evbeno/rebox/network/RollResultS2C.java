/*
 * Sends one opening's reel to the client: the tier, the index of the winning slot, the reel
 * stacks, a bands array, the opener id and the opening id. The field order in write is the wire
 * format, and read follows it step by step.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Server → client : the reel of one opening and the index of its winning slot. */
public record RollResultS2C(ReboxTier tier, int winnerIndex, List<ItemStack> reel, byte[] bands,
                            int openerId, long openingId) implements ReboxPayload {

    public static final ReboxPayload.Type<RollResultS2C> TYPE =
            new ReboxPayload.Type<>(Rebox.rl("roll_result"));
    public static final PacketCodec<FriendlyByteBuf, RollResultS2C> STREAM_CODEC =
            PacketCodec.of(RollResultS2C::write, RollResultS2C::read);

    private static void write(FriendlyByteBuf buf, RollResultS2C pkt) {
        buf.writeByte(pkt.tier.ordinal());
        // winnerIndex goes ahead of the reel, so read takes it before the reel count and stacks.
        buf.m_130130_(pkt.winnerIndex);
        buf.m_130130_(pkt.reel.size());
        for (ItemStack stack : pkt.reel) {
            buf.m_130055_(stack);
        }
        buf.m_130087_(pkt.bands);
        buf.m_130130_(pkt.openerId);
        buf.m_130103_(pkt.openingId);
    }

    private static RollResultS2C read(FriendlyByteBuf buf) {
        ReboxTier tier = NetCodecs.readTier(buf);
        int winnerIndex = buf.m_130242_();
        int size = buf.m_130242_();
        List<ItemStack> reel = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            reel.add(buf.m_130267_());
        }
        // Bands are read into a local first so they come off the buffer before openerId and
        // openingId. The constructor call then reads those two left to right in write's order.
        byte[] bands = buf.m_130052_();
        return new RollResultS2C(tier, winnerIndex, reel, bands, buf.m_130242_(), buf.m_130258_());
    }

    @Override
    public ReboxPayload.Type<? extends ReboxPayload> type() {
        return TYPE;
    }
}
