/*
 * Server message naming the emote a given player is now playing. It carries the player's UUID and
 * an emote id, and on arrival passes both to ClientEmotes.apply through the context's work queue.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.emote.ClientEmotes;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Synchronise l'emote jouée par un joueur. S2C.
 */
public class EmoteSyncS2C implements ReboxPayload
{
	public static final ReboxPayload.Type<EmoteSyncS2C> TYPE = new ReboxPayload.Type<>(Rebox.rl("emote_sync"));
	public static final PacketCodec<FriendlyByteBuf, EmoteSyncS2C> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), EmoteSyncS2C::new);

	public final UUID player;
	/** Emote jouée ("" si null). */
	public final String emote;

	public EmoteSyncS2C(UUID player, String emote)
	{
		this.player = player;
		this.emote = emote == null ? "" : emote;
	}

	public EmoteSyncS2C(FriendlyByteBuf buf)
	{
		// Reads the UUID, then the id capped at 64, in the order encode writes them.
		this.player = buf.m_130259_();
		this.emote = buf.m_130136_(64);
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.m_130077_(this.player);
		buf.m_130072_(this.emote, 64);
	}

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		// enqueueWork runs the task at once by default, but a context may defer it.
		ctx.enqueueWork(() -> ClientEmotes.apply(this.player, this.emote));
	}
}
