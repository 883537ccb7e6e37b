/*
 * Drives the groups tab of a simulated client against a real server through ClientWorld, clicking
 * buttons and typing into fields by index, then checks what the tab shows and what ClientGroups
 * holds. Each world.tick() lets the server answer the action just sent, so the assertions after a
 * tick see the server's result. The steps run in order and share one world: join with a password,
 * create and edit a group, manage Bob, time out a request, and delete with two clicks.
 */
package su.galmetia.voice.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.galmetia.voice.platform.forge.client.groups.ClientGroups;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

class GroupsTabTest {
    /**
     * ClientGroups is a process-wide singleton, so this field reads the same state the tab in the
     * world below updates.
     */
    private final ClientGroups groups = ClientGroups.get();

    private void assertShown(ClientWorld world, String text) {
        List<String> texts = world.texts();
        // The message lists every text that is shown, so a failure shows what the tab drew in
        // place of the expected text.
        assertTrue(texts.contains(text), text + " not in " + texts);
    }

    /** Every action of the groups tab is sent to the server and its answer shown; busy and timed-out states. */
    @Test
    void tabSendsActionsAndShowsResults(@TempDir Path dir) {
        // Alice creates a password group Fun, then this client connects with Alice and Bob online
        // and opens the groups tab.
        ClientWorld world = new ClientWorld(dir.toFile());
        world.join("Alice");
        world.command("Alice", "/groups create name Fun password pw");
        world.connect("Alice", "Bob");
        world.join("Bob");
        world.open();

        // join with a password: refused, then accepted
        world.click("Join");
        assertShown(world, "Enter the password of Fun");
        world.type(0, "nope");
        world.click("Join");
        // Right after the second click, the request is in flight: the tab shows the waiting text
        // and disables Join until a tick brings the answer.
        assertShown(world, "Waiting for the server...");
        assertFalse(world.button("Join").enabled);
        world.tick();
        assertFalse(groups.lastResult().ok);
        // The refusal text is shown without formatting codes, so it is compared through
        // ClientWorld.plain.
        assertShown(world, ClientWorld.plain(groups.lastResult().message));
        world.type(0, "pw");
        world.click("Join");
        world.tick();
        assertEquals("Fun", groups.current().name);
        assertNull(world.button("Kick"), "a plain member gets no kick buttons");
        world.click("Leave group");
        world.tick();
        assertNull(groups.current());

        // create: the persistent flag is not this player's to set
        world.click("Create group");
        // The persistent toggle, showing OFF, stays disabled for this player.
        assertFalse(world.button("OFF").enabled);
        // Typing appends to the field, so "T" plus "eam" reads "Team". Only a group named Team
        // exists after the tick, so the click with "T" alone made none.
        world.type(0, "T");
        world.click("Create");
        world.type(0, "eam");
        world.click("Create");
        world.tick();
        GroupsState.CurrentGroup team = groups.current();
        assertEquals("Team", team.name);
        // "Me" is the local player of the world, so creating the group made this client its owner.
        assertTrue(team.isOwner(ClientWorld.id("Me")));

        // settings: rename, password set and clear, permissions
        world.type(0, "2");
        world.click("Save");
        world.tick();
        world.type(1, "secret");
        world.click("Set");
        world.tick();
        assertTrue(groups.current().hasPassword);
        world.click("Clear");
        world.tick();
        assertFalse(groups.current().hasPassword);
        assertEquals("Team2", groups.current().name);

        // invite Bob from the voice players, then kick, ban, unban and transfer
        world.click("Pick a player v");
        world.click("Bob");
        world.click("Invite");
        world.tick();
        assertTrue(groups.lastResult().ok, groups.lastResult().message);
        // team.id was read before the rename and stays valid. Bob rejoins by command before each
        // owner action, because kick and ban take him out.
        world.command("Bob", "/groups join " + team.id);
        world.click("Kick");
        world.tick();
        assertEquals(1, groups.current().members.size());
        world.command("Bob", "/groups join " + team.id);
        world.click("Ban");
        world.tick();
        assertEquals("Bob", groups.current().banned.get(0).name);
        world.click("Unban");
        world.tick();
        assertTrue(groups.current().banned.isEmpty());
        world.command("Bob", "/groups join " + team.id);
        // A second player picker is labelled with a "#2" suffix. This one feeds Transfer, the
        // first one feeds Invite.
        world.click("Pick a player v#2");
        world.click("Bob");
        world.click("Transfer");
        world.tick();
        assertTrue(groups.current().isOwner(ClientWorld.id("Bob")));
        // After the transfer Bob owns the group, so this client no longer gets the delete button.
        assertNull(world.button("Delete group"), "only the owner may delete");

        // a reply that never comes times out
        world.click("Leave group");
        // The clock moves past the request timeout and the client steps once before any server
        // tick, so the timeout message appears before the leave is answered. The next tick then
        // applies it.
        Minecraft.advanceClock(ClientGroups.REQUEST_TIMEOUT_MS);
        world.mc.func_71407_l();
        assertShown(world, "The server did not answer.");
        world.tick();
        assertNull(groups.current());

        // delete takes two clicks
        world.click("Create group");
        world.type(0, "Solo");
        world.click("Create");
        world.tick();
        // The first click only turns the button into a confirmation. The second click sends the
        // delete.
        world.click("Delete group");
        world.click("Click again to delete");
        world.tick();
        assertNull(groups.current());
        assertTrue(groups.lastResult().ok);
    }
}
