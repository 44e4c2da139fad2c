/*
 * A client-to-server request carrying one title id string. handle, given the sending player,
 * removes or sets that player's worn title through TitleService. It then sends the wardrobe back
 * to the same player.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.skin.TitleService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * C2S : le joueur porte le titre {@code titleId}, ou le retire si vide.
 */
public class WearTitleC2S implements ReboxPayload {
    public static final Type<WearTitleC2S> TYPE = new Type<>(Rebox.rl("wear_title"));
    public static final PacketCodec<FriendlyByteBuf, WearTitleC2S> STREAM_CODEC = PacketCodec.of((buf, msg) -> msg.encode(buf), WearTitleC2S::new);

    public final String titleId;

    /**
     * Null becomes empty, so encode and the isEmpty test in handle never see null.
     */
    public WearTitleC2S(String titleId) { this.titleId = titleId == null ? "" : titleId; }
    public WearTitleC2S(FriendlyByteBuf buf) { this.titleId = buf.m_130136_(64); }

    public void encode(FriendlyByteBuf buf) { buf.m_130072_(titleId, 64); }

    @Override public Type<? extends ReboxPayload> type() { return TYPE; }

    public void handle(PacketContext ctx) {
        // Stops unless the sender is a ServerPlayer with a non-null server. Only after both checks
        // are the UUID and profile name read.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        MinecraftServer server = sp.m_20194_();
        if (server == null) return;
        String name = sp.m_36316_().getName();
        // An empty id, including one built from null, selects unwear. Any other id goes to wear,
        // with no check in this method.
        if (titleId.isEmpty()) TitleService.unwear(server, sp.m_20148_(), name);
        else TitleService.wear(server, sp.m_20148_(), name, titleId);
        // Runs after either branch, so every handled request ends with a wardrobe sent to the
        // sender.
        TitleService.sendWardrobe(sp);    // état frais vers le client
    }
}
