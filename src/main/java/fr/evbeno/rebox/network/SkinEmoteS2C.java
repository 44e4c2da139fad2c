/*
 * A server-to-client message naming one player by UUID. The UUID is the only field written and
 * read. On receipt, the context queues work that calls ClientSkinTracker.triggerEmote with that
 * UUID.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.skin.ClientSkinTracker;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C : un joueur déclenche l'émote de son skin ; le client la rejoue localement.
 */
public class SkinEmoteS2C implements ReboxPayload {
    public static final Type<SkinEmoteS2C> TYPE = new Type<>(Rebox.rl("skin_emote_sync"));
    public static final PacketCodec<FriendlyByteBuf, SkinEmoteS2C> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), SkinEmoteS2C::new);

    public final UUID player;

    public SkinEmoteS2C(UUID player) { this.player = player; }
    /**
     * Reads the UUID with the counterpart of the call used in encode, so the two must stay in step
     * or the field is misread.
     */
    public SkinEmoteS2C(FriendlyByteBuf buf) { this.player = buf.m_130259_(); }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
    }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        // The call is deferred through enqueueWork rather than run directly, so it runs wherever
        // the context schedules queued work.
        ctx.enqueueWork(() -> ClientSkinTracker.triggerEmote(player));
    }
}
