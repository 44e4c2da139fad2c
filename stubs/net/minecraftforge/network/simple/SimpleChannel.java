// Stand-in for Forge SimpleChannel: only the members this mod calls. A loopback in one JVM: every
// message is encoded when sent and decoded and handled when the host calls deliverPending().
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private static final Queue<Runnable> PENDING = new ConcurrentLinkedQueue<>();

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) {
        return new MessageBuilder<>(type);
    }

    /** Encoded whatever the target; reaches the local client when the target is its player or an entity it tracks. */
    public void send(PacketDistributor.PacketTarget target, Object msg) {
        queue(msg, NetworkDirection.PLAY_TO_CLIENT, target.reachesLocal());
    }

    /** Reaches the server with the local player's server-side player as sender. */
    public void sendToServer(Object msg) {
        queue(msg, NetworkDirection.PLAY_TO_SERVER, true);
    }

    @SuppressWarnings("unchecked")
    private <M> void queue(M msg, NetworkDirection direction, boolean delivered) {
        Message<M> m = (Message<M>) messages.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(msg, buf);
        if (!delivered) return;
        UUID from = PacketDistributor.localPlayerId();
        PENDING.add(() -> {
            ServerPlayer sender = null;
            if (direction == NetworkDirection.PLAY_TO_SERVER) {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                sender = server == null || from == null ? null : server.m_6846_().m_11259_(from);
                // No server player for the local client: the message is lost, as on a closed connection.
                if (sender == null) return;
            }
            NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
            m.handler().accept(m.decoder().apply(buf), () -> ctx);
        });
    }

    /** Host-facing: delivers every queued message, those sent by the handlers meanwhile included. */
    public static void deliverPending() {
        for (Runnable r; (r = PENDING.poll()) != null; ) r.run();
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(Class<M> type) {
            this.type = type;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the host's main thread, where deliverPending is called. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            messages.put(type, new Message<>(encoder, decoder, handler));
        }
    }
}
