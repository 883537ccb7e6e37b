package examples;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.event.ClickEvent;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.VoiceForgeMod;
import su.galmetia.voice.platform.forge.network.groups.GroupsAction;
import su.galmetia.voice.platform.forge.network.groups.GroupsHello;
import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;
import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

/**
 * The host's part for the legacy Forge server: a 1.7.10 server stand-in running the mod start, fed
 * from stdin (one server tick after every line). Lines:
 * <pre>
 * join NAME [op]                 a player logs in (with a groups-capable client)
 * leave NAME                     the player logs out
 * NAME /groups ...               a typed command; "console /groups ..." from the console
 * hello NAME [MIN MAX]           the player's client announces groups support
 * action NAME TYPE [k=v ...]     a groups-channel action: group=#GroupName|uuid player=NAME name=..
 *                                password=.. clear persistent=true|false permissions=a,b
 * tick N                         N more server ticks
 * restart                        stop the server and start a new one on the same folder
 * repeat N LINE                  LINE N times within one tick
 * tab NAME /groups ...           the tab completions NAME would get ("console" for the console)
 * </pre>
 * {@code #GroupName} stands for the id of the group of that name as clients last saw it.
 * Args: [server folder] (default: a new temporary folder).
 */
public final class ForgeServerExample {
    private static final VoiceForgeMod MOD = new VoiceForgeMod();
    /**
     * A LinkedHashMap keeps join order, so printArrivals lists players' chat in the order they
     * joined.
     */
    private static final Map<String, EntityPlayerMP> players = new LinkedHashMap<>();
    /**
     * Lets receive name the player whose client end got a packet; clientEnds is the reverse
     * lookup, used by send.
     */
    private static final Map<NetworkManager, String> clients = new HashMap<>();
    private static final Map<String, NetworkManager> clientEnds = new HashMap<>();
    private static final Map<String, UUID> groupIds = new HashMap<>();
    private static final List<String> arrived = new ArrayList<>();
    private static MinecraftServer server;
    private static File folder;
    /**
     * Incremented before each action is built, so the first action carries request id 1 and
     * results can be matched by their #number.
     */
    private static int requestId;

    public static void main(String[] args) throws Exception {
        folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("forge-server").toFile();
        System.out.println("server folder: " + folder);
        MOD.init(new FMLInitializationEvent());
        // receive is an instance method, so an instance is registered as the channel's event
        // handler.
        NetworkRegistry.INSTANCE.newEventDrivenChannel(GroupsProtocol.CHANNEL).register(new ForgeServerExample());
        start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Lines starting with '#' are skipped as comments, so a line can never begin with a
            // #Name.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // The words are split on runs of spaces, and the raw line is also passed so tab,
            // repeat and typed commands keep their own spacing.
            int ticks = run(line.split(" +"), line);
            // A returned count of zero (tab) runs no func_71217_p call at all.
            for (int i = 0; i < ticks; i++) server.func_71217_p();
            printArrivals();
        }
        stop();
    }

    private static int run(String[] w, String line) {
        switch (w[0]) {
            case "join": {
                // Index 0 is kept as the player's client end and index 1 goes to the server with
                // the player.
                NetworkManager[] connection = NetworkManager.loopback();
                EntityPlayerMP player = new EntityPlayerMP(id(w[1]), w[1], w.length > 2 && w[2].equals("op"));
                players.put(w[1], player);
                clients.put(connection[0], w[1]);
                clientEnds.put(w[1], connection[0]);
                server.func_71203_ab().func_72355_a(connection[1], player);
                return 1;
            }
            case "leave":
                logout(w[1]);
                return 1;
            case "hello":
                // Both versions default to 1 unless MIN and MAX are both given: "hello Alex 2 3"
                // sends (2, 3), but "hello Alex 2" sends (1, 1).
                send(w[1], GroupsProtocol.encode(new GroupsHello(w.length > 3 ? Integer.parseInt(w[2]) : 1,
                        w.length > 3 ? Integer.parseInt(w[3]) : 1)));
                return 1;
            case "action":
                send(w[1], GroupsProtocol.encode(action(w)));
                return 1;
            case "tick":
                return Integer.parseInt(w[1]);
            case "tab":
                // Splitting into three parts keeps the command's spaces: "tab Alex /groups jo"
                // completes "/groups jo".
                String typed = line.split(" ", 3)[2];
                System.out.println("  completions: " + server.func_71187_D().func_71558_b(
                        w[1].equals("console") ? server : players.get(w[1]), typed));
                return 0;
            case "repeat":
                String repeated = line.split(" +", 3)[2];
                // The inner lines' tick counts are dropped, so "repeat 3 action Alex create" sends
                // three actions before the single tick returned below.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) run(repeated.split(" +"), repeated);
                return 1;
            case "restart":
                stop();
                start();
                return 1;
            default:
                // The first word is the sender ("console" for the server), and #Name words become
                // group ids: "Alex /groups join #Foo" runs "/groups join " plus Foo's id.
                String command = resolve(line.substring(w[0].length()).trim());
                server.func_71187_D().func_71556_a(w[0].equals("console") ? server : players.get(w[0]), command);
                return 1;
        }
    }

    private static void start() {
        // Each start builds a new server on the same folder, so restart keeps only what the mod
        // wrote there.
        server = new MinecraftServer(folder);
        MOD.serverStarting(new FMLServerStartingEvent(server));
        System.out.println("server started");
    }

    /** Stopping disconnects everyone first, as a server does. */
    private static void stop() {
        // Iterates over a copy because logout removes entries from players.
        for (String name : new ArrayList<>(players.keySet())) logout(name);
        MOD.serverStopping(new FMLServerStoppingEvent());
        File store = new File(folder, "config/voice-groups.properties");
        System.out.println("server stopped; " + store + (store.isFile() ? " holds:" : " does not exist"));
        if (store.isFile()) {
            try {
                // Only the non-comment lines of the store are printed; failures are rethrown
                // unchecked because run, which calls stop, declares no checked exceptions.
                for (String l : Files.readAllLines(store.toPath())) if (!l.startsWith("#")) System.out.println("  " + l);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void logout(String name) {
        EntityPlayerMP player = players.remove(name);
        // All three name mappings are dropped before the server is told, so the name can join
        // again later with a fresh connection.
        NetworkManager client = clientEnds.remove(name);
        clients.remove(client);
        player.field_71135_a.field_147371_a.func_150718_a(null);
        server.func_71203_ab().func_72367_e(player);
    }

    private static GroupsAction action(String[] w) {
        Map<String, String> params = new HashMap<>();
        String key = null;
        // Words after the type become key=value pairs. A word without '=' continues the previous
        // value, so "name=Night Owls" gives "Night Owls". A bare "clear" sets clear to "true", and
        // words before the first key are ignored.
        for (String word : Arrays.asList(w).subList(3, w.length)) {
            int eq = word.indexOf('=');
            // eq > 0 means a word starting with '=' is not a key.
            if (eq > 0 || word.equals("clear")) {
                key = eq > 0 ? word.substring(0, eq) : word;
                params.put(key, eq > 0 ? word.substring(eq + 1) : "true");
            } else if (key != null) {
                params.put(key, params.get(key) + " " + word);
            }
        }
        String group = params.get("group");
        String permissions = params.get("permissions");
        // The type word is uppercased for valueOf, so "kick" looks up KICK, and valueOf throws
        // IllegalArgumentException if no such constant exists.
        return new GroupsAction(++requestId, GroupsAction.Type.valueOf(w[2].toUpperCase()),
                group == null ? null : group.startsWith("#") ? groupIds.get(group.substring(1)) : UUID.fromString(group),
                params.containsKey("player") ? id(params.get("player")) : null,
                params.get("name"), params.get("password"), params.containsKey("clear"),
                params.containsKey("persistent") ? Boolean.valueOf(params.get("persistent")) : null,
                permissions == null ? null
                        : permissions.isEmpty() ? new ArrayList<>() : Arrays.asList(permissions.split(",")));
    }

    private static void send(String client, byte[] payload) {
        // The payload is wrapped and sent from the named player's client end on the groups
        // channel, so the server sees it as coming from that player.
        clientEnds.get(client).func_150725_a(new FMLProxyPacket(Unpooled.wrappedBuffer(payload), GroupsProtocol.CHANNEL));
    }

    /** The client side of the groups channel: what each player's client receives. */
    @SubscribeEvent
    public void receive(FMLNetworkEvent.ClientCustomPacketEvent event) throws Exception {
        ByteBuf buf = event.packet.payload();
        byte[] data = new byte[buf.readableBytes()];
        // An absolute getBytes copies the readable bytes without moving the reader index.
        buf.getBytes(buf.readerIndex(), data);
        Object message = GroupsProtocol.decode(data);
        String who = clients.get(event.manager);
        if (message instanceof GroupsResult) {
            GroupsResult r = (GroupsResult) message;
            // Messages are buffered rather than printed so they appear after the chat that
            // printArrivals prints for the same tick.
            arrived.add("  " + who + " <- result #" + r.requestId + (r.ok ? " ok " : " refused ") + r.key + ": " + r.message);
        } else {
            arrived.add("  " + who + " <- state " + describe((GroupsState) message));
        }
    }

    private static void printArrivals() {
        // Output order is each player's chat in join order, then console chat, then channel
        // messages; each list is cleared so nothing prints twice.
        for (Map.Entry<String, EntityPlayerMP> player : players.entrySet()) {
            for (IChatComponent chat : player.getValue().received) System.out.println("  " + player.getKey() + " chat: " + text(chat));
            player.getValue().received.clear();
        }
        for (IChatComponent chat : server.received) System.out.println("  console: " + text(chat));
        server.received.clear();
        for (String line : arrived) System.out.println(line);
        arrived.clear();
    }

    private static String describe(GroupsState state) {
        StringBuilder out = new StringBuilder("caps=0x" + Integer.toHexString(state.capabilities));
        GroupsState.CurrentGroup current = state.current;
        if (current != null) {
            // Recording ids here is what gives #Name its value, and a later state naming the same
            // group overwrites the earlier id.
            groupIds.put(current.name, current.id);
            out.append(" group=").append(current.name).append(" owner=").append(current.ownerName)
                    .append(" members=").append(members(current.members)).append(" banned=").append(members(current.banned))
                    .append(current.hasPassword ? " password" : "").append(current.persistent ? " persistent" : "")
                    .append(" permissions=").append(current.permissions)
                    .append(" groupCaps=0x").append(Integer.toHexString(current.capabilities));
        }
        // browseTotal is printed before the entries, as in "browse(3): A[1/2 password]", and it
        // can differ from the number of entries listed.
        out.append(" browse(").append(state.browseTotal).append("):");
        for (GroupsState.BrowseEntry entry : state.browse) {
            groupIds.put(entry.name, entry.id);
            out.append(" ").append(entry.name).append("[").append(entry.online).append("/").append(entry.members)
                    .append(entry.hasPassword ? " password" : "").append(entry.persistent ? " persistent" : "")
                    .append(entry.joinable ? " joinable" : "").append("]");
        }
        return out.toString();
    }

    private static String members(List<GroupsState.Member> members) {
        List<String> names = new ArrayList<>();
        // Offline members are marked, as in [Alex, Bo(offline)].
        for (GroupsState.Member member : members) names.add(member.name + (member.online ? "" : "(offline)"));
        return names.toString();
    }

    /** Chat text, with the command a click would run or suggest. */
    private static String text(IChatComponent chat) {
        StringBuilder out = new StringBuilder(chat.func_150261_e());
        ClickEvent click = chat.func_150256_b().func_150235_h();
        // The click's two values are appended in braces, and siblings are then added recursively,
        // so nested components are printed in order.
        if (click != null) out.append(" {click ").append(click.func_150669_a()).append(": ").append(click.func_150668_b()).append("}");
        for (IChatComponent sibling : chat.func_150253_a()) out.append(text(sibling));
        return out.toString();
    }

    /** {@code #Name} words become the id of the group of that name. */
    private static String resolve(String text) {
        StringBuilder out = new StringBuilder();
        // A limit of -1 keeps empty words between repeated spaces, so the command's spacing is
        // kept; an unknown #Name is passed on as typed.
        for (String word : text.split(" ", -1)) {
            UUID id = word.startsWith("#") ? groupIds.get(word.substring(1)) : null;
            out.append(out.length() == 0 ? "" : " ").append(id != null ? id.toString() : word);
        }
        return out.toString();
    }

    private static UUID id(String name) {
        // The offline-mode player id made from the name, the same scheme GroupsHost.playerId uses,
        // so both examples give each name the same UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
