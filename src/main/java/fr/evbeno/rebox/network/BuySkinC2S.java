/*
 * Client request to unlock a skin, emote or aura with shards. On the server, handle picks the
 * SkinShards purchase call and the price lookup for the kind. It then sends the player a
 * SkinNoticeS2C with a colour-coded message and whether the unlock succeeded.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.SkinShards;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class BuySkinC2S implements ReboxPayload
{
	public static final ReboxPayload.Type<BuySkinC2S> TYPE = new ReboxPayload.Type<>(Rebox.rl("buy_skin"));
	public static final PacketCodec<FriendlyByteBuf, BuySkinC2S> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), BuySkinC2S::new);

	public final String skinId;
	/** {@code "skin"} (par défaut), {@code "emote"} ou {@code "aura"} — détermine le catalogue acheté. */
	public final String kind;

	public BuySkinC2S(String skinId)
	{
		this(skinId, "skin");
	}

	public BuySkinC2S(String skinId, String kind)
	{
		// Nulls are replaced because handle switches on kind, and a switch on a null String throws
		// NullPointerException.
		this.skinId = skinId == null ? "" : skinId;
		this.kind = kind == null ? "skin" : kind;
	}

	public BuySkinC2S(FriendlyByteBuf buf)
	{
		// Field order and length caps (64, then 16) must match encode exactly.
		this.skinId = buf.m_130136_(64);
		this.kind = buf.m_130136_(16);
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.m_130072_(this.skinId, 64);
		buf.m_130072_(this.kind, 16);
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

		// Any kind other than "emote" or "aura", including unexpected text from a client, is
		// bought as a skin.
		SkinShards.Outcome outcome = switch(this.kind)
		{
			case "emote" -> SkinShards.buyEmote(player, this.skinId);
			case "aura" -> SkinShards.buyAura(player, this.skinId);
			default -> SkinShards.buy(player, this.skinId);
		};
		// The cost is only used in the message and is looked up after the purchase, with the same
		// fallback to skin.
		int cost = switch(this.kind)
		{
			case "emote" -> SkinShards.emoteCost(this.skinId);
			case "aura" -> SkinShards.auraCost(this.skinId);
			default -> SkinShards.cost(this.skinId);
		};
		String what = switch(this.kind)
		{
			case "emote" -> "Emote";
			case "aura" -> "Aura";
			default -> "Skin";
		};
		String message = switch(outcome)
		{
			case UNLOCKED -> "&e" + what + " &7debloque pour &e" + cost + " eclats&7.";
			case ALREADY_OWNED -> "&7Tu possedes deja ce &e" + what + "&7.";
			case NOT_ENOUGH -> "&cEclats insuffisants &7(&e" + cost + "&7 requis).";
			case NOT_PURCHASABLE -> "&cCeci ne peut pas etre debloque aux eclats.";
			case UNKNOWN_SKIN -> "&e" + what + " &cinconnu.";
		};
		// The boolean marks success, so the client can tell an unlock apart from the other four
		// outcomes.
		ReboxNetwork.toClient(player, new SkinNoticeS2C(message, outcome == SkinShards.Outcome.UNLOCKED));
	}
}
