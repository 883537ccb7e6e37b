/*
 * Checks GroupsManager's routes against membership changes. Each of three members of one group
 * gets a route whose recipients are the other online members, and the route can be found by member
 * and by source id. Going offline drops a member's route, reports it to the listener and removes
 * the member from the others' recipients. Coming back gives a new source id, and leaving removes
 * the route.
 */
package su.galmetia.voice.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import su.galmetia.voice.platform.forge.server.groups.Group;
import su.galmetia.voice.platform.forge.server.groups.GroupProfile;
import su.galmetia.voice.platform.forge.server.groups.GroupRoute;
import su.galmetia.voice.platform.forge.server.groups.GroupsListener;
import su.galmetia.voice.platform.forge.server.groups.GroupsManager;

/** Who hears a member's group source as members join, go offline, come back and leave. */
class GroupRoutesTest {
    @Test
    void routesFollowMembership() {
        // Filled by the listener with every route the manager reports as removed.
        List<GroupRoute> removed = new ArrayList<>();
        GroupsManager m = new GroupsManager(new GroupsListener() {
            @Override
            public void sourceRemoved(GroupRoute route) {
                removed.add(route);
            }
        });
        GroupProfile a = profile("a"), b = profile("b"), c = profile("c");
        Group g = m.create("G", null, false, Collections.emptySet(), a);
        m.join(b, g);
        m.join(c, g);

        GroupRoute fromA = m.route(a.getId());
        assertEquals(Set.of(b.getId(), c.getId()), fromA.getRecipients());
        assertSame(fromA, m.routeBySource(fromA.getSourceId()));
        // One route per member: a, b and c.
        assertEquals(3, m.routes(g).size());

        UUID cSource = m.route(c.getId()).getSourceId();
        m.playerOffline(c.getId());
        assertNull(m.route(c.getId()));
        assertNull(m.routeBySource(cSource));
        // c's route is the first removal the listener saw.
        assertEquals(cSource, removed.get(0).getSourceId());
        assertEquals(Set.of(b.getId()), m.route(a.getId()).getRecipients());

        m.playerOnline(c);
        // A returning member gets a new source id rather than the one used before going offline.
        assertNotEquals(cSource, m.route(c.getId()).getSourceId());
        assertEquals(Set.of(a.getId(), b.getId()), m.route(c.getId()).getRecipients());

        m.leave(b.getId());
        assertNull(m.route(b.getId()));
        // After b leaves, only c is left to hear a.
        assertEquals(Set.of(c.getId()), m.route(a.getId()).getRecipients());
    }

    static GroupProfile profile(String name) {
        // Name-based ids, so the same name always gives the same profile id.
        return new GroupProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
    }
}
