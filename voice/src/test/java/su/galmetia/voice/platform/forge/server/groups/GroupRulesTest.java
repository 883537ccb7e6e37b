/*
 * Checks server-side group rules: the join gate in GroupAccess, browse and management checks in
 * GroupRules, and saving and restoring GroupsManager state through GroupsStore. Profiles get UUIDs
 * derived from their names, and actors built here always present profile A with permission answers
 * supplied by a predicate.
 */
package su.galmetia.voice.platform.forge.server.groups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupRulesTest {
    private static final GroupProfile A = profile("a"), B = profile("b");

    @Test
    void joinGateChecksBanThenPermissionThenPasswordUnlessBypassed() {
        Group g = new Group(UUID.randomUUID(), "G");
        g.setPassword("pw");
        g.setPermissions(Set.of("x.one", "x.two"));
        g.ban(A);
        // Holding only one of the group's two nodes passes the permission step below.
        Predicate<String> two = "x.two"::equals;

        // Each case removes the earlier failure to show the order: A is banned despite the right
        // password, B without nodes fails before any password check, then a missing and a wrong
        // password are told apart.
        assertEquals(GroupAccess.Result.BANNED, GroupAccess.checkJoin(g, A.getId(), "pw", two));
        assertEquals(GroupAccess.Result.NO_PERMISSION, GroupAccess.checkJoin(g, B.getId(), "pw", n -> false));
        assertEquals(GroupAccess.Result.PASSWORD_MISSING, GroupAccess.checkJoin(g, B.getId(), null, two));
        assertEquals(GroupAccess.Result.WRONG_PASSWORD, GroupAccess.checkJoin(g, B.getId(), "no", two));
        assertEquals(GroupAccess.Result.OK, GroupAccess.checkJoin(g, B.getId(), "pw", two));
        // The join.all addon node lets banned A in with no password.
        assertEquals(GroupAccess.Result.OK,
                GroupAccess.checkJoin(g, A.getId(), null, GroupPermissions.addon("join.all")::equals));
    }

    @Test
    void browseShowsPassableGroupsMostOnlineFirstAndManageNeedsOwnerOrAll() {
        GroupsManager m = new GroupsManager(new GroupsListener() {});
        Group open = m.create("Open", null, false, Collections.emptySet(), A);
        Group busy = m.create("Busy", null, false, Collections.emptySet(), B);
        m.join(profile("c"), busy);
        m.create("Vip", null, false, Set.of("vip"), null);

        GroupActor player = actor(n -> GroupPermissions.has(n, false));
        // Busy has two members and Open one, so Busy sorts first; Vip is left out for this actor.
        assertEquals(List.of(busy, open), GroupRules.browseVisible(m.groups(), player));
        assertEquals(3, GroupRules.browseVisible(m.groups(), actor(n -> n.endsWith("browse") || n.endsWith("browse.all"))).size());
        assertEquals(Collections.emptyList(), GroupRules.browseVisible(m.groups(), actor(n -> false)));

        // With the same permissions, the boolean argument alone decides the kick check.
        assertEquals(true, GroupRules.mayManage(player, "kick", true));
        assertEquals(false, GroupRules.mayManage(player, "kick", false));
        assertEquals(true, GroupRules.maySee(player, "invite", false));
    }

    @Test
    void storedGroupsComeBackAndAPlayerJoinsOnlyAGroupThatListsThem(@TempDir File dir) {
        GroupsManager m = new GroupsManager(new GroupsListener() {});
        Group g = m.create("Keep", "pw", true, Set.of("n.one"), A);
        m.ban(g, B);
        // The config folder does not exist yet in the fresh temporary folder, so save has to
        // create it.
        GroupsStore store = new GroupsStore(new File(dir, "config/groups.properties"));
        store.save(m.snapshot());

        GroupsManager back = new GroupsManager(new GroupsListener() {});
        back.restore(store.load());
        Group r = back.group(g.getId());
        assertEquals("pw", r.getPassword());
        assertEquals(Set.of("n.one"), r.getPermissions());
        assertEquals(List.of(B), r.getBanned());
        assertEquals(A, r.getOwner());
        // groupOf finds the owner in the restored group, and nameOf returns its stored name.
        assertEquals(r, back.groupOf(A.getId()));
        assertEquals("a", back.nameOf(A.getId()));

        UUID first = UUID.randomUUID(), second = UUID.randomUUID(), missing = UUID.randomUUID();
        // The membership map sends both A and B to second, but second lists only A.
        GroupsStore.Data data = new GroupsStore.Data(List.of(
                entry(first, Set.of(A.getId(), B.getId())), entry(second, Set.of(A.getId()))),
                Map.of(A.getId(), second, B.getId(), second));
        GroupsManager twice = new GroupsManager(new GroupsListener() {});
        twice.restore(data);
        assertEquals(second, twice.groupOf(A.getId()).getId());
        assertEquals(first, twice.groupOf(B.getId()).getId()); // second does not list b
        // An id that was never stored yields null.
        assertNull(twice.group(missing));
    }

    private static GroupsStore.Entry entry(UUID id, Set<UUID> members) {
        // Entries differ only in id and members; the name is fixed and the remaining fields are
        // empty or null.
        return new GroupsStore.Entry(id, "G", null, true, members, List.of(), null, Set.of(), Map.of());
    }

    private static GroupActor actor(Predicate<String> has) {
        return new GroupActor() {
            @Override
            public GroupProfile profile() {
                return A;
            }

            @Override
            public boolean hasPermission(String node) {
                return has.test(node);
            }
        };
    }

    private static GroupProfile profile(String name) {
        return new GroupProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
    }
}
