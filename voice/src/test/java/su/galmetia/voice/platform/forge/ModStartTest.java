/*
 * Checks that the mod start on a server wires the groups command, the network channel, the state
 * pushes to clients and the persistent group store. Two ServerHarness lifetimes share one
 * directory: the first creates a persistent and a plain group and saves, the second starts fresh
 * from the saved file. Each GroupsState a client receives is read back through the harness inbox,
 * using the last message as the current view.
 */
package su.galmetia.voice.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.galmetia.voice.platform.forge.network.groups.GroupsState;

/** The mod start wires the command, the channel, the GUI pushes and the persistent store. */
class ModStartTest {
    @TempDir
    File dir;

    @Test
    void startsServesSavesAndRestoresPersistentGroups() {
        try (ServerHarness h = new ServerHarness(dir)) {
            EntityPlayerMP carol = h.join("carol", true, true);
            EntityPlayerMP bob = h.join("bob", false, true);
            // The first message a client gets after its hello is the full groups state.
            assertEquals(GroupsState.class, h.received(carol).get(0).getClass());

            assertEquals(List.of("Group Crew created"), h.run(carol, "/groups create name Crew persistent true"));
            h.run(bob, "/groups create name Temp");
            GroupsState pushed = (GroupsState) last(h.received(carol));
            // Both groups appear in the browse list pushed to carol after Bob's create.
            assertEquals(2, pushed.browse.size());
            assertTrue(new File(dir, "config/voice-groups.properties").isFile());

            h.leave(bob); // the last member of a plain group leaves the server: it is gone
            // Bob's plain group dropped out of carol's browse list once he left.
            assertEquals(1, ((GroupsState) last(h.received(carol))).browse.size());
        }

        // A new harness on the same directory restores the persistent group from the saved
        // properties file. carol gets the same name-based id, so she is found as its owner again.
        try (ServerHarness h = new ServerHarness(dir)) {
            EntityPlayerMP carol = h.join("carol", true, true);
            GroupsState state = (GroupsState) last(h.received(carol));
            assertEquals("Crew", state.current.name);
            assertTrue(state.current.persistent);
            assertEquals("carol", state.current.ownerName);

            h.leave(carol); // persistent groups outlive their members being offline
            EntityPlayerMP dave = h.join("dave", false, true);
            GroupsState seen = (GroupsState) last(h.received(dave));
            assertNull(seen.current);
            // The persistent group is still listed for dave, with no online members, and he is in
            // no group.
            assertEquals(0, seen.browse.get(0).online);
        }
    }

    /**
     * Returns the newest message; an empty list makes get(-1) throw.
     */
    static Object last(List<Object> messages) {
        return messages.get(messages.size() - 1);
    }
}
