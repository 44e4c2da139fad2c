/*
 * Carries the whole season Pass state to the client in one message, which is handed to
 * ClientPass.accept on arrival. Scalars come first, then the free and paid rewards interleaved as
 * pairs, then the two claimed-level lists. Encode and decode both clamp every list to MAX_ENTRIES
 * and xpPerLevel to at least 1. A decoded message can therefore hold fewer entries than the
 * sender's lists.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.pass.ClientPass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : pousse l'état du Pass de saison au client — progression, récompenses (gratuit/payant),
 * réclamations, et s'il faut ouvrir l'interface.
 */
public class PassStateS2C implements ReboxPayload
{
	public static final ReboxPayload.Type<PassStateS2C> TYPE = new ReboxPayload.Type<>(Rebox.rl("pass_state"));
	public static final PacketCodec<FriendlyByteBuf, PassStateS2C> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), PassStateS2C::new);
	/** Most entries a list carries each way: reward pairs, and each claimed list. */
	private static final int MAX_ENTRIES = 512;

	public final boolean open;
	public final boolean enabled;
	public final String name;
	public final int xpPerLevel;
	/** XP cumulée. */
	public final int xp;
	public final boolean premium;
	public final String premiumCommand;
	public final List<String> free;
	public final List<String> paid;
	public final List<Integer> claimedFree;
	public final List<Integer> claimedPaid;

	public PassStateS2C(boolean open, boolean enabled, String name, int xpPerLevel, int xp, boolean premium, String premiumCommand,
		List<String> free, List<String> paid, List<Integer> claimedFree, List<Integer> claimedPaid)
	{
		this.open = open;
		this.enabled = enabled;
		this.name = name == null ? "" : name;
		// A value of 0 or -5 becomes 1; the decoder applies the same floor.
		this.xpPerLevel = Math.max(1, xpPerLevel);
		this.xp = xp;
		this.premium = premium;
		this.premiumCommand = premiumCommand == null ? "" : premiumCommand;
		// The four lists are stored as given and must not be null, since encode calls size() on
		// each.
		this.free = free;
		this.paid = paid;
		this.claimedFree = claimedFree;
		this.claimedPaid = claimedPaid;
	}

	public PassStateS2C(FriendlyByteBuf buf)
	{
		this.open = buf.readBoolean();
		this.enabled = buf.readBoolean();
		this.name = buf.m_130136_(64);
		this.xpPerLevel = Math.max(1, buf.m_130242_());
		// xp is taken as sent, with no floor or clamp.
		this.xp = buf.m_130242_();
		this.premium = buf.readBoolean();
		this.premiumCommand = buf.m_130136_(128);
		// The read count is clamped so the allocation never exceeds MAX_ENTRIES; a matching
		// encoder never writes more pairs than that.
		int n = Math.min(MAX_ENTRIES, buf.m_130242_());
		List<String> f = new ArrayList<>(n);
		List<String> p = new ArrayList<>(n);
		// Each pair is read free first, then paid, so free.get(i) and paid.get(i) describe the
		// same level index.
		for(int i = 0; i < n; i++)
		{
			f.add(buf.m_130136_(64));
			p.add(buf.m_130136_(64));
		}
		this.free = f;
		this.paid = p;
		this.claimedFree = readInts(buf);
		this.claimedPaid = readInts(buf);
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.writeBoolean(this.open);
		buf.writeBoolean(this.enabled);
		buf.m_130072_(this.name, 64);
		buf.m_130130_(this.xpPerLevel);
		buf.m_130130_(this.xp);
		buf.writeBoolean(this.premium);
		buf.m_130072_(this.premiumCommand, 128);
		// Rewards travel as free/paid pairs, up to the shorter list and at most MAX_ENTRIES, as the
		// decoder reads. For example, 10 free and 8 paid send 8 pairs and drop the last 2 free rewards.
		int n = Math.min(MAX_ENTRIES, Math.min(this.free.size(), this.paid.size()));
		buf.m_130130_(n);
		for(int i = 0; i < n; i++)
		{
			buf.m_130072_(this.free.get(i), 64);
			buf.m_130072_(this.paid.get(i), 64);
		}
		// The claimed lists follow the pairs, free before paid, matching the two readInts calls.
		writeInts(buf, this.claimedFree);
		writeInts(buf, this.claimedPaid);
	}

	private static List<Integer> readInts(FriendlyByteBuf buf)
	{
		int n = Math.min(MAX_ENTRIES, buf.m_130242_());
		List<Integer> out = new ArrayList<>(n);
		for(int i = 0; i < n; i++)
			out.add(buf.m_130242_());
		return out;
	}

	private static void writeInts(FriendlyByteBuf buf, List<Integer> list)
	{
		// Only the front of the list is sent: 600 claimed levels send the first 512. Each element
		// is unboxed, so none may be null.
		int n = Math.min(MAX_ENTRIES, list.size());
		buf.m_130130_(n);
		for(int i = 0; i < n; i++)
			buf.m_130130_(list.get(i));
	}

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		// ClientPass.accept receives the whole message and reads its public fields.
		ctx.enqueueWork(() -> ClientPass.accept(this));
	}
}
