/*
 * Carries a text message and a success flag from server to client. The message is written with
 * limit 256, then the boolean, and both are read back in that order. The whole packet is handed to
 * SkinClientHooks.showNotice as queued work.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.skin.SkinClientHooks;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : notification de résultat d'action affichée à l'utilisateur.
 */
public class SkinNoticeS2C implements ReboxPayload {
    public static final Type<SkinNoticeS2C> TYPE = new Type<>(Rebox.rl("skin_notice"));
    public static final PacketCodec<FriendlyByteBuf, SkinNoticeS2C> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), SkinNoticeS2C::new);

    public final String message;
    public final boolean success;

    public SkinNoticeS2C(String message, boolean success) {
        // A null message becomes the empty string, so encode never receives null.
        this.message = message == null ? "" : message;
        this.success = success;
    }

    public SkinNoticeS2C(FriendlyByteBuf buf) {
        // The read limit of 256 matches the one in encode, so the two must change together.
        this.message = buf.m_130136_(256);
        this.success = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(message, 256);
        buf.writeBoolean(success);
    }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        ctx.enqueueWork(() -> SkinClientHooks.showNotice(this));
    }
}
