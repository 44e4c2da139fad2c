package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.skin.ClientTitles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : état des titres d'un joueur — pour chaque titre, possédé ou non, sa famille,
 * son libellé et son suffixe ; plus le titre porté et le prix.
 */
public class TitlesS2C implements ReboxPayload {
    /** Une ligne de la garde-robe : id, famille, libellé, suffixe, et si possédé. */
    public record Entry(String id, String family, String label, String suffix, boolean owned) {}

    public static final Type<TitlesS2C> TYPE = new Type<>(Rebox.rl("titles"));
    public static final PacketCodec<FriendlyByteBuf, TitlesS2C> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), TitlesS2C::new);

    public final List<Entry> entries;
    public final String worn;
    public final double price;

    public TitlesS2C(List<Entry> entries, String worn, double price) {
        // Null entries become an empty list and a null worn becomes "", so encode always has
        // values to write.
        this.entries = entries == null ? List.of() : entries;
        this.worn = worn == null ? "" : worn;
        this.price = price;
    }

    public TitlesS2C(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Entry> out = new ArrayList<>(n);
        // Java evaluates arguments left to right, so the reads run id, family, label, suffix,
        // owned, matching encode. Reordering the Entry components changes this read order.
        for (int i = 0; i < n; i++) out.add(new Entry(buf.m_130136_(64), buf.m_130136_(32), buf.m_130136_(64), buf.m_130136_(256), buf.readBoolean()));
        this.entries = out;
        this.worn = buf.m_130136_(64);
        this.price = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130072_(e.id(), 64); buf.m_130072_(e.family(), 32);
            buf.m_130072_(e.label(), 64); buf.m_130072_(e.suffix(), 256); buf.writeBoolean(e.owned());
        }
        // The worn title and price follow all entries; the reading constructor takes them in this
        // order.
        buf.m_130072_(worn, 64);
        buf.writeDouble(price);
    }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        ctx.enqueueWork(() -> ClientTitles.receive(this));
    }
}
