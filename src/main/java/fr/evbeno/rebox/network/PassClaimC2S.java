/*
 * Client request to claim Pass rewards. The server claims one level on the chosen track, or
 * everything when level is zero or below. It then calls PassService.send(player, false) in both
 * cases to push the updated state back.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.pass.PassService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S : réclamer une récompense du Pass (ou tout réclamer si level <= 0).
 */
public class PassClaimC2S implements ReboxPayload
{
	public static final ReboxPayload.Type<PassClaimC2S> TYPE = new ReboxPayload.Type<>(Rebox.rl("pass_claim"));
	public static final PacketCodec<FriendlyByteBuf, PassClaimC2S> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), PassClaimC2S::new);

	/** Palier à réclamer, ou {@code <= 0} pour tout réclamer. */
	public final int level;
	public final boolean premium;

	public PassClaimC2S(int level, boolean premium)
	{
		this.level = level;
		this.premium = premium;
	}

	public PassClaimC2S(FriendlyByteBuf buf)
	{
		this.level = buf.m_130242_();
		this.premium = buf.readBoolean();
	}

	public void encode(FriendlyByteBuf buf)
	{
		// Negative levels go out as 0, which the receiver still treats as claim-all.
		buf.m_130130_(Math.max(0, this.level));
		buf.writeBoolean(this.premium);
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

		// The premium flag only matters for a single-level claim; claimAll does not receive it.
		if(this.level <= 0)
			PassService.claimAll(player);
		else
			PassService.claim(player, this.level, this.premium);
		PassService.send(player, false);
	}
}
