/*
 * Starts a client world and checks that the mod start joins the client to the groups channel,
 * loads the groups state after the server's answer, fills the groups tab and draws the HUD
 * overlay. It also confirms that the start writes the default language file into the config
 * directory.
 */
package su.galmetia.voice.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Drawn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.galmetia.voice.platform.forge.client.groups.ClientGroups;

class VoiceForgeClientTest {

    /** The mod start joins the client to the channel; the hello brings the state; HUD, tab and texts are there. */
    @Test
    void clientStartTalksToTheServer(@TempDir Path dir) {
        ClientWorld world = new ClientWorld(dir.toFile());
        assertTrue(new File(dir.toFile(), "config/voice-lang/en_us.lang").isFile());
        // No state has come from a server yet, so the groups client is not loaded.
        assertFalse(ClientGroups.get().loaded());

        world.join("Alice");
        world.command("Alice", "/groups create name Fun");
        world.connect("Alice");
        // Connecting sends the hello, and the server's reply marks the state loaded with Fun in
        // the browse list.
        assertTrue(ClientGroups.get().loaded());
        assertEquals("Fun", ClientGroups.get().state().browse.get(0).name);

        world.open();
        List<String> texts = world.texts();
        assertTrue(texts.contains("Available groups"), texts.toString());
        assertTrue(texts.contains("Fun"), texts.toString());
        assertNotNull(world.button("Create group"));

        world.click("Join");
        world.tick();
        assertEquals("Fun", ClientGroups.get().current().name);
        // the HUD overlay, registered by the start, draws the group
        world.mc.func_147108_a(null);
        // Drawn.FRAME records every draw call, so clearing it keeps only what the HUD draws next.
        Drawn.clear();
        world.mc.drawHud();
        List<String> hud = new ArrayList<>();
        for (Drawn d : Drawn.FRAME) if (d.kind == Drawn.Kind.TEXT) hud.add(d.text);
        // Both online members of Fun are drawn, Alice first and the local player Me second.
        assertEquals(java.util.Arrays.asList("Alice", "Me"), hud);
    }
}
