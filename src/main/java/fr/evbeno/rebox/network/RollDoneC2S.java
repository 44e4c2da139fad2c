package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;

import net.minecraft.network.FriendlyByteBuf;

/**
 * C2S : l'animation de l'ouverture {@code openingId} est finie, le serveur peut livrer.
 */
public record RollDoneC2S(long openingId) implements ReboxPayload {
    public static final Type<RollDoneC2S> TYPE = new Type<>(Rebox.rl("roll_done"));
    public static final PacketCodec<FriendlyByteBuf, RollDoneC2S> STREAM_CODEC =
            PacketCodec.of((buf, msg) -> buf.m_130103_(msg.openingId), buf -> new RollDoneC2S(buf.m_130258_()));

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }
}
