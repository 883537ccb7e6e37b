/*
 * Test fixture that runs the mod's init and server-start handlers on a fresh server and on this
 * JVM's game client, then drives both. Other players log in over loopback connections and announce
 * the groups protocol. "Me" logs in with this client and a voice connection that grants the groups
 * activation. Commands run on the server, and the settings screen is opened, drawn and clicked.
 * Each step ends in tick, so the next step sees the effects of the previous one. button, click,
 * type and texts search the Drawn records of a freshly drawn frame.
 */
package su.galmetia.voice.platform.forge;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.INetHandlerPlayClient;
import net.minecraft.server.MinecraftServer;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.audio.ClientCapture;
import su.galmetia.voice.platform.forge.client.connection.ClientConfig;
import su.galmetia.voice.platform.forge.client.connection.ClientConnectionState;
import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.client.gui.VoiceSettingsScreen;
import su.galmetia.voice.platform.forge.network.groups.GroupsCapabilities;
import su.galmetia.voice.platform.forge.network.groups.GroupsHello;
import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;
import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;
import su.galmetia.voice.proto.data.player.VoicePlayerInfo;
import su.galmetia.voice.proto.packets.tcp.clientbound.ConfigPacket;

/** A server and this JVM's game client, both run by the mod start, for the client tests. */
final class ClientWorld {
    final Minecraft mc = new Minecraft(854, 1200);
    final VoiceForgeMod mod = new VoiceForgeMod();
    final MinecraftServer server;
    /**
     * Filled by login and read by command to find the sender; an unknown name passes null to the
     * command manager.
     */
    final Map<String, EntityPlayerMP> players = new HashMap<>();
    /**
     * Set by open; click and type press on it, so open must run before them.
     */
    VoiceSettingsScreen screen;

    ClientWorld(File dir) {
        // The client's directory is set before init runs, and the server is built only after init,
        // then handed to serverStarting.
        mc.field_71412_D = dir;
        mod.init(new FMLInitializationEvent());
        server = new MinecraftServer(dir);
        mod.serverStarting(new FMLServerStartingEvent(server));
    }

    static UUID id(String name) {
        // A name-based UUID, so the same name always gives the same id, and the voice players of
        // connect match the players made by login.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** Another player logs in; their own groups client (elsewhere) says hello. */
    void join(String name) {
        NetworkManager client = login(name);
        // The client end gets an empty play handler before the hello is sent over it.
        client.func_150719_a(new INetHandlerPlayClient() { });
        // The hello offers the whole supported protocol range, from
        // GroupsCapabilities.MIN_PROTOCOL to MAX_PROTOCOL.
        client.func_150725_a(new FMLProxyPacket(Unpooled.wrappedBuffer(GroupsProtocol.encode(
                new GroupsHello(GroupsCapabilities.MIN_PROTOCOL, GroupsCapabilities.MAX_PROTOCOL))), GroupsProtocol.CHANNEL));
        tick();
    }

    private NetworkManager login(String name) {
        // Of the loopback pair, [1] goes to the server's player list as the player's side and [0]
        // is returned as the client end.
        NetworkManager[] connection = NetworkManager.loopback();
        EntityPlayerMP player = new EntityPlayerMP(id(name), name, false);
        players.put(name, player);
        server.func_71203_ab().func_72355_a(connection[1], player);
        return connection[0];
    }

    /** "Me" logs in with this client and its voice connection grants the groups activation. */
    ClientState connect(String... voicePlayers) {
        NetworkManager client = login("Me");
        mc.field_71439_g = new AbstractClientPlayer(id("Me"), "Me");
        mc.field_71441_e = new WorldClient();
        ClientState state = VoiceForgeClient.get().state();
        // Two activations, proximity and the groups one, so the groups client finds its activation
        // in the config.
        ConfigPacket config = new ConfigPacket(Arrays.asList(new VoiceActivation("proximity", 1, true, true),
                new VoiceActivation(ClientGroups.NAME, 10, false, false)));
        ClientConnectionState connection = new ClientConnectionState(new ClientConfig(config),
                new InetSocketAddress("localhost", 60606), new ClientCapture.Output() {
                    public void audio(UUID activationId, long sequence, byte[] pcm) { }
                    public void end(UUID activationId, long sequence) { }
                });
        // Each listed name is added with id(name), so it matches a player that logged in under
        // that name.
        for (String name : voicePlayers) connection.addPlayer(new VoicePlayerInfo(id(name), name));
        state.setConnection(connection);
        // The play handler is built on the client end of Me's login connection.
        new NetHandlerPlayClient(mc, client);
        tick();
        return state;
    }

    void command(String player, String line) {
        server.func_71187_D().func_71556_a(players.get(player), line);
        tick();
    }

    /** A second of server time (the server limits each player's actions per second), then a client tick. */
    void tick() {
        // Twenty server ticks make up the second.
        for (int i = 0; i < 20; i++) server.func_71217_p();
        mc.func_71407_l();
    }

    void open() {
        screen = new VoiceSettingsScreen(null, VoiceForgeClient.get().state());
        mc.func_147108_a(screen);
    }

    List<Drawn> frame() {
        // Cleared first so Drawn.FRAME holds only this frame; it is copied because the next frame
        // clears it again.
        Drawn.clear();
        mc.drawScreen();
        return new ArrayList<>(Drawn.FRAME);
    }

    static String plain(String text) {
        return text == null ? null : text.replaceAll("\u00a7.", "").trim();
    }

    /** The button of that label; "label#2" is the second one. */
    Drawn button(String label) {
        int hash = label.lastIndexOf('#');
        // Example: "Join#2" gives hash 4, skip 1 and text "Join". Without a '#', skip is 0.
        int skip = hash < 0 ? 0 : Integer.parseInt(label.substring(hash + 1)) - 1;
        String text = hash < 0 ? label : label.substring(0, hash);
        // skip-- is compared before it drops, so the first match with skip 1 only lowers it to 0
        // and the second match returns.
        for (Drawn d : frame()) if (d.kind == Drawn.Kind.BUTTON && text.equals(plain(d.text)) && skip-- == 0) return d;
        return null;
    }

    void click(String label) {
        Drawn button = button(label);
        if (button == null) throw new AssertionError("no button " + label + " in " + texts());
        // Presses one pixel inside the button's top-left corner with mouse button 0.
        screen.mouseDown(button.x + 1, button.y + 1, 0);
    }

    /** Clicks the n-th text field and types the text at its end. */
    void type(int field, String text) {
        int n = 0;
        for (Drawn d : frame()) {
            // Text fields are recognised as opaque black rectangles in drawing order, and n++ is
            // compared before it rises, so field 0 is the first such rectangle.
            if (d.kind == Drawn.Kind.RECT && d.color == 0xFF000000 && n++ == field) {
                screen.mouseDown(d.x + 1, d.y + 1, 0);
                // Each character is sent with key code 0.
                for (char c : text.toCharArray()) screen.keyDown(c, 0);
                return;
            }
        }
        throw new AssertionError("no field " + field);
    }

    List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Tooltip texts are collected alongside plain texts, also with formatting codes removed.
        for (Drawn d : frame()) if (d.kind == Drawn.Kind.TEXT || d.kind == Drawn.Kind.TOOLTIP) texts.add(plain(d.text));
        return texts;
    }
}
