/*
 * Builds the per-viewer GroupsState sent over the network from GroupsManager and GroupsSettings
 * without changing either. build sets the viewer's menu capability bits through GroupRules, adds a
 * detailed view of the viewer's own group when they have a profile and a binding, and lists
 * browsable groups with join hints. current turns one group into sorted member and ban lists plus
 * capability bits for that viewer, and MEMBER_ORDER fixes the member order.
 */
package su.galmetia.voice.platform.forge.server.groups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import su.galmetia.voice.platform.forge.network.groups.GroupsProtocol;
import su.galmetia.voice.platform.forge.network.groups.GroupsState;

/**
 * Сборка сетевого состояния уже из авторитетной модели групп.
 */
public final class GroupsSnapshots {
    private GroupsSnapshots() {
    }

    public static GroupsState build(GroupsManager manager,
                                    GroupsSettings settings,
                                    GroupActor viewer,
                                    Predicate<UUID> isOnline) {
        // Биты возможностей меню: просмотр, создание, вступление и настройки новой группы.
        int capabilities = 0;

        // Each permission adds one independent bit, so any combination, including zero, is
        // possible.
        if (GroupRules.has(viewer, "browse")) capabilities |= GroupsState.CAN_BROWSE;
        if (GroupRules.has(viewer, "create")) capabilities |= GroupsState.CAN_CREATE;
        if (GroupRules.has(viewer, "join")) capabilities |= GroupsState.CAN_JOIN;

        // These flags decide which fields the viewer may fill when creating a group.
        if (GroupRules.hasFlag(viewer, "name")) capabilities |= GroupsState.CAN_CREATE_NAME;
        if (GroupRules.hasFlag(viewer, "password")) capabilities |= GroupsState.CAN_CREATE_PASSWORD;
        if (GroupRules.hasFlag(viewer, "persistent")) capabilities |= GroupsState.CAN_CREATE_PERSISTENT;
        if (GroupRules.hasFlag(viewer, "permissions")) capabilities |= GroupsState.CAN_CREATE_PERMISSIONS;

        GroupProfile self = viewer.profile();
        GroupsState.CurrentGroup current = null;

        if (self != null) {
            Group group = manager.groupOf(self.getId());

            if (group != null) current = current(manager, group, viewer, self, isOnline);
        }

        List<GroupsState.BrowseEntry> browse = new ArrayList<>();

        // Entries stop at MAX_BROWSE, but the full visible count is sent so the client can tell
        // the list was cut short.
        List<Group> visible = GroupRules.browseVisible(manager.groups(), viewer);

        // A viewer without a profile is checked with a null id.
        UUID selfId = self == null ? null : self.getId();

        for (Group group : visible) {
            if (browse.size() >= GroupsProtocol.MAX_BROWSE) break;

            // Checked without a password, so only BANNED and NO_PERMISSION make a group
            // unjoinable; a protected group is still offered, and the password flag tells the
            // client to ask for one.
            GroupAccess.Result access = GroupAccess.checkJoin(
                    group,
                    selfId,
                    null,
                    viewer::hasPermission
            );

            boolean joinable = access != GroupAccess.Result.BANNED
                    && access != GroupAccess.Result.NO_PERMISSION;

            GroupProfile owner = group.getOwner();

            browse.add(new GroupsState.BrowseEntry(
                    group.getId(),
                    group.getName(),
                    owner == null ? null : owner.getName(),
                    group.onlineCount(),
                    group.memberCount(),
                    group.getPassword() != null,
                    group.isPersistent(),
                    joinable
            ));
        }

        return new GroupsState(
                capabilities,
                settings.getMinimumNameLength(),
                settings.getMaximumNameLength(),
                current,
                browse,
                visible.size()
        );
    }

    private static GroupsState.CurrentGroup current(GroupsManager manager,
                                                    Group group,
                                                    GroupActor viewer,
                                                    GroupProfile self,
                                                    Predicate<UUID> isOnline) {
        // Passed to GroupRules so owner-specific grants can apply.
        boolean owner = group.isOwner(self.getId());
        
        // Биты возможностей в текущей группе.
        int capabilities = 0;
        if (GroupRules.has(viewer, "leave")) capabilities |= GroupsState.CAN_LEAVE;
        
        if (GroupRules.maySee(viewer, "invite", owner)) capabilities |= GroupsState.CAN_INVITE;
        if (GroupRules.mayManage(viewer, "kick", owner)) capabilities |= GroupsState.CAN_KICK;
        // One ban permission grants both the ban and unban bits.
        if (GroupRules.mayManage(viewer, "ban", owner)) {
            capabilities |= GroupsState.CAN_BAN | GroupsState.CAN_UNBAN;
        }
        
        if (GroupRules.mayManage(viewer, "transfer", owner)) capabilities |= GroupsState.CAN_TRANSFER;
        if (GroupRules.mayManage(viewer, "delete", owner)) capabilities |= GroupsState.CAN_DELETE;

        // Changing a field needs both the manage right for set and that field's flag.
        if (GroupRules.mayManage(viewer, "set", owner)) {
            if (GroupRules.hasFlag(viewer, "name")) capabilities |= GroupsState.CAN_SET_NAME;
            if (GroupRules.hasFlag(viewer, "password")) capabilities |= GroupsState.CAN_SET_PASSWORD;
            if (GroupRules.hasFlag(viewer, "persistent")) capabilities |= GroupsState.CAN_SET_PERSISTENT;
            if (GroupRules.hasFlag(viewer, "permissions")) capabilities |= GroupsState.CAN_SET_PERMISSIONS;
        }
        
        // Member online state comes from the group's own online set, whereas banned players below
        // use the isOnline predicate.
        Set<UUID> online = group.onlineMembers();
        List<GroupsState.Member> members = new ArrayList<>();

        // Names go through nameOf, so a member without a known name shows the first eight
        // characters of their id.
        for (UUID id : group.getMembers()) {
            members.add(new GroupsState.Member(
                    id,
                    manager.nameOf(id),
                    online.contains(id)
            ));
        }

        Collections.sort(members, MEMBER_ORDER);

        List<GroupsState.Member> banned = new ArrayList<>();

        for (GroupProfile profile : group.getBanned()) {
            banned.add(new GroupsState.Member(
                    profile.getId(),
                    profile.getName(),
                    isOnline.test(profile.getId())
            ));
        }

        GroupProfile groupOwner = group.getOwner();

        // Permissions pass through a TreeSet, giving clients a sorted list without duplicates.
        return new GroupsState.CurrentGroup(
                group.getId(),
                group.getName(),
                groupOwner == null ? null : groupOwner.getId(),
                groupOwner == null ? null : groupOwner.getName(),
                group.getPassword() != null,
                group.isPersistent(),
                new ArrayList<>(new TreeSet<>(group.getPermissions())),
                members,
                banned,
                capabilities
        );
    }

    /**
     * Online members first, then names ignoring case, then UUID as a tie-break so equal names keep
     * a stable order; online bob, offline Alice and online Carl sort as bob, Carl, Alice.
     */
    private static final Comparator<GroupsState.Member> MEMBER_ORDER =
            new Comparator<GroupsState.Member>() {
                @Override
                public int compare(GroupsState.Member first, GroupsState.Member second) {
                    if (first.online != second.online) return first.online ? -1 : 1;

                    int byName = first.name.compareToIgnoreCase(second.name);

                    return byName != 0 ? byName : first.id.compareTo(second.id);
                }
            };
}
