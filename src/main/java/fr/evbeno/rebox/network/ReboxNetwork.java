package fr.evbeno.rebox.network;

import fr.evbeno.rebox.Rebox;
import fr.evbeno.rebox.client.ClientPacketContext;
import fr.evbeno.rebox.client.ReboxClient;
import fr.evbeno.rebox.client.ShinyAuraClient;
import fr.evbeno.rebox.opening.ReboxOpening;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The Rebox packet registry: one simple channel whose messages wrap typed
 * {@link ReboxPayload} records in an {@link Envelope}, written with the type id
 * and encoded through the codec registered in {@link #CODECS}.
 *
 * <p>Decoded payloads are routed by their type id: client-bound ones to a
 * {@link ClientRoute} handler, server-bound ones to a handler that receives the
 * sending player. Call {@link #register()} once.
 */
public final class ReboxNetwork {
    /**
     * Both sides accept a peer that lacks the channel or presents exactly this string.
     */
    public static final String PROTOCOL = "10";

    /** Wraps a payload for the shared channel. */
    public record Envelope(ReboxPayload payload) {
    }

    /** type → codec the envelope decodes with. */
    private static final Map<ResourceLocation, PacketCodec<FriendlyByteBuf, ?>> CODECS = new HashMap<>();

    /** Client-bound routes in registration order. */
    private static final List<ClientRoute<?>> CLIENT_ROUTES = new ArrayList<>();

    /** Client-bound routes keyed by id, for O(1) dispatch of every incoming packet. */
    private static final Map<ResourceLocation, ClientRoute<?>> CLIENT_BY_ID = new HashMap<>();

    /** Server-bound handlers keyed by id, erased for dispatch (cast where registered). */
    private static final Map<ResourceLocation, BiConsumer<ReboxPayload, PacketContext>> SERVER_BY_ID = new HashMap<>();

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Rebox.rl("main"), () -> PROTOCOL,
            NetworkRegistry.acceptMissingOr(PROTOCOL),
            NetworkRegistry.acceptMissingOr(PROTOCOL));

    private static boolean registered;

    private ReboxNetwork() {
    }

    /**
     * Registers the envelope message on the channel and declares every client-bound
     * and server-bound payload. Idempotent.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        // The flag is set before any registration, so a repeated call never adds the message
        // twice. It also means a call that throws partway is not retried.
        registered = true;

        // One message index carries every payload, and the type id written in front tells them
        // apart. consumerMainThread runs handle on the receiving side's main thread.
        CHANNEL.messageBuilder(Envelope.class, 0)
                .encoder(ReboxNetwork::write)
                .decoder(ReboxNetwork::read)
                .consumerMainThread(ReboxNetwork::handle)
                .add();

        playToClient(RollResultS2C.TYPE, RollResultS2C.STREAM_CODEC,
                (payload, context) -> ReboxClient.openRoll(payload));
        playToClient(RollBatchResultS2C.TYPE, RollBatchResultS2C.STREAM_CODEC,
                (payload, context) -> ReboxClient.openBatch(payload));
        playToClient(PreviewS2C.TYPE, PreviewS2C.STREAM_CODEC,
                (payload, context) -> ReboxClient.openPreview(payload));
        playToClient(ShinyAuraS2C.TYPE, ShinyAuraS2C.STREAM_CODEC,
                (payload, context) -> ShinyAuraClient.handle(payload));
        playToServer(RollDoneC2S.TYPE, RollDoneC2S.STREAM_CODEC,
                ReboxNetwork::onRollDone);
        playToServer(OpenPreviewC2S.TYPE, OpenPreviewC2S.STREAM_CODEC, OpenPreviewC2S::handle);
        // Ids must be unique across both directions. CODECS is shared, and a second declaration
        // with the same id replaces the earlier codec and handler.
        registerCosmetics();
    }

    /** Title, skin, emote and pass payload declarations. */
    private static void registerCosmetics() {
        playToServer(WearTitleC2S.TYPE, WearTitleC2S.STREAM_CODEC, WearTitleC2S::handle);
        playToServer(OpenTitlesC2S.TYPE, OpenTitlesC2S.STREAM_CODEC, OpenTitlesC2S::handle);
        playToClient(TitlesS2C.TYPE, TitlesS2C.STREAM_CODEC, TitlesS2C::handle);
        playToClient(OpenSkinS2C.TYPE, OpenSkinS2C.STREAM_CODEC, OpenSkinS2C::handle);
        playToClient(SkinSyncS2C.TYPE, SkinSyncS2C.STREAM_CODEC, SkinSyncS2C::handle);
        playToClient(SkinInventoryS2C.TYPE, SkinInventoryS2C.STREAM_CODEC, SkinInventoryS2C::handle);
        playToServer(EquipSkinC2S.TYPE, EquipSkinC2S.STREAM_CODEC, EquipSkinC2S::handle);
        playToClient(SkinNoticeS2C.TYPE, SkinNoticeS2C.STREAM_CODEC, SkinNoticeS2C::handle);
        playToClient(EmoteSyncS2C.TYPE, EmoteSyncS2C.STREAM_CODEC, EmoteSyncS2C::handle);
        playToClient(EmoteWheelS2C.TYPE, EmoteWheelS2C.STREAM_CODEC, EmoteWheelS2C::handle);
        playToClient(SkinEmoteS2C.TYPE, SkinEmoteS2C.STREAM_CODEC, SkinEmoteS2C::handle);
        playToServer(PlayEmoteC2S.TYPE, PlayEmoteC2S.STREAM_CODEC, PlayEmoteC2S::handle);
        playToServer(SetEmoteSlotC2S.TYPE, SetEmoteSlotC2S.STREAM_CODEC, SetEmoteSlotC2S::handle);
        playToServer(SkinEmoteC2S.TYPE, SkinEmoteC2S.STREAM_CODEC, SkinEmoteC2S::handle);
        playToServer(BuySkinC2S.TYPE, BuySkinC2S.STREAM_CODEC, BuySkinC2S::handle);
        playToClient(PassStateS2C.TYPE, PassStateS2C.STREAM_CODEC, PassStateS2C::handle);
        playToServer(PassClaimC2S.TYPE, PassClaimC2S.STREAM_CODEC, PassClaimC2S::handle);
    }

    /** Declares a client-bound payload in PLAY_TO_CLIENT, handled on the client. */
    @SuppressWarnings("unchecked")
    private static <T extends ReboxPayload> void playToClient(ReboxPayload.Type<T> type,
                                                              PacketCodec<? extends FriendlyByteBuf, T> codec,
                                                              BiConsumer<T, PacketContext> handler) {
        // The codec must accept a plain FriendlyByteBuf, since it is stored and called with that
        // type.
        PacketCodec<FriendlyByteBuf, T> c = (PacketCodec<FriendlyByteBuf, T>) codec;
        CODECS.put(type.id(), c);
        ClientRoute<T> route = new ClientRoute<>(type, c, handler);
        CLIENT_ROUTES.add(route);
        CLIENT_BY_ID.put(type.id(), route);
    }

    /** Declares a server-bound payload in PLAY_TO_SERVER, handled on the server. */
    @SuppressWarnings("unchecked")
    private static <T extends ReboxPayload> void playToServer(ReboxPayload.Type<T> type,
                                                              PacketCodec<? extends FriendlyByteBuf, T> codec,
                                                              BiConsumer<T, PacketContext> handler) {
        // Erased at decode time, re-typed where the handler was registered.
        PacketCodec<FriendlyByteBuf, T> c = (PacketCodec<FriendlyByteBuf, T>) codec;
        CODECS.put(type.id(), c);
        // The erased handler is correct only if every payload decoded under this id is a T. That
        // holds when its type() returns the TYPE declared here.
        SERVER_BY_ID.put(type.id(), (BiConsumer<ReboxPayload, PacketContext>) (BiConsumer<?, PacketContext>) handler);
    }

    @SuppressWarnings("unchecked")
    private static void write(Envelope envelope, FriendlyByteBuf buf) {
        ReboxPayload msg = envelope.payload();
        // The codec is picked by the payload's own type(), so a type() that returns a Type other
        // than the declared one encodes with the wrong codec.
        PacketCodec<FriendlyByteBuf, ReboxPayload> codec =
                (PacketCodec<FriendlyByteBuf, ReboxPayload>) CODECS.get(msg.type().id());
        if (codec == null) {
            throw new IllegalStateException("Unregistered Rebox packet: " + msg.type().id());
        }
        // The id precedes the body because read needs it to choose the codec.
        buf.m_130085_(msg.type().id());
        codec.encode(buf, msg);
    }

    private static Envelope read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();
        PacketCodec<FriendlyByteBuf, ?> codec = CODECS.get(id);
        if (codec == null) {
            // Without the codec, the remaining bytes of the frame cannot be parsed.
            throw new IllegalStateException("Unknown Rebox packet: " + id);
        }
        return new Envelope((ReboxPayload) codec.decode(buf));
    }

    @SuppressWarnings("unchecked")
    private static void handle(Envelope envelope, Supplier<NetworkEvent.Context> ctx) {
        ReboxPayload msg = envelope.payload();
        ResourceLocation id = msg.type().id();
        // The direction decides which table is consulted, so a server-bound id never reaches a
        // client handler and vice versa.
        if (ctx.get().getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            // Server-bound: route by id to the sender-aware handler. Unknown ids,
            // missing senders and rate-limited packets are dropped.
            BiConsumer<ReboxPayload, PacketContext> handler = SERVER_BY_ID.get(id);
            ServerPlayer sender = ctx.get().getSender();
            if (handler != null && sender != null && allowed(sender, id)) {
                handler.accept(msg, (PacketContext) () -> sender);
            }
        } else {
            // Client-bound: re-type the handler only on a real id match.
            ClientRoute<?> route = CLIENT_BY_ID.get(id);
            if (route != null) {
                // This cast holds because the route was looked up by the payload's own id.
                dispatchClient((ClientRoute<ReboxPayload>) route, msg);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends ReboxPayload> void dispatchClient(ClientRoute<T> route,
                                                               ReboxPayload msg) {
        route.handler().accept((T) msg, ClientPacketContext.INSTANCE);
    }

    /**
     * Per-player C2S packet budget per second, plus a minimum gap between title changes.
     */
    private static final Map<UUID, long[]> RATE = new ConcurrentHashMap<>();
    private static final int MAX_PER_SECOND = 20;
    private static final long TITLE_GAP_MS = 500;

    /** False when the packet should be dropped silently. RollDone is exempt. */
    private static boolean allowed(ServerPlayer sender, ResourceLocation id) {
        // RollDone packets never touch RATE, so they neither use nor are limited by the budget.
        if (id.equals(RollDoneC2S.TYPE.id())) {
            return true;
        }
        long now = System.currentTimeMillis();
        // The array holds window start, count and the time of the last accepted title. All three
        // start at 0, so the first packet opens a new window and the first title passes the gap
        // check.
        long[] r = RATE.computeIfAbsent(sender.m_20148_(), k -> new long[3]); // [window, count, lastTitle]
        // The window is fixed, not sliding. With 20 packets late in one window and 20 early in the
        // next, 40 can land within a few milliseconds.
        if (now - r[0] >= 1000) {
            r[0] = now;
            r[1] = 0;
        }
        // Dropped packets still increment the count. A title change refused by the gap check has
        // still used budget.
        if (++r[1] > MAX_PER_SECOND) {
            return false;
        }
        if (id.equals(WearTitleC2S.TYPE.id())) {
            // With titles at 0 ms and 300 ms, the second is dropped. One at 500 ms is accepted,
            // and r[2] moves only on acceptance.
            if (now - r[2] < TITLE_GAP_MS) {
                return false;
            }
            r[2] = now;
        }
        return true;
    }

    /**
     * Entries are otherwise never removed, so RATE keeps one per player that sent a counted
     * packet.
     */
    public static void forget(UUID id) {
        RATE.remove(id);
    }

    private static void onRollDone(RollDoneC2S payload, PacketContext context) {
        if (context.player() instanceof ServerPlayer sender) {
            ReboxOpening.onAnimationDone(sender, payload.openingId());
        }
    }

    /**
     * Serializes one payload into a standalone buffer — the exact bytes
     * {@link #write} frames for the channel.
     */
    public static FriendlyByteBuf encode(ReboxPayload msg) {
        // These are the id and payload bytes only, without the channel's message index prefix. The
        // caller owns the buffer.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        write(new Envelope(msg), buf);
        return buf;
    }

    /** Sends a payload to one player. */
    public static void toClient(ServerPlayer player, ReboxPayload msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Envelope(msg));
    }

    /** Sends a payload to the clients tracking the player and to the player. */
    public static void toNearby(ServerPlayer player, ReboxPayload msg) {
        // The sending player is included along with everyone tracking them.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Envelope(msg));
    }

    /** UI → server: routes a server-bound payload to the channel. */
    public static void toServer(ReboxPayload msg) {
        clientSender.accept(msg);
    }

    /** Client transport for UI → server packets. */
    private static Consumer<ReboxPayload> clientSender = msg -> CHANNEL.sendToServer(new Envelope(msg));

    /** A client-bound route: a payload type, its codec and its handler. */
    public record ClientRoute<T extends ReboxPayload>(ReboxPayload.Type<T> type,
                                                     PacketCodec<FriendlyByteBuf, T> codec,
                                                     BiConsumer<T, PacketContext> handler) {
    }
}
