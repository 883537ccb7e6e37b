/*
 * Hosts the mod for the tests: one VoiceForgeMod is initialised once per JVM, and each
 * ServerHarness builds a fresh MinecraftServer and sends it the server-starting event. Players
 * join over loopback connection pairs; the server end goes to the player list and the peer is the
 * client end. Packets the client end receives on the groups channel are decoded into INBOX under
 * that client end, where received() drains them. Call tick after sending so the server processes
 * input, and close every harness so its players leave and the mod sees the server stop.
 */
package su.galmetia.voice.platform.forge;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.network.groups.GroupsHello;
import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;

/** The host's part for the tests: one mod per JVM, a server stand-in per test, clients on loopback connections. */
final class ServerHarness implements AutoCloseable {
    /**
     * Shared by every harness in the JVM, so state the mod keeps outside the server outlives a
     * single harness.
     */
    static final VoiceForgeMod MOD = new VoiceForgeMod();
    /**
     * Keyed by each player's client-end NetworkManager; a concurrent map because packets may be
     * delivered off the test thread.
     */
    private static final Map<NetworkManager, List<Object>> INBOX = new ConcurrentHashMap<>();

    static {
        // Runs once per JVM. It initialises the mod and registers the Client listener on the
        // groups channel so that client ends receive server pushes.
        MOD.init(new FMLInitializationEvent());
        NetworkRegistry.INSTANCE.newEventDrivenChannel(GroupsProtocol.CHANNEL).register(new ServerHarness.Client());
    }

    public static final class Client {
        @SubscribeEvent
        public void receive(FMLNetworkEvent.ClientCustomPacketEvent event) throws Exception {
            // getBytes reads from the reader index without moving it, copying exactly the readable
            // payload before it is decoded.
            ByteBuf buf = event.packet.payload();
            byte[] data = new byte[buf.readableBytes()];
            buf.getBytes(buf.readerIndex(), data);
            INBOX.computeIfAbsent(event.manager, m -> new ArrayList<>()).add(GroupsProtocol.decode(data));
        }
    }

    final MinecraftServer server;
    private final List<EntityPlayerMP> online = new ArrayList<>();

    ServerHarness(File dir) {
        server = new MinecraftServer(dir);
        MOD.serverStarting(new FMLServerStartingEvent(server));
    }

    /**
     * Name-based UUIDs give one name the same id in every harness, which lets a restarted server
     * recognise returning players.
     */
    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** Logs a player in; with {@code hello} their client announces groups support. */
    EntityPlayerMP join(String name, boolean op, boolean hello) {
        // Element 1 is handed to the server as the player's connection. The other end is reached
        // later through peer().
        NetworkManager[] connection = NetworkManager.loopback();
        EntityPlayerMP player = new EntityPlayerMP(id(name), name, op);
        server.func_71203_ab().func_72355_a(connection[1], player);
        online.add(player);
        // The hello is sent from the client end, and the tick after it lets the server answer
        // before join returns.
        if (hello) send(player, GroupsProtocol.encode(new GroupsHello(1, 1)));
        tick(1);
        return player;
    }

    void leave(EntityPlayerMP player) {
        player.field_71135_a.field_147371_a.func_150718_a(null);
        server.func_71203_ab().func_72367_e(player);
        online.remove(player);
        // The tick lets the server push the updated state to the players still online.
        tick(1);
    }

    /** A payload from the player's client, as sent over its connection. */
    void send(EntityPlayerMP player, byte[] payload) {
        clientEnd(player).func_150725_a(new FMLProxyPacket(Unpooled.wrappedBuffer(payload), GroupsProtocol.CHANNEL));
    }

    /** What the player's client received since the last call. */
    List<Object> received(EntityPlayerMP player) {
        // Removing the list both returns and clears what arrived, so each call sees only messages
        // newer than the last one.
        List<Object> got = INBOX.remove(clientEnd(player));
        return got == null ? new ArrayList<>() : got;
    }

    /** Runs a typed command, ticks once and returns what the sender was told by it. */
    List<String> run(Object sender, String line) {
        // Drains earlier chat first so the returned lines come only from this command.
        chat(sender);
        server.func_71187_D().func_71556_a(
                sender instanceof EntityPlayerMP ? (EntityPlayerMP) sender : server, line);
        tick(1);
        return chat(sender);
    }

    List<String> chat(Object sender) {
        List<IChatComponent> lines = sender instanceof EntityPlayerMP ? ((EntityPlayerMP) sender).received : server.received;
        List<String> texts = new ArrayList<>();
        for (IChatComponent line : lines) texts.add(line.func_150260_c());
        lines.clear();
        return texts;
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) server.func_71217_p();
    }

    private static NetworkManager clientEnd(EntityPlayerMP player) {
        return player.field_71135_a.field_147371_a.peer();
    }

    @Override
    public void close() {
        // Iterates over a copy because leave removes each player from online.
        for (EntityPlayerMP player : new ArrayList<>(online)) leave(player);
        MOD.serverStopping(new FMLServerStoppingEvent());
    }
}
