// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel: indexed messages, encoded and delivered to the integrated client.
package net.minecraftforge.network.simple;

import host.Log;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepts;
    private final Predicate<String> serverAccepts;
    private final Map<Integer, Message<?>> byId = new TreeMap<>();
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public synchronized <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byClass.containsKey(messageType)) throw new IllegalArgumentException("Message " + messageType + " registered twice on " + name);
        Message<MSG> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byId.put(index, m);
        byClass.put(messageType, m);
    }

    @SuppressWarnings("unchecked")
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Message<MSG> m;
        synchronized (this) { m = (Message<MSG>) byClass.get(message.getClass()); }
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        if (m.direction.isPresent() && m.direction.get() != NetworkDirection.PLAY_TO_CLIENT) {
            Log.log("error: packet %s cannot go to a client (%s)", message.getClass().getSimpleName(), m.direction.get());
            return;
        }
        String cls = message.getClass().getSimpleName();
        // The buffer holds only the encoded message with no index in front, whereas Forge writes
        // the message index as a byte ahead of the message.
        ByteBuf raw = Unpooled.buffer();
        m.encoder.accept(message, new FriendlyByteBuf(raw));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        for (ServerPlayer player : target.players()) {
            Log.log("packet %s #%d -> %s (%d bytes)", cls, m.id, player.getScoreboardName(), bytes.length);
            MinecraftServer server = MinecraftServer.get();
            // A player who is not the integrated server's own client gets nothing here, whereas
            // Forge sends the packet over that player's connection.
            if (server == null || !server.isLocal(player)) continue;
            // Both predicates test the channel's own version at send time, whereas Forge tests
            // them against the remote side's version during the connection handshake.
            if (!clientAccepts.test(version) || !serverAccepts.test(version)) {
                Log.log("error: channel %s refused version %s", name, version);
                continue;
            }
            // The handler runs on the client's main thread here, whereas Forge calls it on the
            // network thread.
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) Log.log("packet %s dropped: no client", cls);
            else mc.m_18707_(() -> receive(m.id, bytes));
        }
    }

    /** Client side: decodes the bytes with the message's decoder and runs its handler. */
    private void receive(int id, byte[] bytes) {
        Message<?> m;
        synchronized (this) { m = byId.get(id); }
        if (m == null) {
            Log.log("error: unknown packet #%d on %s", id, name);
            return;
        }
        handle(m, new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)));
    }

    private static <M> void handle(Message<M> m, FriendlyByteBuf buf) {
        try {
            M msg = m.decoder.apply(buf);
            if (buf.readableBytes() > 0) Log.log("error: packet %s left %d bytes unread", m.type.getSimpleName(), buf.readableBytes());
            Log.log("packet %s handled", m.type.getSimpleName());
            NetworkEvent.Context ctx = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT);
            m.handler.accept(msg, () -> ctx);
        } catch (RuntimeException e) {
            Log.log("error: packet %s failed: %s", m.type.getSimpleName(), e);
        }
    }

    /** Host internal: registered message ids, ascending. */
    public synchronized List<Integer> ids() { return new ArrayList<>(byId.keySet()); }

    /** Host internal: the message class registered under an id, or null. */
    public synchronized Class<?> messageClass(int id) {
        Message<?> m = byId.get(id);
        return m == null ? null : m.type;
    }
}
