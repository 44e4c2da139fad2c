package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.emote.EmoteService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S : le joueur demande la lecture d'une emote, ou son arrêt si l'id est vide.
 */
public class PlayEmoteC2S implements ReboxPayload
{
	public static final ReboxPayload.Type<PlayEmoteC2S> TYPE = new ReboxPayload.Type<>(Rebox.rl("play_emote"));
	public static final PacketCodec<FriendlyByteBuf, PlayEmoteC2S> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), PlayEmoteC2S::new);

	/** Id d'emote à jouer, ou vide pour l'arrêter. */
	public final String emote;

	public PlayEmoteC2S(String emote)
	{
		// A null id becomes "", so it also means "stop".
		this.emote = emote == null ? "" : emote;
	}

	public PlayEmoteC2S(FriendlyByteBuf buf)
	{
		this.emote = buf.m_130136_(64);
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.m_130072_(this.emote, 64);
	}

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		if(!(ctx.player() instanceof ServerPlayer player))
			return;

		// An empty id stops the current emote instead of playing one.
		if(this.emote.isEmpty())
			EmoteService.stop(player);
		else
			EmoteService.play(player, this.emote);
	}
}
