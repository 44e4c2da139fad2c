/*
 * A client-to-server request with no fields: encode and the buffer constructor write and read
 * nothing, so the packet type alone carries the meaning. handle passes the sending player to
 * SkinService.triggerSkinEmote.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.SkinService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S : le joueur demande à déclencher l'émote de son skin ; traité côté serveur
 * par {@link SkinService#triggerSkinEmote}.
 */
public class SkinEmoteC2S implements ReboxPayload {
    public static final Type<SkinEmoteC2S> TYPE = new Type<>(Rebox.rl("skin_emote"));
    public static final PacketCodec<FriendlyByteBuf, SkinEmoteC2S> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), SkinEmoteC2S::new);

    public SkinEmoteC2S() {}
    public SkinEmoteC2S(FriendlyByteBuf buf) {}
    public void encode(FriendlyByteBuf buf) {}

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        // instanceof is false for null or any non-ServerPlayer, so in that case the packet is
        // ignored.
        if (ctx.player() instanceof ServerPlayer sp) SkinService.triggerSkinEmote(sp);
    }
}
