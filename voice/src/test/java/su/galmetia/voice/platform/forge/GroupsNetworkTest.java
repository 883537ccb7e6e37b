/*
 * Sends protocol bytes through ServerHarness.send and checks the decoded messages each player's
 * client received. It covers a client that gets no groups traffic and a create action answered
 * with a result followed by a state. It also covers a refused join that pushes state at once, the
 * periodic push skipping an unchanged state, the per-player queue and rate limit, and a join
 * password.
 */
package su.galmetia.voice.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import su.galmetia.voice.platform.forge.network.groups.GroupsAction;
import su.galmetia.voice.platform.forge.network.groups.GroupsHello;
import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;
import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

/** Hello and capabilities, action to result, state pushes, the queue quota and the rate limit. */
class GroupsNetworkTest {
    @TempDir
    File dir;

    @Test
    void helloActionResultPushAndLimits() {
        try (ServerHarness h = new ServerHarness(dir)) {
            EntityPlayerMP old = h.join("old", false, false);
            // For "old", the hello, a refresh and three bytes that are no valid message all
            // produce no reply.
            h.send(old, GroupsProtocol.encode(new GroupsHello(2, 3)));
            h.send(old, GroupsProtocol.encode(GroupsAction.simple(1, GroupsAction.Type.REFRESH)));
            h.send(old, new byte[] {9, 9, 9});
            h.tick(1);
            assertTrue(h.received(old).isEmpty());

            EntityPlayerMP alice = h.join("alice", false, true);
            EntityPlayerMP bob = h.join("bob", false, true);
            // A player's first message after joining is the state; alice's pending messages are
            // read and thrown away so later checks see only new ones.
            assertTrue(h.received(bob).get(0) instanceof GroupsState);
            h.received(alice);

            h.send(alice, GroupsProtocol.encode(new GroupsAction(7, GroupsAction.Type.CREATE, null, null,
                    "Alpha", "pw", false, null, null)));
            h.tick(1);
            List<Object> got = h.received(alice);
            GroupsResult result = (GroupsResult) got.get(0);
            // The request id of the action comes back in its result.
            assertEquals(7, result.requestId);
            assertTrue(result.ok);
            assertEquals("Group Alpha created", result.message);
            // The result arrives first, then the state that shows the new group.
            assertEquals("Alpha", ((GroupsState) got.get(1)).current.name);
            GroupsState.BrowseEntry seen = ((GroupsState) h.received(bob).get(0)).browse.get(0);
            // Bob's view of Alpha shows it needs a password and that he may join.
            assertTrue(seen.hasPassword && seen.joinable);

            h.send(bob, GroupsProtocol.encode(GroupsAction.join(8, seen.id, "bad")));
            h.tick(1);
            got = h.received(bob);
            assertFalse(((GroupsResult) got.get(0)).ok);
            // A refusal carries the translation key of its reason.
            assertEquals("command.join.error.wrong_password", ((GroupsResult) got.get(0)).key);
            assertTrue(got.get(1) instanceof GroupsState); // a refusal pushes the state right away
            // A refused join sends nothing to the owner.
            assertTrue(h.received(alice).isEmpty());

            h.tick(SAFETY_NET);
            assertTrue(h.received(alice).isEmpty()); // the safety net skips an unchanged state

            for (int i = 0; i < 20; i++) h.send(alice, GroupsProtocol.encode(GroupsAction.simple(i, GroupsAction.Type.REFRESH)));
            h.tick(1);
            assertEquals(8, h.received(alice).size()); // 16 queued, 8 answered within the second
            h.tick(20);
            for (int i = 0; i < 3; i++) h.send(alice, GroupsProtocol.encode(GroupsAction.simple(i, GroupsAction.Type.REFRESH)));
            h.tick(1);
            assertEquals(3, h.received(alice).size()); // the quota was released

            h.send(bob, GroupsProtocol.encode(GroupsAction.join(9, seen.id, "pw extra")));
            h.tick(1);
            assertTrue(((GroupsResult) h.received(bob).get(0)).ok); // compared as the password was stored
        }
    }

    /**
     * Ticks waited so the periodic state push has had its turn to run.
     */
    private static final int SAFETY_NET = 100;
}
