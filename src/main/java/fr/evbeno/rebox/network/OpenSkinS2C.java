/*
 * Sends the client its list of skin sources and opens the skin screen. Each source travels as
 * three strings. The tracker is updated before the screen opens, inside the same queued task.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;
import fr.evbeno.rebox.client.skin.SkinClientHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : pousse les sources de skins au client, puis ouvre l'écran des skins.
 */
public class OpenSkinS2C implements ReboxPayload
{
	public static final ReboxPayload.Type<OpenSkinS2C> TYPE = new ReboxPayload.Type<>(Rebox.rl("open_skin"));
	public static final PacketCodec<FriendlyByteBuf, OpenSkinS2C> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), OpenSkinS2C::new);

	/** Chaque élément : trois chaînes, la première étant le type ("skin" par défaut). */
	public final List<String[]> sources;

	public OpenSkinS2C(List<String[]> sources)
	{
		this.sources = sources == null ? List.of() : sources;
	}

	public OpenSkinS2C(FriendlyByteBuf buf)
	{
		// Each entry is rebuilt as a three-string array, capped at 16, 128 and 128, the same caps
		// encode uses.
		int n = buf.m_130242_();
		List<String[]> out = new ArrayList<>(n);
		for(int i = 0; i < n; i++)
			out.add(new String[] {
				buf.m_130136_(16),
				buf.m_130136_(128),
				buf.m_130136_(128)
			});
		this.sources = out;
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.m_130130_(this.sources.size());
		for(String[] e : this.sources)
		{
			// Short arrays and null strings are padded, so every entry decodes to exactly three
			// strings: a missing type becomes "skin" and missing later strings become empty. For
			// example, {"cape"} is sent as "cape", "", "".
			buf.m_130072_(e.length > 0 && e[0] != null ? e[0] : "skin", 16);
			buf.m_130072_(e.length > 1 && e[1] != null ? e[1] : "", 128);
			buf.m_130072_(e.length > 2 && e[2] != null ? e[2] : "", 128);
		}
	}

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		ctx.enqueueWork(() ->
		{
			// Sources are stored first, so the screen opened on the next line already has them.
			ClientSkinTracker.setSources(this.sources);
			SkinClientHooks.openSkinScreen();
		});
	}
}
