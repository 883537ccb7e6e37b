/*
 * Drives the voice mod's legacy Forge client and a local server in one JVM from scripted stdin
 * lines, and prints what each step leaves drawn. main starts the mod, the server and the client
 * state and connects "Me". For each line it then calls run, tick and print in that order, so every
 * command is followed by ticks and a fresh printout. The static fields carry state between these
 * steps: players by name, the source UUIDs chosen for speakers, and the lag flag that tick reads.
 * Screen queries redraw into Drawn.FRAME and search the recorded shapes for buttons, fields, text
 * and tooltips.
 */
package examples;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.Drawn;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

import su.galmetia.voice.platform.forge.VoiceForgeClient;
import su.galmetia.voice.platform.forge.VoiceForgeMod;
import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.audio.ClientCapture;
import su.galmetia.voice.platform.forge.client.connection.ClientConfig;
import su.galmetia.voice.platform.forge.client.connection.ClientConnectionState;
import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.client.gui.VoiceSettingsScreen;
import su.galmetia.voice.platform.forge.client.hud.HudOptions;
import su.galmetia.voice.platform.forge.network.groups.GroupsCapabilities;
import su.galmetia.voice.platform.forge.network.groups.GroupsHello;
import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;
import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;
import su.galmetia.voice.proto.data.audio.source.PlayerSourceInfo;
import su.galmetia.voice.proto.data.player.VoicePlayerInfo;
import su.galmetia.voice.proto.packets.tcp.clientbound.ConfigPacket;

/**
 * The host's part for the legacy Forge client: a 1.7.10 server and this JVM's game client, both
 * run by the mod start; "Me" is connected and has the voice settings open on the groups tab.
 * After each stdin line the server runs a second of ticks, the client ticks, and the open screen
 * and the group HUD are printed as the stand-in renderer drew them. Lines:
 * <pre>
 * join NAME                 another player logs in (their groups client elsewhere says hello)
 * as NAME /groups ...       a command typed by that player
 * click LABEL[#N]           click the (N-th) button of that label on the open screen
 * hover LABEL[#N]           point at it and show its tooltip ("hover field N": the N-th text field)
 * type N TEXT               click the N-th text field (from 0) and type TEXT at its end
 * key enter|escape|back     press a key
 * drag X1 Y1 X2 Y2          drag with the mouse on the open screen
 * speak NAME | quiet NAME   NAME's voice starts / stops arriving on the groups line
 * talk | release            hold / release your groups push-to-talk key (a chunk is captured)
 * option visibility|style|opacity VALUE
 * lang CODE                 switch the game language
 * langline CODE KEY=TEXT    the user adds a line to their CODE.lang in the language folder
 * wait MS                   the client's clock moves on
 * lag on|off                the server stops / resumes ticking
 * </pre>
 * Args: [folder] (default: a new temporary folder).
 */
public final class ForgeClientExample {
    /**
     * One capture chunk of 960 samples, filled with a non-zero constant in main; release processes
     * an all-zero chunk of the same length instead.
     */
    private static final short[] CHUNK = new short[960];
    /**
     * Insertion order is kept, so chat is printed player by player in login order.
     */
    private static final Map<String, EntityPlayerMP> players = new LinkedHashMap<>();
    /**
     * Each name keeps its UUID, so speak and quiet for one player refer to the same source.
     */
    private static final Map<String, UUID> sources = new HashMap<>();
    private static Minecraft mc;
    private static MinecraftServer server;
    private static ClientState state;
    /**
     * Set by "lag on"; while it is true, tick skips the server ticks but still ticks the client.
     */
    private static boolean lag;

    public static void main(String[] args) throws Exception {
        // The fill happens before any input line, so the first talk already captures a non-zero
        // chunk.
        Arrays.fill(CHUNK, (short) 8000);
        // Without an argument a new temporary folder is used; it is printed so the files written
        // by langline can be found.
        File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("forge-client").toFile();
        System.out.println("folder: " + folder);
        mc = new Minecraft(854, 1000);
        // langline later writes under the folder kept in field_71412_D.
        mc.field_71412_D = folder;
        VoiceForgeMod mod = new VoiceForgeMod();
        mod.init(new FMLInitializationEvent());
        server = new MinecraftServer(folder);
        mod.serverStarting(new FMLServerStartingEvent(server));
        // The client state is fetched only after the mod's init and the server start; run and
        // print use it for the rest of the program.
        state = VoiceForgeClient.get().state();
        connect();
        mc.func_147108_a(new VoiceSettingsScreen(null, state));
        print();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines and lines starting with # are skipped without a
        // tick or a print.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println();
            System.out.println("> " + line);
            // The raw line is passed along with the words for commands whose argument may hold
            // spaces, such as click, type and langline.
            run(line.split(" +"), line);
            tick();
            print();
        }
    }

    /** "Me" logs in; the voice server grants the proximity and groups activations. */
    private static void connect() {
        // login registers Me on the server and returns the client end of a loopback pair.
        NetworkManager client = login("Me");
        mc.field_71439_g = new AbstractClientPlayer(id("Me"), "Me");
        mc.field_71441_e = new WorldClient();
        // Two activations are granted: proximity, and groups under ClientGroups.NAME. activation()
        // maps their ids back to these names in the voice out lines.
        ConfigPacket config = new ConfigPacket(Arrays.asList(new VoiceActivation("proximity", 1, true, true),
                new VoiceActivation(ClientGroups.NAME, 10, false, false)));
        ClientConnectionState connection = new ClientConnectionState(new ClientConfig(config),
                new InetSocketAddress("localhost", 60606), new ClientCapture.Output() {
                    // This Output prints each captured chunk with its activation name, sequence
                    // number and byte count, and end prints the sequence at which a stream ends.
                    public void audio(UUID activation, long sequence, byte[] pcm) {
                        System.out.println("  voice out: " + activation(activation) + " #" + sequence + " " + pcm.length + " bytes");
                    }

                    public void end(UUID activation, long sequence) {
                        System.out.println("  voice out: " + activation(activation) + " #" + sequence + " end");
                    }
                });
        connection.addPlayer(new VoicePlayerInfo(id("Me"), "Me"));
        state.setConnection(connection);
        new NetHandlerPlayClient(mc, client);
        // A first tick lets the server and the client handle the login before main opens the
        // settings screen.
        tick();
    }

    private static void run(String[] w, String line) throws Exception {
        // The screen is read before the command runs, so lang can pass this same object back
        // afterwards.
        GuiScreen screen = mc.field_71462_r;
        switch (w[0]) {
            case "join": {
                NetworkManager client = login(w[1]);
                // The joining player's client end gets an empty handler and sends a GroupsHello
                // spanning MIN_PROTOCOL to MAX_PROTOCOL, so the server sees a groups client for
                // that player.
                client.func_150719_a(new INetHandlerPlayClient() { });
                client.func_150725_a(new FMLProxyPacket(Unpooled.wrappedBuffer(GroupsProtocol.encode(
                        new GroupsHello(GroupsCapabilities.MIN_PROTOCOL, GroupsCapabilities.MAX_PROTOCOL))), GroupsProtocol.CHANNEL));
                // The player is also added to Me's connection, so Me's client knows them by id and
                // name.
                state.getConnection().addPlayer(new VoicePlayerInfo(id(w[1]), w[1]));
                break;
            }
            case "as":
                // Everything from the first slash onward is the command, and #current is resolved
                // before the server runs it for that player, as in "as Bob /groups join #current".
                server.func_71187_D().func_71556_a(players.get(w[1]), resolve(line.substring(line.indexOf('/'))));
                break;
            case "click": {
                // substring(6) drops "click " so a label with spaces stays whole, e.g. "click
                // Leave group#2".
                Drawn button = button(line.substring(6));
                if (button == null) break;
                // A disabled button still gets a press and release one unit inside its corner, and
                // is then hovered so that its tooltip is printed.
                if (!button.enabled) System.out.println("  (disabled)");
                screen.mouseDown(button.x + 1, button.y + 1, 0);
                screen.mouseUp(button.x + 1, button.y + 1, 0);
                if (!button.enabled) hover(button);
                break;
            }
            case "hover": {
                // "hover field N" picks the N-th text field; any other argument is read as a
                // button label, again after the six characters of "hover ".
                Drawn button = w[1].equals("field") && w.length == 3 ? field(Integer.parseInt(w[2])) : button(line.substring(6));
                if (button != null) hover(button);
                break;
            }
            case "type":
                // The text starts one character after the number, found from index 5, past "type
                // ", so "type 0 a b" types "a b".
                type(Integer.parseInt(w[1]), line.substring(line.indexOf(w[1], 5) + w[1].length() + 1));
                break;
            case "key":
                // enter gives key code 28, escape gives 1, and any other word gives 14; the
                // character is passed as zero.
                int key = w[1].equals("enter") ? 28 : w[1].equals("escape") ? 1 : 14;
                screen.keyDown('\0', key);
                break;
            case "drag":
                int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]), x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
                screen.mouseDown(x1, y1, 0);
                // The drag is a single move from the press point to the end point, followed by a
                // release there.
                screen.mouseDrag(x2, y2, 0, 200);
                screen.mouseUp(x2, y2, 0);
                break;
            case "speak": {
                UUID source = sources.computeIfAbsent(w[1], name -> UUID.randomUUID());
                // The source is declared on the groups line with the speaker's info before audio
                // is signalled for it.
                state.getConnection().getSources().update(new PlayerSourceInfo(source, ClientGroups.LINE_ID,
                        new VoicePlayerInfo(id(w[1]), w[1])));
                state.getConnection().getSources().audio(source);
                break;
            }
            case "quiet":
                // For a name that never spoke, the map gives null and null is passed to end.
                state.getConnection().getSources().end(sources.get(w[1]));
                break;
            case "talk":
            case "release":
                // The groups id is derived from its name, the same id that activation() recognises
                // when printing voice out lines.
                UUID groups = VoiceActivation.generateId(ClientGroups.NAME);
                state.getConnection().getCapture().setPushToTalk(groups, w[0].equals("talk"));
                // talk processes CHUNK with push-to-talk on; release processes a zero chunk of the
                // same length with it off, both at the client's current time.
                state.getConnection().getCapture().process(w[0].equals("talk") ? CHUNK : new short[960], Minecraft.func_71386_F());
                break;
            case "option":
                // visibility and style take enum constant names exactly as written; any other
                // option word is read as the opacity number.
                if (w[1].equals("visibility")) state.setGroupHudVisibility(HudOptions.GroupOverlayVisibility.valueOf(w[2]));
                else if (w[1].equals("style")) state.setGroupHudStyle(HudOptions.OverlayStyle.valueOf(w[2]));
                else state.setGroupHudBackgroundOpacity(Integer.parseInt(w[2]));
                break;
            case "lang":
                // After the code is set and func_110436_a runs, the screen that was open before
                // the line is passed back to func_147108_a, as main does to open it.
                mc.field_71474_y.field_74363_ab = w[1];
                mc.func_110436_a();
                if (screen != null) mc.func_147108_a(screen);
                break;
            case "langline":
                try {
                    // The text from KEY onward is appended as one line to CODE.lang under
                    // config/voice-lang, creating the file if needed. A missing folder makes the
                    // write fail, and the failure is rethrown unchecked.
                    Files.write(new File(mc.field_71412_D, "config/voice-lang/" + w[1] + ".lang").toPath(),
                            (line.substring(line.indexOf(w[2])) + "\n").getBytes(StandardCharsets.UTF_8),
                            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                } catch (java.io.IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            case "wait":
                // Only the client's clock moves; nothing ticks until the usual tick after this
                // line.
                Minecraft.advanceClock(Long.parseLong(w[1]));
                break;
            case "lag":
                lag = w[1].equals("on");
                break;
            default:
                System.out.println("  unknown line");
        }
        // The pointer is reset after every command, so a hover affects only the frames drawn
        // during that command.
        mc.mouseX = 0;
        mc.mouseY = 0;
    }

    private static NetworkManager login(String name) {
        // Of the two linked ends, [1] goes to the server with the new player and [0] is returned
        // as the client's end.
        NetworkManager[] connection = NetworkManager.loopback();
        EntityPlayerMP player = new EntityPlayerMP(id(name), name, false);
        // Logging in a name again replaces its entry, so chat is then printed for the newest
        // player object.
        players.put(name, player);
        server.func_71203_ab().func_72355_a(connection[1], player);
        return connection[0];
    }

    private static void tick() {
        // The server runs 20 ticks per line unless lag is on; the client ticks once either way.
        if (!lag) for (int i = 0; i < 20; i++) server.func_71217_p();
        mc.func_71407_l();
    }

    private static UUID id(String name) {
        // Name-based UUIDs give a player the same id on every call and every run, so the server
        // and client sides agree.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** "#current" stands for the id of the group this client is in. */
    private static String resolve(String command) {
        // With no current group the command passes through unchanged and #current stays literal.
        return ClientGroups.get().current() == null ? command
                : command.replace("#current", ClientGroups.get().current().id.toString());
    }

    private static String activation(UUID id) {
        // Any id other than proximity or groups is printed as its UUID.
        return id.equals(VoiceActivation.PROXIMITY_ID) ? "proximity" : id.equals(VoiceActivation.generateId(ClientGroups.NAME)) ? "groups" : id.toString();
    }

    private static String plain(String text) {
        // Drops each section sign together with the character after it, then trims; null becomes
        // an empty string.
        return text == null ? "" : text.replaceAll("\u00a7.", "").trim();
    }

    private static List<Drawn> screenFrame() {
        // The recorder is cleared first so that the frame holds only this draw; a copy is returned
        // because the next draw clears FRAME again.
        Drawn.clear();
        mc.drawScreen();
        return new ArrayList<>(Drawn.FRAME);
    }

    private static Drawn button(String label) {
        // A trailing #N selects the N-th match counting from 1, so "OK#2" passes over one OK
        // button. skip-- runs only after the other tests succeed, so only matching buttons are
        // counted.
        int hash = label.lastIndexOf('#');
        int skip = hash < 0 ? 0 : Integer.parseInt(label.substring(hash + 1)) - 1;
        String text = hash < 0 ? label : label.substring(0, hash);
        for (Drawn d : screenFrame()) if (d.kind == Drawn.Kind.BUTTON && text.equals(plain(d.text)) && skip-- == 0) return d;
        System.out.println("  no button " + label);
        return null;
    }

    private static void hover(Drawn button) {
        // The pointer is placed one unit inside the button's corner, and the frame is redrawn so
        // that any tooltip drawn for it is printed.
        mc.mouseX = button.x + 1;
        mc.mouseY = button.y + 1;
        for (Drawn d : screenFrame()) if (d.kind == Drawn.Kind.TOOLTIP) System.out.println("  tooltip: " + plain(d.text));
    }

    private static Drawn field(int field) {
        int n = 0;
        // Text fields are rects of color 0xFF000000, counted from 0 in draw order, so field 1 is
        // the second such rect.
        for (Drawn d : screenFrame()) if (d.kind == Drawn.Kind.RECT && d.color == 0xFF000000 && n++ == field) return d;
        System.out.println("  no field " + field);
        return null;
    }

    private static void type(int field, String text) {
        Drawn d = field(field);
        if (d == null) return;
        // A press inside the field comes before the keys, so the characters go to that field; each
        // one is sent with key code 0.
        mc.field_71462_r.mouseDown(d.x + 1, d.y + 1, 0);
        for (char c : text.toCharArray()) mc.field_71462_r.keyDown(c, 0);
    }

    private static void print() {
        for (Map.Entry<String, EntityPlayerMP> player : players.entrySet()) {
            // Each player's received chat is printed once and then cleared, so the next print
            // shows only new lines.
            for (IChatComponent chat : player.getValue().received) System.out.println("  " + player.getKey() + " chat: " + plain(chat.func_150260_c()));
            player.getValue().received.clear();
        }
        GuiScreen screen = mc.field_71462_r;
        System.out.println("  screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) printScreen(screenFrame());

        Drawn.clear();
        // The HUD is drawn into its own cleared frame, apart from the screen.
        mc.drawHud();
        List<Drawn> hud = new ArrayList<>(Drawn.FRAME);
        if (hud.isEmpty()) {
            System.out.println("  hud: (nothing drawn)");
            return;
        }
        StringBuilder out = new StringBuilder("  hud:");
        Drawn first = hud.get(0);
        // A first shape that is a rect and not 0xFFFFFFFF is reported as the HUD box. Its top byte
        // becomes a percentage, e.g. 0x80 gives round(128 / 2.55) = 50%.
        if (first.kind == Drawn.Kind.RECT && first.color != 0xFFFFFFFF) {
            out.append(" box ").append(first.width).append('x').append(first.height).append(" at (").append(first.x)
                    .append(',').append(first.y).append(") opacity ").append(Math.round((first.color >>> 24) / 2.55)).append('%');
        }
        // Each text shape is printed as one row with its position.
        for (Drawn d : hud) {
            if (d.kind != Drawn.Kind.TEXT) continue;
            // a speaking row has white marks: its head's outline (from 5px above the name) or its underline
            boolean speaking = false;
            for (Drawn mark : hud) {
                int dy = mark.y - d.y;
                if (mark.kind == Drawn.Kind.RECT && mark.color == 0xFFFFFFFF && (dy == -5 || dy == -4 || dy == 9 || dy == 11)) speaking = true;
            }
            out.append(" | ").append(d.text).append(" @(").append(d.x).append(',').append(d.y).append(')').append(speaking ? " speaking" : "");
        }
        System.out.println(out);
    }

    /** The frame as lines of text: [button], [button](off), {field}, plain text; tooltips last. */
    private static void printScreen(List<Drawn> frame) {
        // Buttons and rects of color 0xFF000000 are boxes. Text inside any box is not listed on
        // its own, since item() prints a box together with its text.
        List<Drawn> boxes = new ArrayList<>();
        List<Drawn> items = new ArrayList<>();
        List<String> tooltip = new ArrayList<>();
        for (Drawn d : frame) {
            if (d.kind == Drawn.Kind.BUTTON || d.kind == Drawn.Kind.RECT && d.color == 0xFF000000) {
                boxes.add(d);
                items.add(d);
            } else if (d.kind == Drawn.Kind.TOOLTIP) {
                tooltip.add(plain(d.text));
            }
        }
        for (Drawn d : frame) {
            if (d.kind != Drawn.Kind.TEXT) continue;
            boolean inside = false;
            for (Drawn box : boxes) inside |= box.contains(d.x, d.y);
            if (!inside) items.add(d);
        }
        // Items are sorted by y and grouped into lines: an item more than 8 below the first item
        // of the current line starts a new one, so y 20, 26 and 28 share a line and 30 starts
        // another.
        items.sort(Comparator.comparingInt((Drawn d) -> d.y));
        List<List<Drawn>> lines = new ArrayList<>();
        int lineY = 0;
        for (Drawn d : items) {
            if (lines.isEmpty() || d.y - lineY > 8) {
                lines.add(new ArrayList<Drawn>());
                lineY = d.y;
            }
            lines.get(lines.size() - 1).add(d);
        }
        for (List<Drawn> line : lines) {
            // Within a line, items are written left to right by x.
            line.sort(Comparator.comparingInt((Drawn d) -> d.x));
            StringBuilder out = new StringBuilder("   ");
            for (Drawn d : line) out.append(' ').append(item(d, frame));
            System.out.println(out);
        }
        // All tooltips are joined on one line, separated by " / ".
        if (!tooltip.isEmpty()) System.out.println("   tooltip: " + String.join(" / ", tooltip));
    }

    private static String item(Drawn d, List<Drawn> frame) {
        if (d.kind == Drawn.Kind.BUTTON) return "[" + plain(d.text) + "]" + (d.enabled ? "" : "(off)");
        if (d.kind == Drawn.Kind.RECT) {
            String text = "";
            // A field shows the last text drawn at a point inside it, or empty braces if there is
            // none.
            for (Drawn t : frame) if (t.kind == Drawn.Kind.TEXT && d.contains(t.x, t.y)) text = plain(t.text);
            return "{" + text + "}";
        }
        return plain(d.text);
    }
}
