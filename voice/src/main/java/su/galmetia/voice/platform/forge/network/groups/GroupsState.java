/*
 * Immutable snapshot carried by state payloads: top-level capability bits, name length bounds, an
 * optional current group, and a page of browse entries with a total count. Constructors wrap each
 * list with Collections.unmodifiableList, which is a read-only view of the list passed in.
 * GroupsProtocol builds these when decoding and reads their public fields when encoding.
 */
package su.galmetia.voice.platform.forge.network.groups;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import xyz.wagyourtail.jvmdg.j11.NestHost;
import xyz.wagyourtail.jvmdg.j11.NestMembers;

@NestMembers({
        GroupsState.BrowseEntry.class,
        GroupsState.Member.class,
        GroupsState.CurrentGroup.class
})
public final class GroupsState {

    // Bits of the top-level capabilities field, combined with OR and tested with can; e.g.
    // CAN_BROWSE | CAN_JOIN is 5.
    public static final int CAN_BROWSE = 1;
    public static final int CAN_CREATE = 2;
    public static final int CAN_JOIN = 4;
    public static final int CAN_CREATE_NAME = 8;
    public static final int CAN_CREATE_PASSWORD = 16;
    public static final int CAN_CREATE_PERSISTENT = 32;
    public static final int CAN_CREATE_PERMISSIONS = 64;

    // These per-group bits reuse the same values as the top-level ones (CAN_LEAVE and CAN_BROWSE
    // are both 1), so they only have meaning against CurrentGroup.capabilities.
    public static final int CAN_LEAVE = 1;
    public static final int CAN_INVITE = 2;
    public static final int CAN_KICK = 4;
    public static final int CAN_BAN = 8;
    public static final int CAN_UNBAN = 16;
    public static final int CAN_TRANSFER = 32;
    public static final int CAN_DELETE = 64;
    public static final int CAN_SET_NAME = 128;
    public static final int CAN_SET_PASSWORD = 256;
    public static final int CAN_SET_PERSISTENT = 512;
    public static final int CAN_SET_PERMISSIONS = 1024;

    // No capabilities, no current group, and an empty immutable browse list.
    public static final GroupsState EMPTY = new GroupsState(
            0,
            0,
            0,
            null,
            Collections.emptyList(),
            0
    );

    public final int capabilities;
    public final int nameMin;
    public final int nameMax;
    public final CurrentGroup current;
    public final List<BrowseEntry> browse;
    // May exceed browse.size(), since only one page of entries is carried; the decoder raises it
    // to at least the entry count.
    public final int browseTotal;

    public GroupsState(
            int capabilities,
            int nameMin,
            int nameMax,
            CurrentGroup current,
            List<BrowseEntry> browse,
            int browseTotal
    ) {
        this.capabilities = capabilities;
        this.nameMin = nameMin;
        this.nameMax = nameMax;
        this.current = current;
        this.browse = Collections.unmodifiableList(Objects.requireNonNull(browse));
        this.browseTotal = browseTotal;
    }

    // True if any bit of the mask is granted, so can(CAN_CREATE | CAN_JOIN) is true when either
    // one is granted, not only when both are.
    public boolean can(int capability) {
        return (capabilities & capability) != 0;
    }

    @NestHost(GroupsState.class)
    public static final class CurrentGroup {
        public final UUID id;
        public final String name;
        public final UUID ownerId;
        public final String ownerName;
        public final boolean hasPassword;
        public final boolean persistent;
        public final List<String> permissions;
        public final List<Member> members;
        public final List<Member> banned;
        public final int capabilities;

        public CurrentGroup(
                UUID id,
                String name,
                UUID ownerId,
                String ownerName,
                boolean hasPassword,
                boolean persistent,
                List<String> permissions,
                List<Member> members,
                List<Member> banned,
                int capabilities
        ) {
            this.id = Objects.requireNonNull(id);
            this.name = Objects.requireNonNull(name);
            this.ownerId = ownerId;
            this.ownerName = ownerName;
            this.hasPassword = hasPassword;
            this.persistent = persistent;
            this.permissions = Collections.unmodifiableList(Objects.requireNonNull(permissions));
            this.members = Collections.unmodifiableList(Objects.requireNonNull(members));
            this.banned = Collections.unmodifiableList(Objects.requireNonNull(banned));
            this.capabilities = capabilities;
        }

        public boolean can(int capability) {
            return (capabilities & capability) != 0;
        }

        /**
         * False whenever ownerId is null, and also for a null playerId.
         */
        public boolean isOwner(UUID playerId) {
            return ownerId != null && ownerId.equals(playerId);
        }
    }

    @NestHost(GroupsState.class)
    public static final class Member {
        public final UUID id;
        public final String name;
        public final boolean online;

        public Member(
                UUID id,
                String name,
                boolean online
        ) {
            this.id = Objects.requireNonNull(id);
            this.name = Objects.requireNonNull(name);
            this.online = online;
        }
    }

    @NestHost(GroupsState.class)
    public static final class BrowseEntry {
        public final UUID id;
        public final String name;
        public final String ownerName;
        public final int online;
        public final int members;
        public final boolean hasPassword;
        public final boolean persistent;
        public final boolean joinable;

        public BrowseEntry(
                UUID id,
                String name,
                String ownerName,
                int online,
                int members,
                boolean hasPassword,
                boolean persistent,
                boolean joinable
        ) {
            this.id = Objects.requireNonNull(id);
            this.name = Objects.requireNonNull(name);
            this.ownerName = ownerName;
            this.online = online;
            this.members = members;
            this.hasPassword = hasPassword;
            this.persistent = persistent;
            this.joinable = joinable;
        }
    }
}
