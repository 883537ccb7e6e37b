/*
 * Carries Groups payloads in both directions over one Forge event channel. On the server, each
 * packet is copied, size-checked and decoded. A hello updates the per-player capability record and
 * may queue a hello-listener call. An action is dropped unless its player announced support and
 * its connection has a free quota slot; otherwise it is queued. At the end of each server tick,
 * queued tasks run only if their connection is still open and bound to the same handler.
 * Clientbound sends go only to players with a recorded capability, and the client hands decoded
 * messages to its listener through a scheduled task. clearServer empties the shared queue, quota
 * and capabilities.
 */
package su.galmetia.voice.platform.forge.network.groups;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLEventChannel;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.network.play.INetHandlerPlayServer;

import org.apache.logging.log4j.Logger;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

/**
 * Forge channel of the Groups companion protocol.
 *
 * <p>Clients that never announced Groups support receive no Groups payloads.
 * Supporting clients announce themselves with {@link GroupsHello}. Every
 * serverbound action is decoded on the network thread and queued for the end
 * of the next server tick.</p>
 */
@NestMembers({GroupsChannel.Client.class, GroupsChannel.Server.class})
public final class GroupsChannel {
    private static final String NAME = "plasmo:voice/groups";
    // Clientbound payloads longer than this many bytes are logged and dropped in send, not split.
    private static final int MAX_CLIENTBOUND = 2097050;
    // Volatile; get returns the instance built last, or null before any is built.
    private static volatile GroupsChannel instance;

    private Logger logger;

    private final FMLEventChannel channel;
    // Holds both action tasks and hello notifications and is filled by receive. offer fails rather
    // than blocks once 256 tasks wait, and the tick drains it.
    private ArrayBlockingQueue<Runnable> pending = new ArrayBlockingQueue<>(256);
    // At most 16 actions per connection may wait in the queue at once. A slot is freed when its
    // task runs or when the offer fails. Hellos take no slot.
    private ConnectionQuota<NetworkManager> quota = new ConnectionQuota<>(16);
    // Keyed by player UUID, but each entry remembers the connection it came from.
    private GroupsCapabilities<NetworkManager> capabilities = new GroupsCapabilities<>();
    // No-op listeners until the platform sets its own.
    private volatile BiConsumer<EntityPlayerMP, Integer> helloListener = (player, protocol) -> {};

    // Volatile, so a listener set on another thread is seen by the tick tasks that read it when
    // they run.
    private volatile BiConsumer<EntityPlayerMP, GroupsAction> serverListener = (player, action) -> {};
    private volatile Consumer<Object> clientListener = message -> {};

    public GroupsChannel(Logger logger) {
        this.logger = Objects.requireNonNull(logger);

        this.channel = NetworkRegistry.INSTANCE.newEventDrivenChannel(NAME);

        // The same Server object gets packets from the channel and tick events from the FML bus.
        // Without the bus registration, queued tasks would never run.
        Server server = new Server();
        channel.register(server);
        FMLCommonHandler.instance().bus().register(server);

        // Client is a client-only class, so it is created only when the running side is the
        // client.
        if (FMLCommonHandler.instance().getSide().isClient()) {
            channel.register(new Client());
        }

        // Published only after both handlers are registered.
        instance = this;
    }

    public static GroupsChannel get() {
        return instance;
    }

    public void setServerListener(BiConsumer<EntityPlayerMP, GroupsAction> listener) {
        this.serverListener = Objects.requireNonNull(listener);
    }

    public void setHelloListener(BiConsumer<EntityPlayerMP, Integer> listener) {
        this.helloListener = Objects.requireNonNull(listener);
    }

    /**
     * Connection-scoped Groups support map used for version negotiation and
     * for removing support on disconnect.
     */
    public GroupsCapabilities<NetworkManager> capabilities() {
        return capabilities;
    }

    /**
     * Removes the capability only for the same connection that is currently
     * mapped to the player; a player may have reconnected before this call
     * supplies the old connection.
     */
    public void disconnected(EntityPlayerMP player) {
        // With no handler the connection is null. remove then matches nothing, because announce
        // never stores a null connection.
        NetworkManager connection = player.field_71135_a == null ? null : player.field_71135_a.field_147371_a;
        capabilities.remove(player.func_110124_au(), connection);
    }

    public void setClientListener(Consumer<Object> listener) {
        this.clientListener = Objects.requireNonNull(listener);
    }

    /**
     * Sends a group state to a client. If the client never announced Groups
     * support, nothing is sent.
     */
    public void sendState(EntityPlayerMP player, byte[] state) {
        // The state is sent as already-encoded bytes, with no encoding here.
        send(player, state);
    }

    public void sendResult(EntityPlayerMP player, GroupsResult result) {
        send(player, GroupsProtocol.encode(result));
    }

    private void send(EntityPlayerMP player, byte[] data) {
        // Support is looked up by player UUID only, whichever connection announced it.
        if (!capabilities.supports(player.func_110124_au())) {
            logger.debug("{} did not announce Groups support; Groups payload not sent", player.func_70005_c_());
            return;
        }

        // For example, a payload of 2097051 bytes is dropped here.
        if (data.length > MAX_CLIENTBOUND) {
            logger.warn("Groups payload too large ({} bytes); not sent", data.length);
            return;
        }

        // wrappedBuffer wraps the array without copying it.
        channel.sendTo(new FMLProxyPacket(Unpooled.wrappedBuffer(data), NAME), player);
    }

    @SideOnly(Side.CLIENT)
    public void sendHello() {
        // Offers the server's own range; with both bounds at 1, negotiate(1, 1) yields protocol 1.
        byte[] data = GroupsProtocol.encode(new GroupsHello(GroupsCapabilities.MIN_PROTOCOL,
                GroupsCapabilities.MAX_PROTOCOL));
        channel.sendToServer(new FMLProxyPacket(Unpooled.wrappedBuffer(data), NAME));
    }

    @SideOnly(Side.CLIENT)
    public void sendToServer(GroupsAction action) {
        byte[] data = GroupsProtocol.encode(action);
        // The client throws on an oversized action, while the server drops one silently.
        if (data.length > GroupsProtocol.MAX_SERVERBOUND) {
            throw new IllegalArgumentException("Groups action too large");
        }

        channel.sendToServer(new FMLProxyPacket(Unpooled.wrappedBuffer(data), NAME));
    }

    /** Drops queued actions, quotas and announced capabilities. */
    public void clearServer() {
        // Cleared tasks never reach their finally release, so the quota is reset as well.
        pending.clear();
        quota.clear();
        capabilities.clear();
    }

    @NestHost(GroupsChannel.class)
    public final class Server {
        @SubscribeEvent
        public void receive(FMLNetworkEvent.ServerCustomPacketEvent event) {
            // Packets for other channels are left untouched.
            if (!NAME.equals(event.packet.channel())) return;

            NetworkManager connection = event.manager;
            INetHandlerPlayServer handler = event.handler;
            // Only a play-server handler yields a player; any other packet is dropped.
            if (!(handler instanceof NetHandlerPlayServer)) return;
            EntityPlayerMP player = ((NetHandlerPlayServer) handler).field_147369_b;
            // Oversized payloads are rejected before they are decoded.
            Object decoded;
            try {
                byte[] data = bytes(event.packet);
                if (data.length > GroupsProtocol.MAX_SERVERBOUND) {
                    throw new IOException("Groups action too large");
                }

                decoded = GroupsProtocol.decode(data);
                // Only the two serverbound kinds are accepted; any other decoded message counts as
                // invalid.
                if (!(decoded instanceof GroupsAction) && !(decoded instanceof GroupsHello)) {
                    throw new IOException("Unexpected serverbound groups payload");
                }
            } catch (Exception e) {
                // Any read or decode failure is logged at debug and changes no state.
                logger.debug("Dropped an invalid groups action", e);
                return;
            }

            // Hellos skip the capability check and the quota.
            if (decoded instanceof GroupsHello) {
                hello(connection, handler, player, (GroupsHello) decoded);
                return;
            }

            GroupsAction action = (GroupsAction) decoded;

            // Checked by UUID, so a player whose newer connection announced support passes here;
            // the task's own check later filters out stale connections.
            if (!capabilities.supports(player.func_110124_au())) {
                logger.debug("Groups action from a connection without Groups support; dropped {}", action);
                return;
            }

            /*
             * Bound queued work per connection, but only once the payload is a
             * valid action. Malformed payloads are dropped above without
             * touching connection-local state.
             */
            if (!quota.tryAcquire(connection)) {
                logger.debug("Too many queued groups actions from one connection; dropped {}", action);
                return;
            }

            // Non-blocking; false means the queue already holds 256 tasks.
            if (!pending.offer(() -> {
                try {
                    /*
                     * The action is applied only while its connection is still
                     * open and bound to the same handler, so an action from a
                     * player's previous connection is not applied.
                     */
                    if (connection.func_150724_d() && connection.func_150729_e() == handler) {
                        // The listener is read when the task runs, so the one set latest is used.
                        serverListener.accept(player, action);
                    }
                } finally {
                    // The slot is freed even when the connection is gone or the listener throws.
                    quota.release(connection);
                }
            })) {
                // The task will never run, so its slot is freed here.
                quota.release(connection);
                logger.debug("Groups action queue is full; dropped {}", action);
            }
        }

        // Records the announced protocol and notifies the hello listener on the server tick.
        private void hello(NetworkManager connection, INetHandlerPlayServer handler,
                           EntityPlayerMP player, GroupsHello hello) {
            // Returns 0 for a repeat or a mismatch. For example, hello 2..3 gives agreed = min(3,
            // 1) = 1, which is below max(2, 1) = 2, so the result is 0 and this connection's
            // support is removed.
            int protocol = capabilities.announce(player.func_110124_au(), connection,
                    hello.minProtocol, hello.maxProtocol);
            if (protocol == 0) {
                // A repeated compatible hello also returns 0 but leaves support in place, so the
                // message is logged only when the player has none.
                if (!capabilities.supports(player.func_110124_au())) {
                    logger.debug("{} announced no Groups protocol this server speaks: {}",
                            player.func_70005_c_(), hello);
                }
                return;
            }

            // If this offer fails, the capability stays recorded but the hello listener never
            // hears of it.
            if (!pending.offer(() -> {
                if (connection.func_150724_d() && connection.func_150729_e() == handler) {
                    helloListener.accept(player, protocol);
                }
            })) {
                logger.warn("Groups queue is full; Groups activation of {} was dropped",
                        player.func_70005_c_());
            }
        }

        @SubscribeEvent
        public void tick(TickEvent.ServerTickEvent event) {
            // Only the END phase drains the queue; the START phase returns at once.
            if (event.phase != TickEvent.Phase.END) return;

            // At most 64 tasks run per tick, so a full queue of 256 takes four ticks. Each task's
            // exception is logged and the loop goes on.
            for (int i = 0; i < 64; i++) {
                Runnable task = pending.poll();
                if (task == null) break;
                try {
                    task.run();
                } catch (Exception e) {
                    logger.warn("Failed to handle a groups action", e);
                }
            }
        }
    }

    @SideOnly(Side.CLIENT)
    @NestHost(GroupsChannel.class)
    public final class Client {
        @SubscribeEvent
        public void receive(FMLNetworkEvent.ClientCustomPacketEvent event) {
            if (!NAME.equals(event.packet.channel())) return;

            NetworkManager connection = event.manager;
            INetHandlerPlayClient handler = event.handler;

            Object decoded;
            try {
                decoded = GroupsProtocol.decode(bytes(event.packet));
                // The two serverbound kinds are rejected here, the reverse of the server's check.
                if (decoded instanceof GroupsAction || decoded instanceof GroupsHello) {
                    throw new IOException("Unexpected clientbound groups payload");
                }
            } catch (Exception e) {
                logger.debug("Dropped an invalid groups message", e);
                return;
            }

            // Decoding happens here; only the listener call is deferred to the scheduled task,
            // which rechecks the connection.
            Minecraft.func_71410_x().func_152344_a(() -> {
                /*
                 * Client packets can be queued across disconnect/reconnect boundaries.
                 * Only the current open connection and net handler may observe state.
                 */
                if (!connection.func_150724_d() || Minecraft.func_71410_x().func_147114_u() != handler) {
                    return;
                }
                try {
                    // A listener exception is logged and does not escape the task.
                    clientListener.accept(decoded);
                } catch (Exception e) {
                    logger.warn("Failed to handle a groups message", e);
                }
            });
        }
    }

    // Copies the readable bytes from the reader index without moving it; an empty payload gives a
    // zero-length array.
    private static byte[] bytes(FMLProxyPacket packet) {
        ByteBuf buf = packet.payload();
        byte[] data = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), data);
        return data;
    }
}
