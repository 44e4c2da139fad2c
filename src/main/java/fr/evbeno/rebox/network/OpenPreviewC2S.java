package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.opening.ReboxPreviewService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S : le bouton Rebox de l'inventaire demande la vitrine, comme {@code /reboxes}.
 */
public class OpenPreviewC2S implements ReboxPayload
{
	public static final ReboxPayload.Type<OpenPreviewC2S> TYPE = new ReboxPayload.Type<>(Rebox.rl("open_preview"));
	/** No payload: encode writes nothing, and decode returns a new instance. */
	public static final PacketCodec<FriendlyByteBuf, OpenPreviewC2S> STREAM_CODEC = PacketCodec.of((b, m) -> {}, buf -> new OpenPreviewC2S());

	@Override
	public ReboxPayload.Type<? extends ReboxPayload> type()
	{
		return TYPE;
	}

	public void handle(PacketContext ctx)
	{
		ctx.enqueueWork(() ->
		{
			// The showcase opens on the first tab, as /reboxes without a tier does.
			if(ctx.player() instanceof ServerPlayer player)
				ReboxNetwork.toClient(player, ReboxPreviewService.build(player, 0));
		});
	}
}
