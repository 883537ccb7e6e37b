/*
 * Tests the client-side groups rules that need no server. ClientGroups tracks the request in
 * flight and its timeout, and GroupsPresenter turns a state, a busy flag and speaking and
 * voice-player data into screens and controls that carry a disabled reason. GroupsForms turns raw
 * form fields into GroupsAction values. Requests go out through a sender set on the singleton, and
 * reset clears what earlier tests left.
 */
package su.galmetia.voice.platform.forge.client.groups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import su.galmetia.voice.platform.forge.network.groups.GroupsAction;
import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

class GroupsRulesTest {
    private static final UUID ME = UUID.randomUUID();
    private static final UUID BOB = UUID.randomUUID();
    private static final UUID CARL = UUID.randomUUID();

    /** Only the result of the request in flight ends the busy state; a refresh is never waited on. */
    @Test
    void busyUntilTheAwaitedResult() {
        // The singleton is shared with other tests, so the sender is replaced and the state reset
        // before use.
        ClientGroups groups = ClientGroups.get();
        List<GroupsAction> sent = new ArrayList<>();
        groups.setSender(sent::add);
        groups.reset();

        // A refresh is sent but never awaited, so busy stays false.
        groups.submit(GroupsAction.simple(groups.nextRequestId(), GroupsAction.Type.REFRESH), 0);
        assertFalse(groups.busy(0));
        int first = groups.nextRequestId();
        groups.submit(GroupsAction.simple(first, GroupsAction.Type.LEAVE), 0);
        int second = groups.nextRequestId();
        // The delete submitted at time 100 replaces the leave as the awaited request.
        groups.submit(GroupsAction.simple(second, GroupsAction.Type.DELETE), 100);
        // This result answers the earlier leave, so the client stays busy.
        groups.accept(new GroupsResult(first, true, "k", "late"));
        assertTrue(groups.busy(200));
        assertEquals(GroupsPresenter.Status.WAITING, GroupsPresenter.status(groups.lastResult(), true, false));
        // The timeout counts from the awaited request's submit time of 100, not from the first
        // one.
        assertTrue(groups.timedOut(100 + ClientGroups.REQUEST_TIMEOUT_MS));
        // Its id matches the awaited delete, so busy ends. The message carries a section-sign
        // colour code, which stripFormatting removes to leave "No".
        groups.accept(new GroupsResult(second, false, "k", "\u00a7cNo"));
        assertFalse(groups.busy(200));
        assertEquals(GroupsPresenter.Status.ERROR, GroupsPresenter.status(groups.lastResult(), false, false));
        assertEquals("No", GroupsPresenter.stripFormatting(groups.lastResult().message));
        // Refresh, leave and delete were all handed to the sender.
        assertEquals(3, sent.size());
    }

    /** Each disabled control names its reason: permission, joinability, busy, missing candidates or password, self, offline. */
    @Test
    void controlsCarryTheirReasons() {
        GroupsState.BrowseEntry open = new GroupsState.BrowseEntry(UUID.randomUUID(), "Open", "Bob", 1, 2, false, false, true);
        GroupsState.BrowseEntry closed = new GroupsState.BrowseEntry(UUID.randomUUID(), "Closed", "Bob", 1, 1, true, false, false);
        // The permissions allow browse and join but not create, which leaves create disabled with
        // NO_PERMISSION. Two entries against a last argument of 5 mark the browse list as
        // truncated.
        GroupsState browse = new GroupsState(GroupsState.CAN_BROWSE | GroupsState.CAN_JOIN, 2, 16, null, Arrays.asList(open, closed), 5);
        GroupsPresenter.View view = GroupsPresenter.build(true, browse, ME, false, null, false, null);
        assertEquals(GroupsPresenter.Screen.BROWSE, view.screen);
        assertTrue(view.groupRow(open.id).join.enabled);
        assertEquals(GroupsPresenter.Reason.NOT_JOINABLE, view.groupRow(closed.id).join.reason);
        assertEquals(GroupsPresenter.Reason.NO_PERMISSION, view.create.reason);
        assertTrue(view.browseTruncated());
        assertEquals(GroupsPresenter.Reason.BUSY,
                GroupsPresenter.build(true, browse, ME, true, null, false, null).groupRow(open.id).join.reason);
        // Without CAN_JOIN the join reason becomes NO_PERMISSION, even on an open group.
        assertEquals(GroupsPresenter.Reason.NO_PERMISSION, GroupsPresenter.build(true,
                new GroupsState(GroupsState.CAN_BROWSE, 0, 0, null, Arrays.asList(open), 1), ME, false, null, false, null)
                .groupRow(open.id).join.reason);
        // A false first argument gives the UNAVAILABLE screen, and a null state gives LOADING.
        assertEquals(GroupsPresenter.Screen.UNAVAILABLE, GroupsPresenter.build(false, browse, ME, false, null, false, null).screen);
        assertEquals(GroupsPresenter.Screen.LOADING, GroupsPresenter.build(true, null, ME, false, null, false, null).screen);

        // ME owns the group, and the members are given as carl, Bob, Me with carl offline.
        GroupsState.CurrentGroup group = new GroupsState.CurrentGroup(UUID.randomUUID(), "Team", ME, null, false, false,
                Collections.<String>emptyList(),
                Arrays.asList(new GroupsState.Member(CARL, "carl", false), new GroupsState.Member(BOB, "Bob", true),
                        new GroupsState.Member(ME, "Me", true)),
                Collections.<GroupsState.Member>emptyList(), 0xFFFF);
        Map<UUID, String> voice = new LinkedHashMap<>();
        voice.put(BOB, "Bob");
        // Only Bob is in the speaking set, and the voice players map holds only Bob.
        GroupsPresenter.GroupView g = GroupsPresenter.build(true, new GroupsState(0, 0, 0, group,
                Collections.<GroupsState.BrowseEntry>emptyList(), 0), ME, false, Collections.singleton(BOB), true, voice).group;
        assertEquals("Me", g.ownerName);
        // The view reorders the members to Me, Bob, carl.
        assertEquals(Arrays.asList("Me", "Bob", "carl"), Arrays.asList(g.members.get(0).name, g.members.get(1).name, g.members.get(2).name));
        assertEquals(GroupsPresenter.Reason.SELF, g.members.get(0).kick.reason);
        assertTrue(g.members.get(1).kick.enabled && g.members.get(1).speaking && g.members.get(0).speaking);
        assertEquals(GroupsPresenter.Reason.OFFLINE, g.members.get(2).ban.reason);
        // Bob, the only voice player, is already a member, so there is nobody to invite. The group
        // has no password, so clearing it is disabled.
        assertEquals(GroupsPresenter.Reason.NO_CANDIDATES, g.invite.reason);
        assertEquals(GroupsPresenter.Reason.NO_PASSWORD, g.clearPassword.reason);
        assertEquals(Collections.singletonList("Bob"), Arrays.asList(g.transferCandidates.get(0).name));
    }

    /** Form values: disallowed or empty fields go as absent; permission lists split, trimmed and deduplicated. */
    @Test
    void formsBuildTheirActions() {
        // The blank name and the disallowed password go as null. The permission text is split on
        // commas and semicolons, trimmed, stripped of empties and deduplicated, giving a and b.
        GroupsAction create = GroupsForms.create(1, "  ", "pw", true, "a, b;a,,", true, false, true, true);
        assertNull(create.name);
        assertNull(create.password);
        assertEquals(Boolean.TRUE, create.persistent);
        assertEquals(Arrays.asList("a", "b"), create.permissions);
        // With these flags the name, the persistent flag and the permissions are all left absent.
        GroupsAction bare = GroupsForms.create(2, "Team", "", true, "x", false, true, false, false);
        assertNull(bare.name);
        assertNull(bare.persistent);
        assertNull(bare.permissions);
        assertNull(GroupsForms.join(3, UUID.randomUUID(), "").password);
        assertTrue(GroupsForms.clearPassword(4).clearPassword);
        // A list with only separators gives an empty list, not null.
        assertEquals(Collections.emptyList(), GroupsForms.setPermissions(5, " , ").permissions);
        // A blank name passes because it is sent as absent. "ab" is under the minimum of 3, and "
        // abcde " is measured trimmed at 5.
        assertTrue(GroupsForms.nameLengthOk(" ", 3, 5));
        assertFalse(GroupsForms.nameLengthOk("ab", 3, 5));
        assertTrue(GroupsForms.nameLengthOk(" abcde ", 3, 5));
    }
}
