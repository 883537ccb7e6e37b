/*
 * Tests the group HUD overlay and its edit screen. joined builds a client with the local player
 * Me, a voice connection holding proximity and groups activations, and a group of Me, Bob and the
 * offline Carl. overlay fires one post-render event through a new GroupHud and returns the
 * recorded draws. The options set on ClientState, such as visibility, style, opacity and
 * placement, decide what is drawn and where. The edit screen is driven by mouse events and saves
 * placement to the same properties file a new ClientState reads back.
 */
package su.galmetia.voice.platform.forge.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.gui.Drawn;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.galmetia.voice.platform.forge.client.ClientState;
import su.galmetia.voice.platform.forge.client.audio.ClientCapture;
import su.galmetia.voice.platform.forge.client.connection.ClientConfig;
import su.galmetia.voice.platform.forge.client.connection.ClientConnectionState;
import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.client.gui.GroupHudEditScreen;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;
import su.galmetia.voice.proto.data.audio.capture.VoiceActivation;
import su.galmetia.voice.proto.data.audio.source.PlayerSourceInfo;
import su.galmetia.voice.proto.data.player.VoicePlayerInfo;
import su.galmetia.voice.proto.packets.tcp.clientbound.ConfigPacket;

class GroupHudTest {
    /**
     * Capture output is not checked here, so audio and end calls are dropped.
     */
    private static final ClientCapture.Output NO_OUTPUT = new ClientCapture.Output() {
        public void audio(UUID activationId, long sequence, byte[] pcm) { }
        public void end(UUID activationId, long sequence) { }
    };

    private final UUID self = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();

    /**
     * bobOnline decides whether anyone besides Me is online. Carl is always offline.
     */
    private ClientState joined(File file, boolean bobOnline) {
        Minecraft mc = new Minecraft(854, 480);
        mc.field_71439_g = new AbstractClientPlayer(self, "Me");
        ClientState state = new ClientState(file);
        ConfigPacket config = new ConfigPacket(Arrays.asList(new VoiceActivation("proximity", 1, true, true),
                new VoiceActivation(ClientGroups.NAME, 10, false, false)));
        state.setConnection(new ClientConnectionState(new ClientConfig(config), new InetSocketAddress(0), NO_OUTPUT));
        ClientGroups.get().accept(new GroupsState(0, 0, 32, new GroupsState.CurrentGroup(UUID.randomUUID(), "Team",
                self, "Me", false, false, Collections.<String>emptyList(),
                Arrays.asList(new GroupsState.Member(self, "Me", true), new GroupsState.Member(bob, "Bob", bobOnline),
                        new GroupsState.Member(UUID.randomUUID(), "Carl", false)),
                Collections.<GroupsState.Member>emptyList(), 0), Collections.<GroupsState.BrowseEntry>emptyList(), 0));
        return state;
    }

    /**
     * Clears the draw log first so the returned list holds only this overlay's draws.
     */
    private static List<Drawn> overlay(ClientState state) {
        Drawn.clear();
        RenderGameOverlayEvent parent = new RenderGameOverlayEvent(0f, new ScaledResolution(null, 854, 480), 0, 0);
        new GroupHud(state).onOverlay(new RenderGameOverlayEvent.Post(parent, RenderGameOverlayEvent.ElementType.ALL));
        return new ArrayList<>(Drawn.FRAME);
    }

    private static List<String> texts(List<Drawn> drawn) {
        List<String> texts = new ArrayList<>();
        for (Drawn d : drawn) if (d.kind == Drawn.Kind.TEXT) texts.add(d.text);
        return texts;
    }

    /** The online members are drawn at the anchored corner, by visibility, style and opacity; speaking is marked. */
    @Test
    void drawsTheGroupByItsOptions(@TempDir Path dir) {
        // Carl is offline and not drawn, and Me comes before Bob.
        ClientState state = joined(dir.resolve("client.properties").toFile(), true);
        List<Drawn> drawn = overlay(state);
        assertEquals(Arrays.asList("Me", "Bob"), texts(drawn));
        // The first draw is the background rectangle of the plate.
        Drawn background = drawn.get(0);
        // top-right, 4px in: 2 padding + 18 head + 3 gap + "Bob"/"Me" <= 18px + 2 padding = 43 wide
        assertEquals(427 - 4 - 43, background.x);
        assertEquals(4, background.y);
        // A colour of 64 << 24 is alpha 64 with RGB zero.
        assertEquals(64 << 24, background.color);

        state.setGroupHudStyle(HudOptions.OverlayStyle.NAME);
        state.setGroupHudBackgroundOpacity(0);
        // A player source on the groups line that gets audio marks Bob as speaking.
        UUID source = UUID.randomUUID();
        state.getConnection().getSources().update(new PlayerSourceInfo(source, ClientGroups.LINE_ID,
                new VoicePlayerInfo(bob, "Bob")));
        state.getConnection().getSources().audio(source);
        drawn = overlay(state);
        assertEquals(Arrays.asList("Me", "Bob"), texts(drawn));
        // no background, no heads: only Bob's speaking underline is a rectangle
        long rects = drawn.stream().filter(d -> d.kind == Drawn.Kind.RECT).count();
        assertEquals(1, rects);

        state.setGroupHudVisibility(HudOptions.GroupOverlayVisibility.OFF);
        assertTrue(overlay(state).isEmpty());
    }

    /** With nobody else online, WHEN_OTHERS_ONLINE hides the HUD. */
    @Test
    void hidesWhenAlone(@TempDir Path dir) {
        // Bob is offline, so Me is the only online member.
        ClientState state = joined(dir.resolve("client.properties").toFile(), false);
        state.setGroupHudVisibility(HudOptions.GroupOverlayVisibility.WHEN_OTHERS_ONLINE);
        assertTrue(overlay(state).isEmpty());
        state.setGroupHudVisibility(HudOptions.GroupOverlayVisibility.ALWAYS);
        assertEquals(Collections.singletonList("Me"), texts(overlay(state)));
    }

    /** The edit screen drags the plate to a new corner; Done saves it, Reset returns to the default. */
    @Test
    void editScreenDragsAndSaves(@TempDir Path dir) {
        File file = dir.resolve("client.properties").toFile();
        ClientState state = joined(file, true);
        Minecraft mc = Minecraft.func_71410_x();
        GroupHudEditScreen screen = new GroupHudEditScreen(null, state);
        mc.func_147108_a(screen);

        // the preview plate sits top-right: 91 wide (PlayerThree), 4px in
        screen.mouseDown(340, 10, 0);
        screen.mouseDrag(20, 230, 0, 100);
        screen.mouseUp(20, 230, 0);
        click(mc, screen, "Done");
        // The drop is stored as the bottom-left anchor with offsets 12 and -4, and a fresh
        // ClientState reads it back from the file.
        assertEquals(new GroupHudPosition.Placement(GroupHudPosition.Anchor.BOTTOM_LEFT, 12, -4),
                new ClientState(file).getGroupHudPlacement());

        // The screen is shown again before Reset so its buttons are drawn and clickable.
        mc.func_147108_a(screen);
        click(mc, screen, "Reset");
        click(mc, screen, "Done");
        assertEquals(GroupHudPosition.DEFAULT, new ClientState(file).getGroupHudPlacement());
    }

    /**
     * Renders the screen to record its buttons, then presses one pixel inside the first button
     * with the label. It throws when no such button was drawn.
     */
    private static void click(Minecraft mc, GroupHudEditScreen screen, String label) {
        Drawn.clear();
        screen.func_73863_a(0, 0, 0f);
        for (Drawn d : new ArrayList<>(Drawn.FRAME)) {
            if (d.kind == Drawn.Kind.BUTTON && d.text.equals(label)) {
                screen.mouseDown(d.x + 1, d.y + 1, 0);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
