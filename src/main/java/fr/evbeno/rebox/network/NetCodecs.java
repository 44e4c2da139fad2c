package fr.evbeno.rebox.network;

import fr.evbeno.rebox.ReboxTier;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Helpers de codec partagés entre les payloads réseau.
 */
final class NetCodecs
{
	private NetCodecs()
	{
	}

	/** Décode un {@link ReboxTier} depuis son ordinal, avec repli sur {@link ReboxTier#VOTE}. */
	static ReboxTier readTier(FriendlyByteBuf buf)
	{
		// readByte is signed, so bytes 128 to 255 arrive negative and fall back to VOTE.
		int i = buf.readByte();
		ReboxTier[] values = ReboxTier.values();
		// The tier travels as its ordinal, so reordering ReboxTier changes what every sent value
		// means.
		return i >= 0 && i < values.length ? values[i] : ReboxTier.VOTE;
	}
}
