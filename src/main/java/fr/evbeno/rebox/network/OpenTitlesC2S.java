/*
 * Client request, with no fields, asking the server to send back the player's title wardrobe
 * through TitleService.sendWardrobe.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.TitleService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * C2S : le client demande ses titres ; le serveur lui envoie sa garde-robe de titres.
 */
public class OpenTitlesC2S implements ReboxPayload
{
	public static final ReboxPayload.Type<OpenTitlesC2S> TYPE = new ReboxPayload.Type<>(Rebox.rl("open_titles"));
	/**
	 * The codec writes nothing, and decoding only builds a fresh instance.
	 */
	public static final PacketCodec<FriendlyByteBuf, OpenTitlesC2S> STREAM_CODEC = PacketCodec.of((b, m) -> {}, buf -> new OpenTitlesC2S());

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		ctx.enqueueWork(() ->
		{
			// The sender check runs inside the queued task, so a sender that is not a server
			// player is ignored there.
			Player sender = ctx.player();
			if(!(sender instanceof ServerPlayer player))
				return;

			TitleService.sendWardrobe(player);
		});
	}
}
