/*
 * Sends the winning stacks of a batch opening to the client, with a bands byte array and the
 * opening id. Write emits the tier ordinal, winner count, stacks, bands and id, and read must
 * consume them in that same order.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.ReboxTier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** Server → client : the winners of a batch opening. */
public record RollBatchResultS2C(ReboxTier tier, List<ItemStack> winners, byte[] bands,
                                 long openingId) implements ReboxPayload {

    public static final ReboxPayload.Type<RollBatchResultS2C> TYPE =
            new ReboxPayload.Type<>(Rebox.rl("roll_batch_result"));
    public static final PacketCodec<FriendlyByteBuf, RollBatchResultS2C> STREAM_CODEC =
            PacketCodec.of(RollBatchResultS2C::write, RollBatchResultS2C::read);

    private static void write(FriendlyByteBuf buf, RollBatchResultS2C pkt) {
        // The tier goes out as its ordinal in one byte and is turned back by NetCodecs.readTier,
        // so both sides depend on the same tier order.
        buf.writeByte(pkt.tier.ordinal());
        buf.m_130130_(pkt.winners.size());
        for (ItemStack stack : pkt.winners) {
            buf.m_130055_(stack);
        }
        buf.m_130087_(pkt.bands);
        buf.m_130103_(pkt.openingId);
    }

    private static RollBatchResultS2C read(FriendlyByteBuf buf) {
        ReboxTier tier = NetCodecs.readTier(buf);
        int size = buf.m_130242_();
        List<ItemStack> winners = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            winners.add(buf.m_130267_());
        }
        // Arguments are evaluated left to right, so the bands are read before the opening id, as
        // they were written.
        return new RollBatchResultS2C(tier, winners, buf.m_130052_(), buf.m_130258_());
    }

    @Override
    public ReboxPayload.Type<? extends ReboxPayload> type() {
        return TYPE;
    }
}
