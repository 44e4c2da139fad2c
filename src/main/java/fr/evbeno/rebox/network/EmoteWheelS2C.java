/*
 * Server message holding the player's emote wheel as an ordered list of slot ids, which is passed
 * to ClientEmotes.setWheel on arrival.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.emote.ClientEmotes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Pousse au joueur sa roue d'emotes. S2C.
 */
public class EmoteWheelS2C implements ReboxPayload
{
	public static final ReboxPayload.Type<EmoteWheelS2C> TYPE = new ReboxPayload.Type<>(Rebox.rl("emote_wheel"));
	public static final PacketCodec<FriendlyByteBuf, EmoteWheelS2C> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), EmoteWheelS2C::new);

	/** Ids d'emote par slot ("" = vide). */
	public final List<String> slots;

	public EmoteWheelS2C(List<String> slots)
	{
		// The list is kept by reference, so changes made to it before encoding are sent too.
		this.slots = slots;
	}

	public EmoteWheelS2C(FriendlyByteBuf buf)
	{
		// A count prefix comes first, then one string per slot, so slot positions survive the
		// trip.
		int n = buf.m_130242_();
		List<String> list = new ArrayList<>(n);
		for(int i = 0; i < n; i++)
			list.add(buf.m_130136_(64));
		this.slots = list;
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.m_130130_(this.slots.size());
		for(String s : this.slots)
			buf.m_130072_(s == null ? "" : s, 64);
	}

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		ctx.enqueueWork(() -> ClientEmotes.setWheel(this.slots));
	}
}
