/*
 * Client request to equip a skin id in a named slot. On the server the slot key is resolved with
 * SkinSlot.byKey and the id is passed to SkinService.equip. Requests from a non-server player, or
 * with an unknown key, are dropped without a reply.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.SkinService;
import fr.evbeno.rebox.skin.SkinSlot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public class EquipSkinC2S implements ReboxPayload
{
	public static final ReboxPayload.Type<EquipSkinC2S> TYPE = new ReboxPayload.Type<>(Rebox.rl("equip_skin"));
	public static final PacketCodec<FriendlyByteBuf, EquipSkinC2S> STREAM_CODEC = PacketCodec.of((b, m) -> m.encode(b), EquipSkinC2S::new);

	/** Clé de {@link fr.evbeno.rebox.skin.SkinSlot}. */
	public final String slot;
	/** Id de skin, "" si null. */
	public final String id;

	public EquipSkinC2S(String slot, String id)
	{
		this.slot = slot == null ? "" : slot;
		this.id = id == null ? "" : id;
	}

	public EquipSkinC2S(FriendlyByteBuf buf)
	{
		// The slot key is capped at 32 and the id at 64, read in the order encode writes them.
		this.slot = buf.m_130136_(32);
		this.id = buf.m_130136_(64);
	}

	public void encode(FriendlyByteBuf buf)
	{
		buf.m_130072_(this.slot, 32);
		buf.m_130072_(this.id, 64);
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

		SkinSlot skinSlot = SkinSlot.byKey(this.slot);
		// An unknown key stops here, so SkinService.equip never sees an invalid slot.
		if(skinSlot == null)
			return;

		SkinService.equip(player, skinSlot, this.id);
	}
}
