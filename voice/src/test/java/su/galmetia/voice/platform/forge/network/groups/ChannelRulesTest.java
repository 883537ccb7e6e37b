/*
 * Checks the groups channel: a per-key quota of slots, capability tracking that ties a player's
 * support to the connection that announced it, and a binary encode and decode round trip that
 * rejects malformed payloads.
 */
package su.galmetia.voice.platform.forge.network.groups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ChannelRulesTest {
    @Test
    void quotaHoldsPerConnectionUntilReleased() {
        // Limit 2 per key: a third acquire for a fails while b counts separately; after one
        // release a reports 1 and can acquire again.
        ConnectionQuota<String> quota = new ConnectionQuota<>(2);
        assertTrue(quota.tryAcquire("a"));
        assertTrue(quota.tryAcquire("a"));
        assertFalse(quota.tryAcquire("a"));
        assertTrue(quota.tryAcquire("b"));
        quota.release("a");
        assertEquals(1, quota.queued("a"));
        assertTrue(quota.tryAcquire("a"));
    }

    @Test
    void capabilitiesBelongToTheAnnouncingConnection() {
        GroupsCapabilities<Object> caps = new GroupsCapabilities<>();
        UUID player = UUID.randomUUID();
        Object first = new Object(), second = new Object();
        assertEquals(0, GroupsCapabilities.negotiate(2, 5));
        assertEquals(1, caps.announce(player, first, 1, 4));
        assertEquals(0, caps.announce(player, first, 1, 4)); // a repeated hello is no news
        // A hello from a new connection counts as news even for the same player.
        assertEquals(1, caps.announce(player, second, 1, 1));
        caps.remove(player, first);
        assertTrue(caps.supports(player)); // the old connection cannot clear the new one
        // A renewed hello from the current connection with range 3 to 4 returns 0 and withdraws
        // support.
        assertEquals(0, caps.announce(player, second, 3, 4));
        assertFalse(caps.supports(player));
    }

    @Test
    void protocolKeepsTheThreeStatePersistentFlagAndRejectsBadPayloads() throws IOException {
        // Null must survive the round trip distinct from false, so the flag is three-state on the
        // wire.
        for (Boolean persistent : Arrays.asList(null, false, true)) {
            GroupsAction action = (GroupsAction) GroupsProtocol.decode(GroupsProtocol.encode(new GroupsAction(
                    3, GroupsAction.Type.UPDATE, null, null, "n", null, true, persistent, List.of("a"))));
            assertEquals(persistent, action.persistent);
            assertEquals(List.of("a"), action.permissions);
        }
        byte[] result = GroupsProtocol.encode(new GroupsResult(1, true, "k", "m"));
        // One trailing byte makes decode fail, so leftover bytes are rejected; changing the first
        // byte to 2 also fails.
        assertThrows(IOException.class, () -> GroupsProtocol.decode(Arrays.copyOf(result, result.length + 1)));
        result[0] = 2;
        assertThrows(IOException.class, () -> GroupsProtocol.decode(result));
        GroupsHello hello = (GroupsHello) GroupsProtocol.decode(GroupsProtocol.encode(new GroupsHello(1, 3)));
        assertEquals(3, hello.maxProtocol);
    }
}
