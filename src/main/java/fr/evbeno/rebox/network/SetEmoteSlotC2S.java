/*
 * Client request to put an emote in an emote wheel slot; the server applies it through
 * EmoteService for the sending player. ReboxNetwork calls handle only after finding a sender and
 * passing that player's per-second packet budget.
 */
package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.emote.EmoteService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client → server: assigns an emote to a wheel slot. */
public class SetEmoteSlotC2S implements ReboxPayload {

    public static final ReboxPayload.Type<SetEmoteSlotC2S> TYPE =
            new ReboxPayload.Type<>(Rebox.rl("set_emote_slot"));

    /**
     * The same bound is passed when writing and when reading the emote string, so both ends apply
     * one limit.
     */
    private static final int MAX_ID = 64;

    public static final PacketCodec<FriendlyByteBuf, SetEmoteSlotC2S> STREAM_CODEC =
            PacketCodec.of((buf, msg) -> msg.encode(buf), SetEmoteSlotC2S::new);

    public final int slot;
    public final String emote;

    public SetEmoteSlotC2S(int slot, String emote) {
        this.slot = slot;
        // A null emote is stored as an empty string so encode always has a string to write.
        this.emote = emote == null ? "" : emote;
    }

    /**
     * Reader used by STREAM_CODEC; it reads slot then emote, the order encode writes them.
     */
    public SetEmoteSlotC2S(FriendlyByteBuf buf) {
        this.slot = buf.m_130242_();
        this.emote = buf.m_130136_(MAX_ID);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(slot);
        buf.m_130072_(emote, MAX_ID);
    }

    @Override
    public ReboxPayload.Type<? extends ReboxPayload> type() {
        return TYPE;
    }

    public void handle(PacketContext ctx) {
        // Only a server player gets an assignment; any other context player is ignored.
        if (ctx.player() instanceof ServerPlayer player) {
            EmoteService.assign(player, slot, emote);
        }
    }
}
