/*
 * Turns a GroupsState snapshot plus client-side voice data into an immutable view model for a
 * groups screen. build picks one of four screens: UNAVAILABLE, LOADING, GROUP when the snapshot
 * has a current group, or BROWSE otherwise. Each action becomes a Control that holds an enabled
 * flag and the Reason it is off. Permission is checked before busy, so a missing permission
 * reports NO_PERMISSION even while a request is pending. status maps the last request result to a
 * Status, and stripFormatting cleans display text.
 */
package su.galmetia.voice.platform.forge.client.groups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import su.galmetia.voice.platform.forge.network.groups.GroupsResult;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

@NestMembers({
    GroupsPresenter.View.class, GroupsPresenter.GroupView.class,
    GroupsPresenter.Candidate.class, GroupsPresenter.BannedRow.class, GroupsPresenter.MemberRow.class, GroupsPresenter.GroupRow.class,
    GroupsPresenter.Control.class, GroupsPresenter.Status.class, GroupsPresenter.Reason.class, GroupsPresenter.Screen.class
})
public final class GroupsPresenter {

    // Used when the snapshot gives a name limit of zero or less, and as the limit for empty views.
    public static final int DEFAULT_NAME_MAX = 32;

    private GroupsPresenter() {
    }

    @NestHost(GroupsPresenter.class)
    public enum Screen {
        UNAVAILABLE,
        LOADING,
        BROWSE,
        GROUP
    }

    @NestHost(GroupsPresenter.class)
    public enum Reason {
        NONE,
        BUSY,
        NO_PERMISSION,
        NOT_JOINABLE,
        SELF,
        OFFLINE,
        NO_CANDIDATES,
        NO_PASSWORD
    }

    @NestHost(GroupsPresenter.class)
    public enum Status {
        NONE,
        WAITING,
        TIMED_OUT,
        OK,
        ERROR
    }

    @NestHost(GroupsPresenter.class)
    public static final class Control {
        public static final Control ON = new Control(true, Reason.NONE);

        public final boolean enabled;
        public final Reason reason;

        private Control(boolean enabled, Reason reason) {
            this.enabled = enabled;
            this.reason = reason;
        }

        public static Control off(Reason reason) {
            return new Control(false, reason);
        }

        /**
         * Permission wins over busy: allowed=false, busy=true gives NO_PERMISSION, while
         * allowed=true, busy=true gives BUSY.
         */
        static Control cap(boolean allowed, boolean busy) {
            if (!allowed) return off(Reason.NO_PERMISSION);
            return busy ? off(Reason.BUSY) : ON;
        }
    }

    @NestHost(GroupsPresenter.class)
    public static final class GroupRow {
        public final UUID id;
        public final String name;
        public final String ownerName;
        public final int online;
        public final int members;
        public final boolean hasPassword;
        public final boolean persistent;
        public final boolean joinable;
        public final Control join;

        GroupRow(GroupsState.BrowseEntry entry, Control join) {
            this.id = entry.id;
            this.name = entry.name;
            this.ownerName = entry.ownerName;
            this.online = entry.online;
            this.members = entry.members;
            this.hasPassword = entry.hasPassword;
            this.persistent = entry.persistent;
            this.joinable = entry.joinable;
            this.join = join;
        }

        public boolean needsPassword() {
            return hasPassword;
        }
    }

    @NestHost(GroupsPresenter.class)
    public static final class MemberRow {
        public final UUID id;
        public final String name;
        public final boolean online;
        public final boolean speaking;
        public final boolean self;
        public final boolean owner;
        public final Control kick;
        public final Control ban;

        MemberRow(UUID id, String name, boolean online, boolean speaking, boolean self, boolean owner,
                  Control kick, Control ban) {
            this.id = id;
            this.name = name;
            this.online = online;
            this.speaking = speaking;
            this.self = self;
            this.owner = owner;
            this.kick = kick;
            this.ban = ban;
        }
    }

    @NestHost(GroupsPresenter.class)
    public static final class BannedRow {
        public final UUID id;
        public final String name;
        public final Control unban;

        BannedRow(UUID id, String name, Control unban) {
            this.id = id;
            this.name = name;
            this.unban = unban;
        }
    }

    @NestHost(GroupsPresenter.class)
    public static final class Candidate {
        public final UUID id;
        public final String name;

        Candidate(UUID id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @NestHost(GroupsPresenter.class)
    public static final class GroupView {
        public final UUID id;
        public final String name;
        public final String ownerName;
        public final boolean selfIsOwner;
        public final boolean hasPassword;
        public final boolean persistent;

        public final List<String> permissions;

        public final List<MemberRow> members;

        public final List<BannedRow> banned;

        public final List<Candidate> inviteCandidates;

        public final List<Candidate> transferCandidates;

        public final Control leave;
        public final Control invite;
        public final Control transfer;
        public final Control delete;
        public final Control rename;
        public final Control setPassword;
        public final Control clearPassword;
        public final Control setPersistent;
        public final Control setPermissions;

        GroupView(GroupsState.CurrentGroup g, boolean selfIsOwner,
                  List<MemberRow> members, List<BannedRow> banned,
                  List<Candidate> inviteCandidates, List<Candidate> transferCandidates,
                  boolean busy) {
            this.id = g.id;
            this.name = g.name;
            this.ownerName = ownerName(g);
            this.selfIsOwner = selfIsOwner;
            this.hasPassword = g.hasPassword;
            this.persistent = g.persistent;
            this.permissions = g.permissions;

            this.members = members;
            this.banned = banned;
            this.inviteCandidates = inviteCandidates;
            this.transferCandidates = transferCandidates;

            this.leave = Control.cap(g.can(GroupsState.CAN_LEAVE), busy);

            Control inv = Control.cap(g.can(GroupsState.CAN_INVITE), busy);
            // The NO_CANDIDATES override applies only when cap returned ON, so a missing
            // permission or a busy state still wins over an empty candidate list.
            this.invite = (inv.enabled && inviteCandidates.isEmpty()) ? Control.off(Reason.NO_CANDIDATES) : inv;

            Control tr = Control.cap(g.can(GroupsState.CAN_TRANSFER), busy);
            this.transfer = (tr.enabled && transferCandidates.isEmpty())
                    ? Control.off(Reason.NO_CANDIDATES) : tr;

            this.delete = Control.cap(g.can(GroupsState.CAN_DELETE), busy);
            this.rename = Control.cap(g.can(GroupsState.CAN_SET_NAME), busy);
            this.setPassword = Control.cap(g.can(GroupsState.CAN_SET_PASSWORD), busy);

            // Clearing a password uses the same permission as setting one, but it turns off with
            // NO_PASSWORD when the group has none.
            Control clr = Control.cap(g.can(GroupsState.CAN_SET_PASSWORD), busy);
            this.clearPassword = (clr.enabled && !g.hasPassword) ? Control.off(Reason.NO_PASSWORD) : clr;

            this.setPersistent = Control.cap(g.can(GroupsState.CAN_SET_PERSISTENT), busy);
            this.setPermissions = Control.cap(g.can(GroupsState.CAN_SET_PERMISSIONS), busy);
        }

        /**
         * Shows the settings section if any setting is permitted, even when every control is only
         * disabled by busy.
         */
        public boolean showSettings() {
            return held(rename) || held(setPassword) || held(setPersistent) || held(setPermissions);
        }

        public boolean showTransfer() {
            return held(transfer);
        }

        public boolean showDelete() {
            return held(delete);
        }

        /**
         * Depends only on whether anyone is banned, not on the unban permission.
         */
        public boolean showUnban() {
            return !banned.isEmpty();
        }

        /**
         * True unless the control is off for lack of permission. For example, transfer that is off
         * with NO_CANDIDATES still counts, so its section stays visible but disabled.
         */
        private static boolean held(Control c) {
            return c.enabled || c.reason != Reason.NO_PERMISSION;
        }
    }

    @NestHost(GroupsPresenter.class)
    public static final class View {
        public final Screen screen;
        public final boolean busy;
        public final int nameMin;
        public final int nameMax;

        public final Control create;
        public final Control createName;
        public final Control createPassword;
        public final Control createPersistent;
        public final Control createPermissions;

        public final List<GroupRow> groups;
        /**
         * Total count reported by the snapshot. It can exceed the rows actually listed.
         */
        public final int browseTotal;

        public final boolean canBrowse;
        public final GroupView group;

        View(Screen screen, boolean busy, int nameMin, int nameMax,
             Control create, Control createName, Control createPassword,
             Control createPersistent, Control createPermissions,
             List<GroupRow> groups, int browseTotal, boolean canBrowse, GroupView group) {
            this.canBrowse = canBrowse;
            this.screen = screen;
            this.busy = busy;
            this.nameMin = nameMin;
            this.nameMax = nameMax;
            this.create = create;
            this.createName = createName;
            this.createPassword = createPassword;
            this.createPersistent = createPersistent;
            this.createPermissions = createPermissions;
            this.groups = groups;
            this.browseTotal = browseTotal;
            this.group = group;
        }

        /**
         * True only for a browse screen the viewer may see that has no rows. Without browse
         * permission, the empty list is not reported as empty.
         */
        public boolean emptyBrowse() {
            return screen == Screen.BROWSE && canBrowse && groups.isEmpty();
        }

        /**
         * For example, browseTotal 50 with 20 rows gives true.
         */
        public boolean browseTruncated() {
            return browseTotal > groups.size();
        }

        /**
         * Linear search by id. Returns null when no row matches, including on non-browse screens
         * where groups is empty.
         */
        public GroupRow groupRow(UUID id) {
            for (GroupRow row : groups) {
                if (row.id.equals(id)) return row;
            }
            return null;
        }
    }

    // Availability is checked before the snapshot, so an unavailable service shows UNAVAILABLE
    // even while loading. A null snapshot means LOADING.
    public static View build(boolean available, GroupsState snap, UUID selfId, boolean busy,
                             Set<UUID> speaking, boolean selfSpeaking, Map<UUID, String> voicePlayers) {
        if (!available) return empty(Screen.UNAVAILABLE);
        if (snap == null) return empty(Screen.LOADING);

        // A limit of 0 falls back to 32. nameMin is clamped into [0, nameMax]: nameMin 40 with
        // nameMax 16 gives 16, and -3 gives 0.
        int nameMax = snap.nameMax > 0 ? snap.nameMax : DEFAULT_NAME_MAX;
        int nameMin = Math.max(0, Math.min(snap.nameMin, nameMax));
        Control create = Control.cap(snap.can(GroupsState.CAN_CREATE), busy);
        // Only create reacts to busy. The create options pass false, so they reflect permission
        // alone.
        Control createName = Control.cap(snap.can(GroupsState.CAN_CREATE_NAME), false);
        Control createPassword = Control.cap(snap.can(GroupsState.CAN_CREATE_PASSWORD), false);
        Control createPersistent = Control.cap(snap.can(GroupsState.CAN_CREATE_PERSISTENT), false);
        Control createPermissions = Control.cap(snap.can(GroupsState.CAN_CREATE_PERMISSIONS), false);

        // Inside a group the browse list is empty with total 0, but canBrowse still reports the
        // permission.
        if (snap.current != null) {
            GroupView group = group(snap.current, selfId, busy,
                    speaking == null ? Collections.<UUID>emptySet() : speaking, selfSpeaking, voicePlayers);
            return new View(Screen.GROUP, busy, nameMin, nameMax, create, createName, createPassword,
                    createPersistent, createPermissions, Collections.<GroupRow>emptyList(), 0,
                    snap.can(GroupsState.CAN_BROWSE), group);
        }

        List<GroupRow> rows = new ArrayList<>();
        boolean viewable = snap.can(GroupsState.CAN_BROWSE);
        boolean joinable = snap.can(GroupsState.CAN_JOIN);
        // Without browse permission, no rows are built and browseTotal is forced to 0.
        if (viewable) {
            for (GroupsState.BrowseEntry entry : snap.browse) {
                Control join;
                // Join checks run in order: global join permission, then the entry's own joinable
                // flag, then busy.
                if (!joinable) join = Control.off(Reason.NO_PERMISSION);
                else if (!entry.joinable) join = Control.off(Reason.NOT_JOINABLE);
                else join = busy ? Control.off(Reason.BUSY) : Control.ON;
                rows.add(new GroupRow(entry, join));
            }
        }
        return new View(Screen.BROWSE, busy, nameMin, nameMax, create, createName, createPassword,
                createPersistent, createPermissions, Collections.unmodifiableList(rows),
                viewable ? snap.browseTotal : 0, viewable, null);
    }

    // Every control is off with NO_PERMISSION, busy is false and nameMin is 0. One shared instance
    // fills all five create controls.
    private static View empty(Screen screen) {
        Control off = Control.off(Reason.NO_PERMISSION);
        return new View(screen, false, 0, DEFAULT_NAME_MAX, off, off, off, off, off,
                Collections.<GroupRow>emptyList(), 0, false, null);
    }

    // Builds sorted member, banned, invite and transfer lists, then hands them to GroupView, which
    // derives the action controls.
    private static GroupView group(GroupsState.CurrentGroup g, UUID selfId, boolean busy,
                                   Set<UUID> speaking, boolean selfSpeaking, Map<UUID, String> voicePlayers) {
        boolean selfIsOwner = g.isOwner(selfId);

        // Member ids are collected here so that invite candidates can exclude people already in
        // the group.
        Set<UUID> memberIds = new HashSet<>();
        List<MemberRow> members = new ArrayList<>();
        for (GroupsState.Member m : g.members) {
            memberIds.add(m.id);
            boolean self = m.id.equals(selfId);
            boolean owner = g.isOwner(m.id);
            boolean memberSpeaking = isSpeaking(m.online, self, m.id, speaking, selfSpeaking);
            members.add(new MemberRow(m.id, m.name, m.online, memberSpeaking, self, owner,
                    target(g.can(GroupsState.CAN_KICK), busy, self, m.online),
                    target(g.can(GroupsState.CAN_BAN), busy, self, m.online)));
        }
        members.sort(MEMBER_ORDER);

        List<BannedRow> banned = new ArrayList<>();
        // One unban control is shared by every banned row, because it depends only on permission
        // and busy.
        Control unban = Control.cap(g.can(GroupsState.CAN_UNBAN), busy);
        for (GroupsState.Member m : g.banned) banned.add(new BannedRow(m.id, m.name, unban));
        // Banned rows compare names lowercased with Locale.ROOT. The other lists use
        // compareToIgnoreCase.
        banned.sort((a, b) -> a.name.toLowerCase(Locale.ROOT).compareTo(b.name.toLowerCase(Locale.ROOT)));

        List<Candidate> invite = new ArrayList<>();
        // Invite candidates are voice players that are not the viewer and not already members.
        // Entries with a null id or name are skipped, and a null map yields no candidates.
        if (voicePlayers != null) {
            for (Map.Entry<UUID, String> e : voicePlayers.entrySet()) {
                UUID id = e.getKey();
                if (id == null || e.getValue() == null) continue;
                if (id.equals(selfId) || memberIds.contains(id)) continue;
                invite.add(new Candidate(id, e.getValue()));
            }
        }
        invite.sort(CANDIDATE_ORDER);

        List<Candidate> transfer = new ArrayList<>();
        // Reads the already-sorted members and takes only online non-viewers. The name re-sort
        // below drops the owner-first order.
        for (MemberRow m : members) {
            if (m.online && !m.self) transfer.add(new Candidate(m.id, m.name));
        }
        transfer.sort(CANDIDATE_ORDER);

        return new GroupView(g, selfIsOwner, Collections.unmodifiableList(members),
                Collections.unmodifiableList(banned), Collections.unmodifiableList(invite),
                Collections.unmodifiableList(transfer), busy);
    }

    // An offline member never counts as speaking. The viewer's own state comes from selfSpeaking
    // rather than the set, and a null set means nobody else is speaking.
    public static boolean isSpeaking(boolean online, boolean self, UUID id,
                                     Set<UUID> speaking, boolean selfSpeaking) {
        if (!online) return false;
        if (self) return selfSpeaking;
        return speaking != null && speaking.contains(id);
    }

    // Checks run in order: permission, self, offline, busy. The viewer's own row while busy gives
    // SELF; an offline member with permission gives OFFLINE even when not busy.
    private static Control target(boolean permitted, boolean busy, boolean self, boolean online) {
        if (!permitted) return Control.off(Reason.NO_PERMISSION);
        if (self) return Control.off(Reason.SELF);
        if (!online) return Control.off(Reason.OFFLINE);
        return busy ? Control.off(Reason.BUSY) : Control.ON;
    }

    // Owner first, then online before offline, then by name ignoring case. For example, owner
    // "Zed", online "amy", offline "Bob" sort in that order.
    private static final Comparator<MemberRow> MEMBER_ORDER = (a, b) -> {
        if (a.owner != b.owner) return a.owner ? -1 : 1;
        if (a.online != b.online) return a.online ? -1 : 1;
        return a.name.compareToIgnoreCase(b.name);
    };

    private static final Comparator<Candidate> CANDIDATE_ORDER =
            (a, b) -> a.name.compareToIgnoreCase(b.name);

    // Returns null when the group has no owner id. Otherwise it prefers a non-empty ownerName,
    // then the owner's name in the member list, and returns null if the owner is not a member.
    private static String ownerName(GroupsState.CurrentGroup g) {
        if (g.ownerId == null) return null;
        if (g.ownerName != null && !g.ownerName.isEmpty()) return g.ownerName;
        for (GroupsState.Member m : g.members) {
            if (m.id.equals(g.ownerId)) return m.name;
        }
        return null;
    }

    // Precedence is busy, then timed out, then no result, then the result's ok flag. A pending
    // request shows WAITING even if an older one timed out.
    public static Status status(GroupsResult result, boolean busy, boolean timedOut) {
        if (busy) return Status.WAITING;
        if (timedOut) return Status.TIMED_OUT;
        if (result == null) return Status.NONE;
        return result.ok ? Status.OK : Status.ERROR;
    }

    // Drops each '§' along with the character after it, then trims. For example, "§aHi §lthere "
    // becomes "Hi there". A trailing '§' is dropped on its own, and null gives an empty string.
    public static String stripFormatting(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§') {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString().trim();
    }
}
